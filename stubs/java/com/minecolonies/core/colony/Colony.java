// Stand-in for MineColonies' Colony: an area of a level with its buildings and request manager.
package com.minecolonies.core.colony;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.workerbuildings.IWareHouse;
import com.minecolonies.core.colony.requestsystem.StandardRequestManager;

import java.util.*;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public record Colony(Level getWorld, BlockPos center, int radius, BuildingManager getServerBuildingManager,
        StandardRequestManager getRequestManager) implements IColony {
    /**
     * Here the colony is a square of columns around the center, while MineColonies decides this by
     * the chunks a colony claims.
     */
    public boolean isCoordInColony(BlockPos pos) {
        return Math.abs(pos.getX() - center.getX()) <= radius && Math.abs(pos.getZ() - center.getZ()) <= radius;
    }

    /** The colony's buildings by position. */
    public record BuildingManager(Map<BlockPos, IBuilding> getBuildings) {
        public BuildingManager() {
            this(new LinkedHashMap<>());
        }

        public void addBuilding(IBuilding building) {
            getBuildings.put(building.getPosition(), building);
        }

        public List<IWareHouse> getWareHouses() {
            return getBuildings.values().stream().filter(IWareHouse.class::isInstance).map(IWareHouse.class::cast).toList();
        }

        public <B extends IBuilding> B getBuilding(BlockPos pos, Class<B> type) {
            return type.isInstance(getBuildings.get(pos)) ? type.cast(getBuildings.get(pos)) : null;
        }
    }
}
