/*
 * Tests the vault's Jade tooltip: the status lines after a long run, the detailed list of items
 * kept for requests, the last-cleanup line and the cut-off of that list, no lines for a plain
 * chest, and how VaultStatusProvider turns the raw network state and tick counts in block NBT into
 * text.
 */
package com.qualevio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.qualevio.compat.jade.VaultStatusProvider;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.Test;

import snownee.jade.api.BlockAccessor;
import snownee.jade.impl.JadeHost;

class VaultTooltipTest {
    private final TestWorld world = new TestWorld();

    private static List<String> lines(JadeHost jade, BlockAccessor accessor) {
        return jade.tooltip(accessor).stream().map(Component::getString).toList();
    }

    @Test
    void tooltipShowsTheVaultStatus() throws Exception {
        JadeHost jade = JadeHost.start();
        world.warehouse();
        IItemHandler chest = world.chest().getItems();
        chest.insertItem(0, new ItemStack(Items.IRON_INGOT, 20), false);
        chest.insertItem(1, new ItemStack(Items.GOLD_INGOT, 5), false);
        world.vault();
        // A capacity of 0 keeps the 3 planks below in the local buffer.
        world.network(0);
        world.handler(TestWorld.VAULT).insertItem(0, new ItemStack(Items.OAK_PLANKS, 3), false);
        world.request(new Stack(new ItemStack(Items.IRON_INGOT, 12)));
        // After 2500 ticks, with the default 3600-tick interval, the next cleanup is 1100 ticks
        // away, which is 55 s at 20 ticks a second. The chest holds 20 iron and 5 gold, 25 items;
        // the request keeps 12 iron, and the other 13 are due back.
        world.tick(2500);

        assertEquals(List.of(
                "AE2 network: online",
                "Local buffer: 3 items",
                "Staging: 25 items in 1 inventories",
                "Requests: 1 open, 12 items kept, 13 to return",
                "Next staging: 5 s, next cleanup: 55 s",
                "Hold the details key for retained items"), lines(jade, jade.accessor(world.level, TestWorld.VAULT, false)));
        // The first retained entry is at index 6 of the detailed view.
        assertEquals("12 x Iron Ingot (created)", lines(jade, jade.accessor(world.level, TestWorld.VAULT, true)).get(6));

        // The last-cleanup line shows once a cleanup has returned items.
        world.network(1000);
        for (int i = 0; i < 8; i++) {
            Item item = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("test", "item_" + i), new Item(new Item.Properties()));
            chest.insertItem(i + 2, new ItemStack(item, 2), false);
            world.request(new Stack(new ItemStack(item, 1)));
        }
        // Tick 3600 runs the cleanup: it returns 8 iron, 5 gold and one of each of the 8 new
        // items, 21 in all.
        world.tick(1100);
        List<String> details = lines(jade, jade.accessor(world.level, TestWorld.VAULT, true));
        assertEquals("Last cleanup returned 21 items", details.get(5));
        assertEquals("Retained for requests:", details.get(6));
        assertEquals("...and 1 more", details.get(details.size() - 1));
        // Nine item kinds are now kept, iron plus the 8 new items, but only 8 are listed after the
        // header, followed by the overflow line: 6 + 1 + 8 + 1 = 16 lines.
        assertEquals(6 + 1 + 8 + 1, details.size());

        assertTrue(lines(jade, jade.accessor(world.level, TestWorld.CHEST, true)).isEmpty());
    }

    @Test
    void networkStateAndTimesAreShownAsTheyRead() {
        CompoundTag status = new CompoundTag();
        CompoundTag data = new CompoundTag();
        data.put("qualevio_vault_status", status);
        List<String> states = List.of("missing", "online", "offline", "missing");
        for (int state = 0; state < 4; state++) {
            status.putInt("network_state", state);
            status.putInt("export_ticks", state - 2);
            status.putInt("cleanup_ticks", state < 2 ? 20 : 2500);
            List<String> lines = new ArrayList<>();
            VaultStatusProvider.INSTANCE.appendTooltip(line -> lines.add(line.getString()),
                    new BlockAccessor(Blocks.AIR.defaultBlockState(), null, data, false), null);
            // States 0, 1, 2 and 3 read as missing, online, offline and missing, so the unknown
            // value 3 falls back to missing.
            assertEquals("AE2 network: " + states.get(state), lines.get(0));
            // Export ticks of -2, -1 and 0 read as now, and 1 tick rounds up to 1 s; 20 cleanup
            // ticks show 1 s, and 2500 ticks, which are 125 s, show 2 min 5 s.
            assertEquals("Next staging: " + (state < 3 ? "now" : "1 s") + ", next cleanup: " + (state < 2 ? "1 s" : "2 min 5 s"), lines.get(4));
        }
    }
}
