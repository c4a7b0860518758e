/*
 * Registers the vault block's item form in the "qualevio" item register.
 */
package com.qualevio.registry;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    public static final DeferredRegister.Items REGISTRY = DeferredRegister.createItems("qualevio");

    /**
     * The block is fetched inside the supplier, so it resolves at registration time, with default
     * item properties.
     */
    public static final DeferredItem<BlockItem> COLONY_ME_VAULT =
            REGISTRY.register("colony_me_vault", () -> new BlockItem(ModBlocks.COLONY_ME_VAULT.get(), new Item.Properties()));

    private ModItems() {
    }
}
