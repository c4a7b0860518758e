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
    public boolean isCoordInColony(BlockPos pos) {
        return Math.abs(pos.getX() - center.getX()) <= radius && Math.abs(pos.getZ() - center.getZ()) <= radius;
    }

    /** The colony's buildings by position. */
    public static final class BuildingManager {
        private final Map<BlockPos, IBuilding> buildings = new LinkedHashMap<>();

        public void addBuilding(IBuilding building) {
            buildings.put(building.getPosition(), building);
        }

        public Map<BlockPos, IBuilding> getBuildings() {
            return buildings;
        }

        public List<IWareHouse> getWareHouses() {
            return buildings.values().stream().filter(IWareHouse.class::isInstance).map(IWareHouse.class::cast).toList();
        }

        public <B extends IBuilding> B getBuilding(BlockPos pos, Class<B> type) {
            return type.isInstance(buildings.get(pos)) ? type.cast(buildings.get(pos)) : null;
        }
    }
}
