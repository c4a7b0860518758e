// Stand-in for MineColonies' BuildingWareHouse: the warehouse building.
package com.minecolonies.core.colony.buildings.workerbuildings;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.workerbuildings.IWareHouse;
import com.minecolonies.core.colony.buildings.AbstractBuilding;

import net.minecraft.core.BlockPos;

public class BuildingWareHouse extends AbstractBuilding implements IWareHouse {
    /**
     * Bounds come in as arguments here; MineColonies builds a warehouse from colony and position
     * alone.
     */
    public BuildingWareHouse(IColony colony, BlockPos position, BlockPos min, BlockPos max) {
        super(colony, position, min, max);
    }
}
