// Stand-in for MineColonies' Stack deliverable: a count of one item.
package com.minecolonies.api.colony.requestsystem.requestable;

import com.minecolonies.api.util.ItemStackUtils;

import net.minecraft.world.item.ItemStack;

public record Stack(ItemStack stack) implements IDeliverable {
    @Override
    public int getCount() {
        return stack.getCount();
    }

    @Override
    public boolean matches(ItemStack candidate) {
        return ItemStackUtils.compareItemStacksIgnoreStackSize(stack, candidate, true, true);
    }

    /** The stack it asks for is the only one that can be delivered. */
    @Override
    public ItemStack getResult() {
        return stack.copy();
    }
}
