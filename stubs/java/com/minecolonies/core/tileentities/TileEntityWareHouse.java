// Stand-in for MineColonies' TileEntityWareHouse: the warehouse hut's block entity, looking through its building's racks.
package com.minecolonies.core.tileentities;

import com.minecolonies.api.colony.*;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.tileentities.AbstractTileEntityRack;
import com.minecolonies.api.util.*;

import java.util.*;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.entity.*;
import net.minecraft.world.level.block.state.BlockState;

public class TileEntityWareHouse extends BlockEntity {
    public static final Block BLOCK = new BaseEntityBlock(TileEntityWareHouse::new);
    public static final BlockEntityType<TileEntityWareHouse> TYPE = BlockEntityType.Builder.of(TileEntityWareHouse::new, BLOCK).build(null);

    public TileEntityWareHouse(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }

    public IBuilding getBuilding() {
        IColony colony = IColonyManager.getInstance().getColonyByPosFromWorld(level, worldPosition);
        return colony == null ? null : colony.getServerBuildingManager().getBuilding(worldPosition, IBuilding.class);
    }

    public boolean hasMatchingItemStackInWarehouse(Predicate<ItemStack> predicate, int count) {
        return getMatchingItemStacksInWarehouse(predicate).stream().mapToInt(found -> found.getA().getCount()).sum() >= count;
    }

    public boolean hasMatchingItemStackInWarehouse(ItemStack stack, int count, boolean ignoreDamage, boolean matchNBT, int countThreshold) {
        return hasMatchingItemStackInWarehouse(candidate -> ItemStackUtils.compareItemStacksIgnoreStackSize(candidate, stack, !ignoreDamage, matchNBT), count + countThreshold);
    }

    public List<Tuple<ItemStack, BlockPos>> getMatchingItemStacksInWarehouse(Predicate<ItemStack> predicate) {
        List<Tuple<ItemStack, BlockPos>> found = new ArrayList<>();
        for (AbstractTileEntityRack rack : getRacks()) {
            for (ItemStack stack : InventoryUtils.filterItemHandler(rack.getInventory(), predicate)) {
                found.add(new Tuple<>(stack.copy(), rack.getBlockPos()));
            }
        }
        return found;
    }

    /** The first rack that holds the item already, else the first rack. */
    public BlockEntity getRackForStack(ItemStack stack) {
        List<AbstractTileEntityRack> racks = getRacks();
        // Free space is not checked, so the chosen rack may be full; MineColonies looks for a rack
        // that can still take the stack.
        return racks.stream().filter(rack -> rack.getCount(stack, true, false) > 0).findFirst().orElse(racks.isEmpty() ? null : racks.get(0));
    }

    private List<AbstractTileEntityRack> getRacks() {
        List<AbstractTileEntityRack> racks = new ArrayList<>();
        IBuilding building = getBuilding();
        for (BlockPos pos : building == null ? List.<BlockPos>of() : building.getContainers()) {
            if (level.getBlockEntity(pos) instanceof AbstractTileEntityRack rack) {
                racks.add(rack);
            }
        }
        return racks;
    }
}
