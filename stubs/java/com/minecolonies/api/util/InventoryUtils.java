// Stand-in for MineColonies' InventoryUtils: counting, filtering and moving items between handlers; a building counts its racks.
package com.minecolonies.api.util;

import com.minecolonies.api.colony.buildings.ICommonBuilding;
import com.minecolonies.api.crafting.ItemStorage;
import com.minecolonies.api.tileentities.AbstractTileEntityRack;

import java.util.*;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

public final class InventoryUtils {
    public static int hasBuildingEnoughElseCount(ICommonBuilding building, ItemStorage stack, int count) {
        return countInRacks(building, candidate -> ItemStackUtils.compareItemStacksIgnoreStackSize(
                candidate, stack.getItemStack(), !stack.ignoreDamageValue(), !stack.ignoreNBT()));
    }

    public static int hasBuildingEnoughElseCount(ICommonBuilding building, Predicate<ItemStack> predicate, int count) {
        return countInRacks(building, predicate);
    }

    /**
     * Both overloads end here, so their count argument is ignored and every rack of the building
     * is summed in full; MineColonies' own method can stop once it has found count items.
     */
    private static int countInRacks(ICommonBuilding building, Predicate<ItemStack> predicate) {
        int found = 0;
        for (BlockPos pos : building == null || building.getColony() == null ? List.<BlockPos>of() : building.getContainers()) {
            if (building.getColony().getWorld().getBlockEntity(pos) instanceof AbstractTileEntityRack rack) {
                found += rack.getItemCount(predicate);
            }
        }
        return found;
    }

    public static int getItemCountInItemHandler(IItemHandler handler, Predicate<ItemStack> predicate) {
        return filterItemHandler(handler, predicate).stream().mapToInt(ItemStack::getCount).sum();
    }

    public static List<ItemStack> filterItemHandler(IItemHandler handler, Predicate<ItemStack> predicate) {
        List<ItemStack> matching = new ArrayList<>();
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            if (!ItemStackUtils.isEmpty(handler.getStackInSlot(slot)) && predicate.test(handler.getStackInSlot(slot))) {
                matching.add(handler.getStackInSlot(slot));
            }
        }
        return matching;
    }

    /** Moves up to count matching items into the target's free room; true when anything moved. */
    public static boolean transferItemStackIntoNextFreeSlotFromItemHandler(IItemHandler source, Predicate<ItemStack> predicate, int count, IItemHandler target) {
        int remaining = count;
        for (int slot = 0; slot < source.getSlots() && remaining > 0; slot++) {
            if (!ItemStackUtils.isEmpty(source.getStackInSlot(slot)) && predicate.test(source.getStackInSlot(slot))) {
                ItemStack offered = source.extractItem(slot, remaining, true);
                int movable = offered.getCount() - insert(target, offered, true).getCount();
                insert(target, source.extractItem(slot, movable, false), false);
                remaining -= movable;
            }
        }
        return remaining < count;
    }

    private static ItemStack insert(IItemHandler target, ItemStack stack, boolean simulate) {
        for (int slot = 0; slot < target.getSlots() && !stack.isEmpty(); slot++) {
            stack = target.insertItem(slot, stack, simulate);
        }
        return stack;
    }
}
