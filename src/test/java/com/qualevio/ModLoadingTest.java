/*
 * Checks that loading the mod through TestWorld registers the vault block, its block item and its
 * block-entity type, exposes the capability, applies the default config and the mixins, and fills
 * the mod's creative tab with just the vault.
 */
package com.qualevio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.minecolonies.api.util.InventoryUtils;
import com.qualevio.block.ColonyMEVaultBlock;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;

import org.junit.jupiter.api.Test;

class ModLoadingTest {
    private static final ResourceLocation VAULT_ID = ResourceLocation.fromNamespaceAndPath("qualevio", "colony_me_vault");

    @Test
    void loadsRegistriesConfigCapabilityAndMixins() {
        TestWorld world = new TestWorld();
        assertInstanceOf(ColonyMEVaultBlock.class, BuiltInRegistries.BLOCK.get(VAULT_ID));
        assertSame(BuiltInRegistries.BLOCK.get(VAULT_ID), ((BlockItem) BuiltInRegistries.ITEM.get(VAULT_ID)).getBlock());
        assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(VAULT_ID));
        assertSame(world.vault().getItemHandler(), world.handler(TestWorld.VAULT));
        // 3600 is the interval seen after TestWorld loads with no config file.
        assertEquals(3600, QualeVioConfig.CONNECTED_INVENTORY_PULL_INTERVAL_TICKS.get());
        // Mixin members merged into InventoryUtils show up as declared methods whose names contain
        // qualevio$.
        assertTrue(Arrays.stream(InventoryUtils.class.getDeclaredMethods()).anyMatch(method -> method.getName().contains("qualevio$")));
    }

    @Test
    void creativeTabShowsTheVault() {
        // Constructed only to load the mod.
        new TestWorld();
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.fromNamespaceAndPath("qualevio", "main"));
        Item vault = BuiltInRegistries.ITEM.get(VAULT_ID);
        assertEquals("QualeVio", tab.getDisplayName().getString());
        assertSame(vault, tab.getIconItem().getItem());
        // The tab lists exactly one item, the vault.
        assertEquals(List.of(vault), tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false)).stream().map(stack -> stack.getItem()).toList());
    }
}
