// Stand-in for MineColonies' TileEntityRack: the rack block and its block entity.
package com.minecolonies.core.tileentities;

import com.minecolonies.api.tileentities.AbstractTileEntityRack;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class TileEntityRack extends AbstractTileEntityRack {
    public static final Block BLOCK = new BaseEntityBlock(TileEntityRack::new);
    /**
     * Built on a plain entity block, not the mod's registered type.
     */
    public static final BlockEntityType<TileEntityRack> TYPE = BlockEntityType.Builder.of(TileEntityRack::new, BLOCK).build(null);

    public TileEntityRack(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }
}
