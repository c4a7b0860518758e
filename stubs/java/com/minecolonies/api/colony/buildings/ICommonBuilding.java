// Stand-in for MineColonies' ICommonBuilding: a building's colony and container positions.
package com.minecolonies.api.colony.buildings;

import com.minecolonies.api.colony.IColony;

import java.util.List;

import net.minecraft.core.BlockPos;

public interface ICommonBuilding {
    IColony getColony();

    List<BlockPos> getContainers();
}
