/*
 * Adds the contents of a building's container block entities to the results of both
 * hasBuildingEnoughElseCount overloads, the ItemStorage one and the Predicate one. Each hook runs
 * at RETURN, reads the count the original computed and adds the sum from
 * qualevio$getGenericInventoryCount. That sum walks the building's container positions and counts
 * matching items in each one's block item-handler capability. Positions holding a
 * ColonyMEVaultBlockEntity are left out of the sum.
 */
package com.qualevio.mixin;

import com.qualevio.block.entity.ColonyMEVaultBlockEntity;
import com.minecolonies.api.colony.buildings.ICommonBuilding;
import com.minecolonies.api.crafting.ItemStorage;
import com.minecolonies.api.util.InventoryUtils;
import com.minecolonies.api.util.ItemStackUtils;
import com.minecolonies.api.util.WorldUtil;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.minecolonies.api.util.InventoryUtils", remap = false)
public abstract class MineColoniesInventoryUtilsMixin {
    /**
     * The ItemStorage becomes a predicate: a candidate must be non-empty and match the storage's
     * stack with the stack size ignored. The storage's own damage and NBT flags are passed to the
     * comparison.
     */
    @Inject(method = "hasBuildingEnoughElseCount(Lcom/minecolonies/api/colony/buildings/ICommonBuilding;Lcom/minecolonies/api/crafting/ItemStorage;I)I", at = @At("RETURN"), cancellable = true)
    private static void qualevio$countVaultStorage(ICommonBuilding building, ItemStorage itemStorage, int amount, CallbackInfoReturnable<Integer> cir) {
        cir.setReturnValue(cir.getReturnValue() + qualevio$getGenericInventoryCount(building,
                candidate -> !candidate.isEmpty()
                        && ItemStackUtils.compareItemStacksIgnoreStackSize(candidate, itemStorage.getItemStack(), itemStorage.ignoreDamageValue(), itemStorage.ignoreNBT())));
    }

    @Inject(method = "hasBuildingEnoughElseCount(Lcom/minecolonies/api/colony/buildings/ICommonBuilding;Ljava/util/function/Predicate;I)I", at = @At("RETURN"), cancellable = true)
    private static void qualevio$countVaultPredicate(ICommonBuilding building, Predicate<ItemStack> predicate, int amount, CallbackInfoReturnable<Integer> cir) {
        cir.setReturnValue(cir.getReturnValue() + qualevio$getGenericInventoryCount(building, predicate));
    }

    private static int qualevio$getGenericInventoryCount(ICommonBuilding building, Predicate<ItemStack> predicate) {
        // A missing building, colony or world adds 0, so the original result passes through
        // unchanged.
        if (building == null || building.getColony() == null || building.getColony().getWorld() == null) {
            return 0;
        }

        int found = 0;
        Level level = building.getColony().getWorld();
        for (BlockPos pos : building.getContainers()) {
            // Unloaded positions are skipped and contribute nothing to the sum.
            if (!WorldUtil.isBlockLoaded(level, pos)) {
                continue;
            }

            BlockEntity blockEntity = level.getBlockEntity(pos);
            // Apart from vaults, a block entity counts only if it exposes a block item handler.
            // For example, two loaded chests holding 5 and 3 matching items add 8 to the original
            // count.
            if (blockEntity == null || blockEntity instanceof ColonyMEVaultBlockEntity) {
                continue;
            }

            IItemHandler inventory = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
            if (inventory != null) {
                found += InventoryUtils.getItemCountInItemHandler(inventory, predicate);
            }
        }
        return found;
    }
}
