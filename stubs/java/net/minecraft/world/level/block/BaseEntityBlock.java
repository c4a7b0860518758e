// Stand-in for a plain block with a block entity, used by the vanilla, AE2 and MineColonies stand-ins.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.*;
import net.minecraft.world.level.block.state.BlockState;

public class BaseEntityBlock extends Block implements EntityBlock {
    private final BlockEntityType.BlockEntitySupplier<?> factory;

    public BaseEntityBlock(BlockEntityType.BlockEntitySupplier<?> factory) {
        super(Properties.of());
        this.factory = factory;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return factory.create(pos, state);
    }
}
