// Example, not a test: plays NeoForge and a small world for the mod and prints what a player would see.
import appeng.api.config.Actionable;
import appeng.api.stacks.AEItemKey;
import appeng.blockentity.networking.ControllerBlockEntity;

import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.api.util.InventoryUtils;
import com.minecolonies.core.colony.Colony;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingWareHouse;
import com.qualevio.registry.ModBlocks;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.capabilities.Capabilities;

import snownee.jade.impl.JadeHost;

/**
 * Loads the mod, builds a colony with a warehouse, an AE2 controller, a chest and the vault, runs
 * the level for a while, then prints the vault's use message, the chest's contents and the Jade
 * tooltip with details.
 */
public final class QualeVioExample {
    public static void main(String[] args) throws Exception {
        // The first argument, when given, is read as a path; with no arguments the loader gets
        // null.
        ModLoader.load(args.length > 0 ? Path.of(args[0]) : null);
        JadeHost jade = JadeHost.start();

        Level level = new Level(false);
        BlockPos vault = new BlockPos(0, 64, 0);
        Colony colony = IColonyManager.getInstance().createColony(level, vault, 64);
        // The warehouse box from (-4,60,-4) to (4,70,4) encloses the vault and both its east and
        // west neighbours.
        new BuildingWareHouse(colony, vault.relative(Direction.NORTH), new BlockPos(-4, 60, -4), new BlockPos(4, 70, 4));
        AbstractBuilding house = new AbstractBuilding(colony, new BlockPos(20, 64, 20), new BlockPos(18, 60, 18), new BlockPos(22, 70, 22)) {
        };
        // A second building well outside that box opens a request for 16 iron ingots, so the
        // colony has an open request for an item that AE2 holds.
        house.addOpenRequest(colony.getRequestManager().createRequest(new Stack(new ItemStack(Items.IRON_INGOT, 16))));
        // The controller goes west of the vault and gets 64 iron; MODULATE makes the insert real
        // rather than simulated.
        level.setBlockAndUpdate(vault.relative(Direction.WEST), ControllerBlockEntity.BLOCK.defaultBlockState());
        ((ControllerBlockEntity) level.getBlockEntity(vault.relative(Direction.WEST))).getGrid()
                .insert(AEItemKey.of(new ItemStack(Items.IRON_INGOT)), 64, Actionable.MODULATE, null);
        level.setBlockAndUpdate(vault.relative(Direction.EAST), Blocks.CHEST.defaultBlockState());
        // The vault is placed after the controller and the chest, so both neighbours already exist
        // when it appears.
        level.setBlockAndUpdate(vault, ModBlocks.COLONY_ME_VAULT.get().defaultBlockState());

        // Eight gold ingots go in through the vault's item capability on its top face.
        level.getCapability(Capabilities.ItemHandler.BLOCK, vault, Direction.UP).insertItem(0, new ItemStack(Items.GOLD_INGOT, 8), false);
        for (int tick = 0; tick < 200; tick++) {
            level.tick();
        }

        Player player = new Player();
        // A right-click on the top face; the block sends its network status to this player, and
        // that text is read back as the first shown message.
        level.getBlockState(vault).useWithoutItem(level, player, new BlockHitResult(vault, Direction.UP));
        System.out.println("Using the vault: " + player.getShownMessages().get(0).getString());
        ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(vault.relative(Direction.EAST));
        // The always-true filter lists every stack in the chest.
        System.out.println("The chest holds: " + InventoryUtils.filterItemHandler(chest.getItems(), stack -> true));
        System.out.println("Jade tooltip, details key held:");
        // The true flag asks for the detailed tooltip, as if the details key were held.
        jade.tooltip(jade.accessor(level, vault, true)).forEach(line -> System.out.println("  " + line.getString()));
    }
}
