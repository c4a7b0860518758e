/*
 * Shared fixture for the tests: each instance loads the mod and owns one level. Helpers place
 * blocks and hand back their block entities, create the colony and the requesting building lazily,
 * tick the level, and read item totals from item handlers and AE2 grids. The colony is centred on
 * VAULT.
 */
package com.qualevio;

import appeng.api.stacks.AEItemKey;
import appeng.blockentity.networking.ControllerBlockEntity;

import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.requestsystem.requestable.IDeliverable;
import com.minecolonies.core.colony.Colony;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingWareHouse;
import com.qualevio.block.entity.ColonyMEVaultBlockEntity;
import com.qualevio.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

/** A level with the mod loaded as NeoForge loads it: vault at VAULT, AE2 to its west, a chest to its east. */
final class TestWorld {
    static final BlockPos VAULT = new BlockPos(0, 64, 0);
    /**
     * NETWORK is (-1,64,0) and CHEST (1,64,0), both inside the warehouse box.
     */
    static final BlockPos NETWORK = VAULT.relative(Direction.WEST);
    static final BlockPos CHEST = VAULT.relative(Direction.EAST);

    final Level level = new Level(false);
    private Colony colony;
    private AbstractBuilding home;

    TestWorld() {
        // The mod is loaded again for each new world, with no config file.
        ModLoader.load(null);
    }

    @SuppressWarnings("unchecked")
    <T> T place(BlockPos pos, Block block) {
        level.setBlockAndUpdate(pos, block.defaultBlockState());
        return (T) level.getBlockEntity(pos);
    }

    ColonyMEVaultBlockEntity vault() {
        return place(VAULT, ModBlocks.COLONY_ME_VAULT.get());
    }

    ControllerBlockEntity network(long capacity) {
        ControllerBlockEntity network = place(NETWORK, ControllerBlockEntity.BLOCK);
        network.getGrid().setCapacity(capacity);
        return network;
    }

    ChestBlockEntity chest() {
        return place(CHEST, Blocks.CHEST);
    }

    IItemHandler handler(BlockPos pos) {
        return level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            level.tick();
        }
    }

    Colony colony() {
        // The colony is made on first use, so tests that never need one don't create it.
        if (colony == null) {
            colony = IColonyManager.getInstance().createColony(level, VAULT, 64);
        }
        return colony;
    }

    /** A warehouse spanning the box around the vault. */
    BuildingWareHouse warehouse() {
        // Each call constructs a new warehouse building at (0,64,-1), north of the vault.
        return new BuildingWareHouse(colony(), VAULT.relative(Direction.NORTH), new BlockPos(-4, 60, -4), new BlockPos(4, 70, 4));
    }

    /** An open request of another building of the colony. */
    void request(IDeliverable deliverable) {
        // The home building at (20,64,20) is made once and lies outside the warehouse box, so
        // every request comes from one building beyond it.
        if (home == null) {
            home = new AbstractBuilding(colony(), new BlockPos(20, 64, 20), new BlockPos(18, 60, 18), new BlockPos(22, 70, 22)) {
            };
        }
        home.addOpenRequest(colony().getRequestManager().createRequest(deliverable));
    }

    static long stored(ControllerBlockEntity network, Item item) {
        // Looks up the AE2 key for one item of the type and reads the grid's cached stored amount
        // for it.
        return network.getGrid().getCachedInventory().get(AEItemKey.of(new ItemStack(item)));
    }

    static int count(IItemHandler handler, Item item) {
        int count = 0;
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            ItemStack stack = handler.getStackInSlot(slot);
            // Only the item is compared, so stacks of the same item with different data are summed
            // together.
            count += stack.getItem() == item ? stack.getCount() : 0;
        }
        return count;
    }
}
