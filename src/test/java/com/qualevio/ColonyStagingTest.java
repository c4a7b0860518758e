/*
 * Tests, on a TestWorld, how the vault links a colony warehouse to neighbouring inventories and to
 * AE2: neighbours registered as warehouse containers, open requests staged into the chest, surplus
 * sent back to AE2, the request scanner's filtering, timed cleanup and clamping of the server
 * config. loadConfig writes a one-key server config into a temporary directory, and every test
 * ends by reloading the default.
 */
package com.qualevio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.blockentity.networking.ControllerBlockEntity;

import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.api.colony.requestsystem.requestable.StackList;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingWareHouse;
import com.minecolonies.core.colony.requestsystem.StandardRequestManager.StandardRequest;
import com.minecolonies.core.colony.requestsystem.StandardRequestManager;
import com.qualevio.compat.MineColoniesRequestScanner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ColonyStagingTest {
    private final TestWorld world = new TestWorld();
    @TempDir
    Path dir;

    @AfterEach
    void defaultConfig() {
        // Null reloads the default config, so an interval written by loadConfig does not carry
        // over into later tests.
        ModLoader.loadServerConfig(null);
    }

    private void loadConfig(int interval) throws Exception {
        Path config = Files.writeString(dir.resolve("qualevio-server.toml"), "[vault]\nconnectedInventoryPullIntervalTicks = " + interval + "\n");
        ModLoader.loadServerConfig(config);
    }

    @Test
    void vaultRegistersItsNeighboursWithTheWarehouseUntilRemoved() {
        world.chest();
        world.vault();
        world.tick(1);
        BuildingWareHouse warehouse = world.warehouse();
        // The vault's own position is registered as a container; the test expects it to stay there
        // until the vault's next attempt at tick 100.
        warehouse.addContainerPosition(TestWorld.VAULT);
        world.tick(98);
        assertTrue(warehouse.hasContainerPosition(TestWorld.VAULT));
        // The vault outside any warehouse retried every 100 ticks and now finds this one.
        world.tick(1);
        // At tick 100 the vault position is replaced by the only inventory beside it, the chest.
        assertEquals(List.of(TestWorld.CHEST), warehouse.getContainers());

        BlockPos later = TestWorld.VAULT.relative(Direction.SOUTH);
        world.place(later, Blocks.CHEST);
        // The chest placed at tick 100 is not picked up at tick 199 but is at tick 200, so
        // neighbours are rescanned on the same 100-tick cadence.
        world.tick(99);
        assertFalse(warehouse.hasContainerPosition(later));
        world.tick(1);
        assertTrue(warehouse.hasContainerPosition(later));

        warehouse.addContainerPosition(TestWorld.VAULT);
        // Removing the vault takes its position off the warehouse at once, without waiting for a
        // tick.
        world.level.setBlockAndUpdate(TestWorld.VAULT, Blocks.AIR.defaultBlockState());
        assertFalse(warehouse.hasContainerPosition(TestWorld.VAULT));
    }

    @Test
    void openRequestsAreStagedFromTheBufferThenAe2() {
        world.warehouse();
        IItemHandler chest = world.chest().getItems();
        world.vault();
        ControllerBlockEntity network = world.network(30);
        // With AE2 capacity 30, inserting 34 iron leaves 4 in the vault buffer. Of the 34, the 10
        // requested end in the chest and the other 24 in AE2; no gold exists anywhere, so the gold
        // request stages nothing.
        world.handler(TestWorld.VAULT).insertItem(0, new ItemStack(Items.IRON_INGOT, 34), false);
        world.request(new Stack(new ItemStack(Items.IRON_INGOT, 10)));
        world.request(new Stack(new ItemStack(Items.GOLD_INGOT, 5)));
        world.tick(400);
        assertEquals(10, TestWorld.count(chest, Items.IRON_INGOT));
        assertEquals(24, TestWorld.stored(network, Items.IRON_INGOT));
        assertEquals(0, TestWorld.count(chest, Items.GOLD_INGOT));
    }

    @Test
    void aFullInventorySendsTheRestBackToAe2() {
        world.warehouse();
        IItemHandler chest = world.chest().getItems();
        for (int slot = 0; slot < 26; slot++) {
            chest.insertItem(slot, new ItemStack(Items.GOLD_INGOT, 64), false);
        }
        // 26 slots of gold and 60 iron in the last slot leave room for only 4 more iron in the
        // 27-slot chest.
        chest.insertItem(26, new ItemStack(Items.IRON_INGOT, 60), false);
        world.vault();
        ControllerBlockEntity network = world.network(1000);
        world.handler(TestWorld.VAULT).insertItem(0, new ItemStack(Items.IRON_INGOT, 30), false);
        world.request(new Stack(new ItemStack(Items.IRON_INGOT, 70)));
        world.tick(200);
        // Of the 30 iron in AE2, 4 fill the chest's iron stack to 64 against the 70 requested, and
        // the other 26 end in AE2.
        assertEquals(64, TestWorld.count(chest, Items.IRON_INGOT));
        assertEquals(26, TestWorld.stored(network, Items.IRON_INGOT));
    }

    @Test
    void scannerSkipsFinishedRequestsAndReachesChildrenOfUnfinishedOnes() {
        StandardRequestManager manager = new StandardRequestManager();
        StandardRequest<Stack> done = manager.createRequest(new Stack(new ItemStack(Items.IRON_INGOT)));
        StandardRequest<Stack> resolved = manager.createRequest(new Stack(new ItemStack(Items.IRON_INGOT)));
        StandardRequest<Stack> child = manager.createRequest(new Stack(new ItemStack(Items.IRON_INGOT)));
        done.setState(RequestState.COMPLETED);
        done.addChild(manager.createRequest(new Stack(new ItemStack(Items.IRON_INGOT))).getId());
        resolved.setState(RequestState.RESOLVED);
        resolved.addChild(child.getId());
        // child and resolved name each other as children, a cycle the scanner has to walk without
        // looping or listing child twice.
        child.addChild(resolved.getId());
        StandardRequest<String> unknown = new StandardRequestManager().createRequest("elsewhere");

        // Expected: the COMPLETED request and its child are skipped, the id from another manager
        // and the String request are dropped, and the RESOLVED request is not collected itself
        // while its child is.
        assertEquals(List.of(child), MineColoniesRequestScanner.collectOpenDeliverables(manager,
                List.of(done.getId(), unknown.getId(), resolved.getId(), manager.createRequest("tool").getId())));
    }

    @Test
    void cleanupReturnsWhatNoRequestNeedsServingNarrowRequestsFirst() throws Exception {
        // With a 600-tick interval the chest is untouched at tick 599 and cleaned at tick 600.
        loadConfig(600);
        world.warehouse();
        IItemHandler chest = world.chest().getItems();
        chest.insertItem(0, new ItemStack(Items.IRON_INGOT, 20), false);
        chest.insertItem(1, new ItemStack(Items.GOLD_INGOT, 5), false);
        chest.insertItem(2, new ItemStack(Items.OAK_PLANKS, 10), false);
        chest.insertItem(3, new ItemStack(Items.BIRCH_PLANKS, 5), false);
        world.vault();
        ControllerBlockEntity network = world.network(1000);
        world.request(new StackList(List.of(new ItemStack(Items.OAK_PLANKS), new ItemStack(Items.BIRCH_PLANKS)), 8));
        world.request(new Stack(new ItemStack(Items.IRON_INGOT, 12)));
        world.request(new Stack(new ItemStack(Items.OAK_PLANKS, 6)));
        world.tick(599);
        assertEquals(20, TestWorld.count(chest, Items.IRON_INGOT));
        world.tick(1);
        // Narrow requests are served first: 12 of the 20 iron are kept; the single-item oak
        // request keeps 6 oak, then the list request for 8 takes the other 4 oak and 4 birch. The
        // surplus 8 iron, 5 gold and 1 birch is returned. Serving the list first could use up oak
        // that the oak request needs.
        assertEquals(List.of(12, 0, 10, 4), List.of(TestWorld.count(chest, Items.IRON_INGOT), TestWorld.count(chest, Items.GOLD_INGOT),
                TestWorld.count(chest, Items.OAK_PLANKS), TestWorld.count(chest, Items.BIRCH_PLANKS)));
        assertEquals(8, TestWorld.stored(network, Items.IRON_INGOT));
        assertEquals(5, TestWorld.stored(network, Items.GOLD_INGOT));
    }

    @Test
    void serverConfigIsClampedToItsRange() throws Exception {
        // Values outside 1 to 72000 are clamped to the nearer bound rather than rejected.
        loadConfig(0);
        assertEquals(1, QualeVioConfig.CONNECTED_INVENTORY_PULL_INTERVAL_TICKS.get());
        loadConfig(100000);
        assertEquals(72000, QualeVioConfig.CONNECTED_INVENTORY_PULL_INTERVAL_TICKS.get());
    }
}
