// Stand-in for an AE2 network's core (controller, drives and energy): a block entity carrying a grid that neighbours join.
package appeng.blockentity.networking;

import appeng.api.networking.*;
import appeng.me.*;

import net.minecraft.core.*;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.entity.*;
import net.minecraft.world.level.block.state.BlockState;

public class ControllerBlockEntity extends BlockEntity implements IInWorldGridNodeHost {
    public static final Block BLOCK = new BaseEntityBlock(ControllerBlockEntity::new);
    public static final BlockEntityType<ControllerBlockEntity> TYPE =
            BlockEntityType.Builder.of(ControllerBlockEntity::new, BLOCK).build(null);

    /**
     * This grid is powered and holds storage from the start, with no energy source or drives,
     * unlike a real AE2 network.
     */
    private final Grid grid = new Grid(true);
    private final ManagedGridNode<ControllerBlockEntity> node = new ManagedGridNode<>(this, null).setInWorldNode(true);

    public ControllerBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }

    @Override
    public void onLoad() {
        node.create(level, worldPosition, grid);
    }

    @Override
    public void setRemoved() {
        node.destroy();
        super.setRemoved();
    }

    @Override
    public IGridNode getGridNode(Direction dir) {
        return node.getNode();
    }

    public Grid getGrid() {
        return grid;
    }
}
