// Stand-in for MineColonies' StackList deliverable: a count of any of several items.
package com.minecolonies.api.colony.requestsystem.requestable;

import com.minecolonies.api.util.ItemStackUtils;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public record StackList(List<ItemStack> stacks, int getCount) implements IDeliverable {
    @Override
    public boolean matches(ItemStack candidate) {
        return stacks.stream().anyMatch(stack -> ItemStackUtils.compareItemStacksIgnoreStackSize(stack, candidate, true, true));
    }

    /** Which of the stacks is delivered is known only after delivery. */
    @Override
    public ItemStack getResult() {
        return ItemStack.EMPTY;
    }
}
