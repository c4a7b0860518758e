// Stand-in for MineColonies' IWareHouse: a building that is a warehouse.
package com.minecolonies.api.colony.buildings.workerbuildings;

import com.minecolonies.api.colony.buildings.IBuilding;

public interface IWareHouse extends IBuilding {
}
