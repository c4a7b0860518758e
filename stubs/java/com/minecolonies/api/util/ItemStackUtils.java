// Stand-in for MineColonies' ItemStackUtils: emptiness and item comparison ignoring the count.
package com.minecolonies.api.util;

import net.minecraft.world.item.ItemStack;

public final class ItemStackUtils {
    public static boolean isEmpty(ItemStack stack) {
        return stack == null || stack.isEmpty();
    }

    /**
     * This stub ignores matchDamage, while MineColonies compares damage when it is true.
     */
    public static boolean compareItemStacksIgnoreStackSize(ItemStack first, ItemStack second, boolean matchDamage, boolean matchNBT) {
        return !isEmpty(first) && !isEmpty(second) && first.getItem() == second.getItem()
                && (!matchNBT || ItemStack.isSameItemSameComponents(first, second));
    }
}
