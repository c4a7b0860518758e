/*
 * Mod entry point: the constructor attaches the block, item, block-entity and creative-tab
 * deferred registers to the mod event bus, registers the server config spec, and subscribes to
 * capability registration. In that event every vault block entity exposes its own item handler as
 * the block item capability.
 */
package com.qualevio;

import com.qualevio.registry.ModBlockEntities;
import com.qualevio.registry.ModBlocks;
import com.qualevio.registry.ModCreativeTabs;
import com.qualevio.registry.ModItems;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(QualeVio.MOD_ID)
public final class QualeVio {
    public static final String MOD_ID = "qualevio";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public QualeVio(IEventBus modEventBus, ModContainer container) {
        ModBlocks.REGISTRY.register(modEventBus);
        ModItems.REGISTRY.register(modEventBus);
        ModBlockEntities.REGISTRY.register(modEventBus);
        ModCreativeTabs.REGISTRY.register(modEventBus);
        container.registerConfig(ModConfig.Type.SERVER, QualeVioConfig.SPEC);
        modEventBus.addListener(RegisterCapabilitiesEvent.class, QualeVio::registerCapabilities);
    }

    /**
     * The provider ignores the side, so every face and a null side get the same handler;
     * ModLoadingTest checks that it is the instance getItemHandler returns.
     */
    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.COLONY_ME_VAULT.get(),
                (vault, side) -> vault.getItemHandler());
    }
}
