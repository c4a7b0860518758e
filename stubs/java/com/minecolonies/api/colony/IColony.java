// Stand-in for MineColonies' IColony: a colony's world, buildings and requests.
package com.minecolonies.api.colony;

import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.core.colony.Colony;

import net.minecraft.world.level.Level;

public interface IColony {
    Level getWorld();

    Colony.BuildingManager getServerBuildingManager();

    IRequestManager getRequestManager();
}
