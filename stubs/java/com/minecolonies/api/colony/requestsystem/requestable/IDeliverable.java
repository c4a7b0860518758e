// Stand-in for MineColonies' IDeliverable: a count of items that some stacks satisfy.
package com.minecolonies.api.colony.requestsystem.requestable;

import net.minecraft.world.item.ItemStack;

public interface IDeliverable {
    int getCount();

    boolean matches(ItemStack stack);

    ItemStack getResult();
}
