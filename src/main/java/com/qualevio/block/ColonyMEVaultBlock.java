/*
 * Block of the colony ME vault: each placed block gets a ColonyMEVaultBlockEntity, which is ticked
 * through that class's static tick method. Replacing the block with a different block first
 * empties the entity's buffer into the world. Using it without an item shows the player the AE2
 * network status, on the server only.
 */
package com.qualevio.block;

import com.qualevio.block.entity.ColonyMEVaultBlockEntity;
import com.qualevio.registry.ModBlockEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ColonyMEVaultBlock extends Block implements EntityBlock {
    public ColonyMEVaultBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ColonyMEVaultBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the vault's own entity type gets a ticker, which makes the cast inside the lambda
        // match; any other type gets null and is not ticked.
        return type == ModBlockEntities.COLONY_ME_VAULT.get()
                ? (tickLevel, pos, tickState, vault) -> ColonyMEVaultBlockEntity.tick(tickLevel, pos, tickState, (ColonyMEVaultBlockEntity) vault)
                : null;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Only a real replacement drops the buffer; the block entity is removed by super afterwards.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof ColonyMEVaultBlockEntity vault) {
            vault.dropBufferContents();
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Only the server sends the message; sidedSuccess still reports success on the client, so
        // the hand swings there.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof ColonyMEVaultBlockEntity vault) {
            player.displayClientMessage(vault.getNetworkStatusComponent(), false);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
