/*
 * Replaces four TileEntityWareHouse queries at HEAD so warehouse lookups can see
 * ColonyMEVaultBlockEntity storage alongside racks and other item-handler blocks. Each hook first
 * calls qualevio$getRegisteredStorage, which lists the loaded block entities at the building's
 * container positions. The hooks then dispatch on type: vaults answer through their MineColonies
 * count and match methods, non-empty racks through rack methods, and everything else through its
 * block item-handler capability. The two presence checks stop as soon as the running total reaches
 * the requested count, while the stack listing visits every entity. getRackForStack overrides the
 * original only when some vault accepts the stack.
 */
package com.qualevio.mixin;

import com.qualevio.block.entity.ColonyMEVaultBlockEntity;
import com.minecolonies.api.tileentities.AbstractTileEntityRack;
import com.minecolonies.api.util.InventoryUtils;
import com.minecolonies.api.util.ItemStackUtils;
import com.minecolonies.api.util.Tuple;
import com.minecolonies.core.tileentities.TileEntityWareHouse;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = TileEntityWareHouse.class, remap = false)
public abstract class MineColoniesWarehouseMixin {
    @Inject(method = "hasMatchingItemStackInWarehouse(Ljava/util/function/Predicate;I)Z", at = @At("HEAD"), cancellable = true)
    private void qualevio$hasMatchingPredicate(Predicate<ItemStack> predicate, int count, CallbackInfoReturnable<Boolean> cir) {
        // The cast through Object lets the mixin treat itself as the warehouse instance it is
        // merged into.
        TileEntityWareHouse warehouse = (TileEntityWareHouse) (Object) this;
        int found = 0;

        for (BlockEntity blockEntity : qualevio$getRegisteredStorage(warehouse)) {
            if (blockEntity instanceof ColonyMEVaultBlockEntity vault) {
                found += vault.getMineColoniesVisibleItemCount(predicate);
            } else if (blockEntity instanceof AbstractTileEntityRack rack && !rack.isEmpty()) {
                found += rack.getItemCount(predicate);
            } else {
                IItemHandler inventory = warehouse.getLevel().getCapability(Capabilities.ItemHandler.BLOCK, blockEntity.getBlockPos(), null);
                if (inventory != null) {
                    found += InventoryUtils.getItemCountInItemHandler(inventory, predicate);
                }
            }
            // The total is checked after each entity. For example, with count 10, a vault holding
            // 6 and then a rack holding 5 give true once the rack is added, and later entities are
            // not visited.
            if (found >= count) {
                cir.setReturnValue(true);
                return;
            }
        }
        // A value is always set, so the original method never runs for this overload.
        cir.setReturnValue(false);
    }

    @Inject(method = "hasMatchingItemStackInWarehouse(Lnet/minecraft/world/item/ItemStack;IZZI)Z", at = @At("HEAD"), cancellable = true)
    private void qualevio$hasMatchingStack(ItemStack stack, int count, boolean ignoreDamage, boolean matchNBT, int countThreshold, CallbackInfoReturnable<Boolean> cir) {
        TileEntityWareHouse warehouse = (TileEntityWareHouse) (Object) this;
        // Starting below zero raises the bar by the threshold: true requires at least count plus
        // countThreshold matches. For example, count 4 and threshold 2 needs 6 matching items.
        int found = -countThreshold;

        for (BlockEntity blockEntity : qualevio$getRegisteredStorage(warehouse)) {
            if (blockEntity instanceof ColonyMEVaultBlockEntity vault) {
                found += vault.getMineColoniesCount(stack, ignoreDamage, matchNBT);
            } else if (blockEntity instanceof AbstractTileEntityRack rack && !rack.isEmpty()) {
                found += rack.getCount(stack, ignoreDamage, matchNBT);
            } else {
                IItemHandler inventory = warehouse.getLevel().getCapability(Capabilities.ItemHandler.BLOCK, blockEntity.getBlockPos(), null);
                if (inventory != null) {
                    // Generic handlers use the same criteria as the rack and vault calls:
                    // non-empty candidates compared ignoring stack size, with the caller's damage
                    // and NBT flags.
                    found += InventoryUtils.getItemCountInItemHandler(inventory,
                            candidate -> !candidate.isEmpty()
                                    && ItemStackUtils.compareItemStacksIgnoreStackSize(candidate, stack, ignoreDamage, matchNBT));
                }
            }
            if (found >= count) {
                cir.setReturnValue(true);
                return;
            }
        }
        cir.setReturnValue(false);
    }

    @Inject(method = "getMatchingItemStacksInWarehouse", at = @At("HEAD"), cancellable = true)
    private void qualevio$getMatchingStacks(Predicate<ItemStack> predicate, CallbackInfoReturnable<List<Tuple<ItemStack, BlockPos>>> cir) {
        TileEntityWareHouse warehouse = (TileEntityWareHouse) (Object) this;
        List<Tuple<ItemStack, BlockPos>> result = new ArrayList<>();

        for (BlockEntity blockEntity : qualevio$getRegisteredStorage(warehouse)) {
            BlockPos storagePos = blockEntity.getBlockPos();
            // Each vault stack is added exactly as the vault returns it, while rack and handler
            // stacks are copied before they are added.
            if (blockEntity instanceof ColonyMEVaultBlockEntity vault) {
                // The vault picks the stacks that match the predicate itself.
                for (ItemStack stack : vault.getMineColoniesMatchingStacks(predicate)) {
                    result.add(new Tuple<>(stack, storagePos));
                }
            } else if (blockEntity instanceof AbstractTileEntityRack rack && !rack.isEmpty()) {
                IItemHandlerModifiable inventory = rack.getInventory();
                for (int slot = 0; slot < inventory.getSlots(); slot++) {
                    ItemStack stack = inventory.getStackInSlot(slot);
                    if (!stack.isEmpty() && predicate.test(stack)) {
                        // The copy keeps the list's entries separate from the ItemStack objects in
                        // the rack's slots.
                        result.add(new Tuple<>(stack.copy(), storagePos));
                    }
                }
            } else {
                IItemHandler inventory = warehouse.getLevel().getCapability(Capabilities.ItemHandler.BLOCK, blockEntity.getBlockPos(), null);
                if (inventory != null) {
                    for (ItemStack stack : InventoryUtils.filterItemHandler(inventory, predicate)) {
                        result.add(new Tuple<>(stack.copy(), storagePos));
                    }
                }
            }
        }
        // Entries follow container order, and each entry is tagged with the position of the
        // storage it came from.
        cir.setReturnValue(result);
    }

    @Inject(method = "getRackForStack", at = @At("HEAD"), cancellable = true)
    private void qualevio$getRackForStack(ItemStack stack, CallbackInfoReturnable<BlockEntity> cir) {
        TileEntityWareHouse warehouse = (TileEntityWareHouse) (Object) this;
        ColonyMEVaultBlockEntity firstInsertableVault = null;

        for (BlockEntity blockEntity : qualevio$getRegisteredStorage(warehouse)) {
            // Only vaults that accept the stack are candidates, so racks and other containers are
            // never chosen by this hook.
            if (!(blockEntity instanceof ColonyMEVaultBlockEntity vault) || !vault.canMineColoniesInsert(stack)) {
                continue;
            }

            if (vault.getMineColoniesCount(stack, true, true) > 0 || vault.hasMineColoniesSimilarStack(stack)) {
                // A vault that already holds the same or a similar stack comes first.
                cir.setReturnValue(vault);
                return;
            }

            // Remembers the first accepting vault in container order, as a fallback for when no
            // vault already holds a matching or similar stack.
            if (firstInsertableVault == null) {
                firstInsertableVault = vault;
            }
        }

        if (firstInsertableVault != null) {
            // Otherwise the first vault that accepts the stack; without one the target method runs.
            cir.setReturnValue(firstInsertableVault);
        }
    }

    private static List<BlockEntity> qualevio$getRegisteredStorage(TileEntityWareHouse warehouse) {
        List<BlockEntity> storage = new ArrayList<>();
        // Without a building or level the list is empty, so both presence checks return false, the
        // listing is empty, and getRackForStack defers to the original.
        if (warehouse.getBuilding() == null || warehouse.getLevel() == null) {
            return storage;
        }

        Level level = warehouse.getLevel();
        for (BlockPos pos : warehouse.getBuilding().getContainers()) {
            // Unloaded container positions are left out of the list.
            if (!level.isLoaded(pos)) {
                continue;
            }

            BlockEntity blockEntity = level.getBlockEntity(pos);
            // A block entity is kept if it is a rack or a vault, or if it exposes a block
            // item-handler capability; any other block entity is dropped.
            if (blockEntity != null
                    && (blockEntity instanceof AbstractTileEntityRack
                    || blockEntity instanceof ColonyMEVaultBlockEntity
                    || level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null) != null)) {
                storage.add(blockEntity);
            }
        }
        return storage;
    }
}
