/*
 * When the courier AI gathers from a ColonyMEVaultBlockEntity, this hook takes over and moves the
 * item from the vault's block item-handler capability into the worker's citizen inventory. For any
 * other block entity, or an empty requested stack, it returns without setting a value, so the
 * original gatherIfInTileEntity runs unchanged. The vault count check runs first, then the
 * capability lookup, then the transfer.
 */
package com.qualevio.mixin;

import com.qualevio.block.entity.ColonyMEVaultBlockEntity;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.api.util.InventoryUtils;
import com.minecolonies.api.util.ItemStackUtils;
import com.minecolonies.core.entity.ai.workers.service.EntityAIWorkDeliveryman;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = EntityAIWorkDeliveryman.class, remap = false)
public abstract class MineColoniesDeliverymanMixin {
    /**
     * Shadowed courier citizen whose citizen inventory receives the gathered items.
     */
    @Shadow @Final protected AbstractEntityCitizen worker;

    /**
     * For a ColonyMEVaultBlockEntity the item moves straight from the vault's IItemHandler into
     * the courier's inventory. If the vault holds too few items or has no IItemHandler, the gather
     * fails.
     */
    @Inject(method = "gatherIfInTileEntity", at = @At("HEAD"), cancellable = true)
    private void qualevio$gatherFromVault(BlockEntity blockEntity, ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        if (!(blockEntity instanceof ColonyMEVaultBlockEntity vault) || ItemStackUtils.isEmpty(stack)) {
            return;
        }

        // The count is taken with both flags set to true; for example, a request for 16 items
        // where the vault reports 10 fails at once, and nothing is moved.
        if (vault.getMineColoniesCount(stack, true, true) < stack.getCount()) {
            cir.setReturnValue(false);
            return;
        }

        IItemHandler vaultInventory = vault.getLevel().getCapability(Capabilities.ItemHandler.BLOCK, vault.getBlockPos(), null);
        if (vaultInventory == null) {
            cir.setReturnValue(false);
            return;
        }

        // Matching ignores stack size, and at most stack.getCount() items are requested; the flag
        // the utility returns becomes the gather result.
        boolean transferred = InventoryUtils.transferItemStackIntoNextFreeSlotFromItemHandler(
                vaultInventory,
                candidate -> !ItemStackUtils.isEmpty(candidate)
                        && ItemStackUtils.compareItemStacksIgnoreStackSize(stack, candidate, true, true),
                stack.getCount(),
                this.worker.getInventoryCitizen());

        // Setting a return value cancels the original method, so a vault gather never falls back
        // to the default path.
        cir.setReturnValue(transferred);
    }
}
