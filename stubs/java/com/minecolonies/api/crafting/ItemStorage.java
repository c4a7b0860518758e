// Stand-in for MineColonies' ItemStorage: a stack with how loosely it matches.
package com.minecolonies.api.crafting;

import net.minecraft.world.item.ItemStack;

public record ItemStorage(ItemStack getItemStack, boolean ignoreDamageValue, boolean ignoreNBT) {
    public ItemStorage(ItemStack stack) {
        this(stack, false, false);
    }
}
