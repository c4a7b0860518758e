/*
 * Checks that MineColonies code, as changed by the mod's mixins, treats vaults as warehouse
 * storage. A courier gathers from a vault's item handler, and warehouse tile queries count and
 * list stacks in vaults, racks and chests and pick deposit targets. Building counts add racks and
 * chests but no vault. stockedWarehouse sets up the shared layout for the last two tests.
 */
package com.qualevio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.minecolonies.api.colony.buildings.ICommonBuilding;
import com.minecolonies.api.crafting.ItemStorage;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.api.util.InventoryUtils;
import com.minecolonies.api.util.Tuple;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingWareHouse;
import com.minecolonies.core.entity.ai.workers.service.EntityAIWorkDeliveryman;
import com.minecolonies.core.tileentities.TileEntityRack;
import com.minecolonies.core.tileentities.TileEntityWareHouse;
import com.qualevio.block.entity.ColonyMEVaultBlockEntity;
import com.qualevio.registry.ModBlocks;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Names the mixin targets in locals only, so nothing loads them before the loader applies the mixins. */
class MineColoniesMixinTest {
    private static final BlockPos FIRST_VAULT = new BlockPos(3, 64, 0);
    private static final BlockPos SECOND_VAULT = new BlockPos(-3, 64, 0);
    private static final BlockPos RACK = new BlockPos(0, 64, 3);
    private static final BlockPos CHEST = new BlockPos(0, 64, -3);
    private static final Predicate<ItemStack> IRON = stack -> stack.getItem() == Items.IRON_INGOT;

    private final TestWorld world = new TestWorld();

    private static ItemStack iron(int count) {
        return new ItemStack(Items.IRON_INGOT, count);
    }

    /** Two vaults, a rack and a chest as containers: 3 iron in the second vault, 5 in the rack, 6 in the chest. */
    private BuildingWareHouse stockedWarehouse() {
        BuildingWareHouse warehouse = world.warehouse();
        // The first vault stays empty, so the deposit checks can tell a vault holding the item
        // apart from the first vault in order.
        world.place(FIRST_VAULT, ModBlocks.COLONY_ME_VAULT.get());
        world.place(SECOND_VAULT, ModBlocks.COLONY_ME_VAULT.get());
        TileEntityRack rack = world.place(RACK, TileEntityRack.BLOCK);
        world.place(CHEST, Blocks.CHEST);
        world.handler(SECOND_VAULT).insertItem(0, iron(3), false);
        rack.getInventory().insertItem(0, iron(5), false);
        world.handler(CHEST).insertItem(0, iron(6), false);
        // Stacks are later reported in this order, with empty positions left out.
        for (BlockPos pos : List.of(FIRST_VAULT, SECOND_VAULT, RACK, CHEST)) {
            warehouse.addContainerPosition(pos);
        }
        return warehouse;
    }

    @Test
    void courierGathersFromTheVaultHandler() {
        ColonyMEVaultBlockEntity vault = world.vault();
        world.handler(TestWorld.VAULT).insertItem(0, iron(8), false);
        AbstractEntityCitizen courier = new AbstractEntityCitizen() {
        };
        EntityAIWorkDeliveryman deliveryman = new EntityAIWorkDeliveryman(courier);

        // Asking for 10 of the 8 buffered iron fails and takes nothing; asking for 5 moves them
        // into the courier's inventory and leaves 3.
        assertFalse(deliveryman.gatherIfInTileEntity(vault, iron(10)));
        assertEquals(8, vault.getBufferItemCount());
        assertTrue(deliveryman.gatherIfInTileEntity(vault, iron(5)));
        assertEquals(5, TestWorld.count(courier.getInventoryCitizen(), Items.IRON_INGOT));
        assertEquals(3, vault.getBufferItemCount());

        TileEntityRack rack = world.place(RACK, TileEntityRack.BLOCK);
        rack.getInventory().insertItem(0, iron(4), false);
        // A rack is gathered from as well: its 4 iron bring the courier to 9.
        assertTrue(deliveryman.gatherIfInTileEntity(rack, iron(4)));
        assertEquals(9, TestWorld.count(courier.getInventoryCitizen(), Items.IRON_INGOT));
        // The freshly placed chest is empty, so gathering one iron from it fails.
        assertFalse(deliveryman.gatherIfInTileEntity(world.place(CHEST, Blocks.CHEST), iron(1)));
    }

    @Test
    void warehouseQueriesSeeVaultsRacksAndContainers() {
        BuildingWareHouse warehouse = stockedWarehouse();
        TileEntityWareHouse tile = world.place(warehouse.getPosition(), TileEntityWareHouse.BLOCK);

        // 3 in the second vault, 5 in the rack and 6 in the chest make 14, so 14 is found and 15
        // is not.
        assertTrue(tile.hasMatchingItemStackInWarehouse(IRON, 14));
        assertFalse(tile.hasMatchingItemStackInWarehouse(IRON, 15));
        assertTrue(tile.hasMatchingItemStackInWarehouse(iron(1), 4, true, true, 10));
        assertFalse(tile.hasMatchingItemStackInWarehouse(iron(1), 5, true, true, 10));

        List<Tuple<ItemStack, BlockPos>> stacks = tile.getMatchingItemStacksInWarehouse(IRON);
        assertEquals(List.of(SECOND_VAULT, RACK, CHEST), stacks.stream().map(Tuple::getB).toList());
        // Growing the returned stacks leaves the next query at 3, 5 and 6, so callers get copies
        // and not the live stacks.
        stacks.forEach(tuple -> tuple.getA().grow(10));
        assertEquals(List.of(3, 5, 6), tile.getMatchingItemStacksInWarehouse(IRON).stream().map(tuple -> tuple.getA().getCount()).toList());

        // Deposits go to a vault holding the item, else the first vault that takes it, else the target's choice.
        assertSame(world.level.getBlockEntity(SECOND_VAULT), tile.getRackForStack(iron(1)));
        // No vault holds gold, so the first registered vault is chosen.
        assertSame(world.level.getBlockEntity(FIRST_VAULT), tile.getRackForStack(new ItemStack(Items.GOLD_INGOT)));
        assertSame(world.level.getBlockEntity(RACK), tile.getRackForStack(ItemStack.EMPTY));
    }

    @Test
    void buildingCountsAddPlainContainersButNoVault() {
        BuildingWareHouse warehouse = stockedWarehouse();
        // 11 is the rack's 5 plus the chest's 6; the second vault's 3 are left out. A null
        // building counts 0.
        assertEquals(11, InventoryUtils.hasBuildingEnoughElseCount(warehouse, new ItemStorage(iron(1)), 1));
        assertEquals(11, InventoryUtils.hasBuildingEnoughElseCount(warehouse, IRON, 1));
        assertEquals(0, InventoryUtils.hasBuildingEnoughElseCount((ICommonBuilding) null, IRON, 1));
    }
}
