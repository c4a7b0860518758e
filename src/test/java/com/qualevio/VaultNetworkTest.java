/*
 * Tests the vault's AE2 side: the use message for a missing, online and unpowered controller;
 * inserts passing to AE2 with the overflow held in a local buffer, flushed later or as soon as
 * power returns; the buffer surviving save and load; and the buffer dropped as items when the
 * block is broken.
 */
package com.qualevio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.blockentity.networking.ControllerBlockEntity;

import com.qualevio.block.entity.ColonyMEVaultBlockEntity;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.Test;

class VaultNetworkTest {
    private final TestWorld world = new TestWorld();

    private String use() {
        // A new player each time, so message 0 is the one from this use.
        Player player = new Player();
        world.level.getBlockState(TestWorld.VAULT).useWithoutItem(world.level, player, new BlockHitResult(TestWorld.VAULT, Direction.UP));
        return player.getShownMessages().get(0).getString();
    }

    @Test
    void usingTheVaultShowsTheNetworkState() {
        world.vault();
        assertEquals("Colony ME Vault: no AE2 network", use());
        ControllerBlockEntity network = world.network(1000);
        assertEquals("Colony ME Vault: AE2 network online", use());
        network.getGrid().setPowered(false);
        assertEquals("Colony ME Vault: AE2 network offline", use());
    }

    @Test
    void insertedItemsGoToAe2OrWaitInTheBuffer() {
        ColonyMEVaultBlockEntity vault = world.vault();
        ControllerBlockEntity network = world.network(60);
        IItemHandler handler = world.handler(TestWorld.VAULT);
        // 60 fit into AE2, the other 4 wait in the buffer; extraction reaches the buffer only.
        assertTrue(handler.insertItem(5, new ItemStack(Items.IRON_INGOT, 64), false).isEmpty());
        assertEquals(60, TestWorld.stored(network, Items.IRON_INGOT));
        // Slot 0 reaches the 4 buffered iron, of which 3 are taken, leaving 1.
        assertEquals(3, handler.extractItem(0, 3, false).getCount());
        network.getGrid().setCapacity(10_000);
        // With room in AE2 again, the last iron stays for 19 ticks and is flushed on the 20th.
        world.tick(19);
        assertEquals(1, vault.getBufferItemCount());
        world.tick(1);
        assertEquals(0, vault.getBufferItemCount());

        network.getGrid().setPowered(false);
        // Unpowered, all 27 full stacks stay in the buffer even though each goes to slot 0; the
        // buffer is then full, so a further 6 come back whole.
        for (int slot = 0; slot < 27; slot++) {
            handler.insertItem(0, new ItemStack(Items.GOLD_INGOT, 64), false);
        }
        assertEquals(6, handler.insertItem(0, new ItemStack(Items.GOLD_INGOT, 6), false).getCount());
        // Power coming back drains the buffer at once, without waiting for the flush tick.
        network.getGrid().setPowered(true);
        assertEquals(0, vault.getBufferItemCount());
        // All 27 x 64 = 1728 gold fit in the 10000 capacity set above.
        assertEquals(27 * 64, TestWorld.stored(network, Items.GOLD_INGOT));
    }

    @Test
    void bufferSurvivesSaveAndLoad() {
        ColonyMEVaultBlockEntity vault = world.vault();
        // No controller is placed, so all 70 iron, more than one stack, stay in the buffer.
        world.handler(TestWorld.VAULT).insertItem(0, new ItemStack(Items.IRON_INGOT, 70), false);
        ColonyMEVaultBlockEntity loaded = new ColonyMEVaultBlockEntity(TestWorld.VAULT, vault.getBlockState());
        // A fresh entity loaded from the saved NBT has to report the same 70 items.
        loaded.loadWithComponents(vault.saveWithoutMetadata(world.level.registryAccess()), world.level.registryAccess());
        assertEquals(70, loaded.getBufferItemCount());
    }

    @Test
    void breakingTheVaultDropsTheBuffer() {
        ColonyMEVaultBlockEntity vault = world.vault();
        world.handler(TestWorld.VAULT).insertItem(0, new ItemStack(Items.IRON_INGOT, 70), false);
        // Replacing the vault with air runs the block's onRemove, which drops the buffer as item
        // entities; the capability then finds no block entity and returns null.
        world.level.setBlockAndUpdate(TestWorld.VAULT, Blocks.AIR.defaultBlockState());
        assertEquals(70, world.level.getEntitiesOfClass(ItemEntity.class).stream().mapToInt(drop -> drop.getItem().getCount()).sum());
        assertEquals(0, vault.getBufferItemCount());
        assertNull(world.handler(TestWorld.VAULT));
    }
}
