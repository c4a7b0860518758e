// Stand-in for MineColonies' IColonyManager: finds the colony that covers a position.
package com.minecolonies.api.colony;

import com.minecolonies.core.colony.ColonyManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public interface IColonyManager {
    static ColonyManager getInstance() {
        return ColonyManager.INSTANCE;
    }

    IColony getColonyByPosFromWorld(Level level, BlockPos pos);
}
