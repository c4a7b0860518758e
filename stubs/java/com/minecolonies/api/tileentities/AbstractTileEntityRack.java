// Stand-in for MineColonies' AbstractTileEntityRack: a rack block entity with its inventory and counts.
package com.minecolonies.api.tileentities;

import com.minecolonies.api.util.*;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.*;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.*;

public abstract class AbstractTileEntityRack extends BlockEntity {
    protected final ItemStackHandler inventory = new ItemStackHandler(27);

    protected AbstractTileEntityRack(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public boolean isEmpty() {
        return InventoryUtils.getItemCountInItemHandler(inventory, stack -> true) == 0;
    }

    public int getItemCount(Predicate<ItemStack> predicate) {
        return InventoryUtils.getItemCountInItemHandler(inventory, predicate);
    }

    public int getCount(ItemStack stack, boolean ignoreDamage, boolean matchNBT) {
        // Damage is never compared, because this stub's compareItemStacksIgnoreStackSize ignores
        // its matchDamage argument.
        return getItemCount(candidate -> ItemStackUtils.compareItemStacksIgnoreStackSize(candidate, stack, !ignoreDamage, matchNBT));
    }

    public IItemHandlerModifiable getInventory() {
        return inventory;
    }
}
