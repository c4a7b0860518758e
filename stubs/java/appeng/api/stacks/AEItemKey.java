// Stand-in for AE2's AEItemKey: an item kind as a storage key.
package appeng.api.stacks;

import net.minecraft.world.item.*;

public record AEItemKey(Item getItem) implements AEKey {
    public static AEItemKey of(ItemStack stack) {
        return stack.isEmpty() ? null : new AEItemKey(stack.getItem());
    }

    public static boolean is(AEKey key) {
        return key instanceof AEItemKey;
    }

    public ItemStack toStack(int count) {
        return new ItemStack(getItem, count);
    }
}
