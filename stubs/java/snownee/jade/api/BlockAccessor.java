// Stand-in for Jade's BlockAccessor: the looked-at block, its block entity, the server's data and the details key.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public record BlockAccessor(BlockState getBlockState, BlockEntity getBlockEntity, CompoundTag getServerData, boolean showDetails) {
}
