// Stand-in for MineColonies' ColonyManager: the colonies founded in each level.
package com.minecolonies.core.colony;

import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.core.colony.requestsystem.StandardRequestManager;

import java.util.*;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class ColonyManager implements IColonyManager {
    public static final ColonyManager INSTANCE = new ColonyManager();

    private final List<Colony> colonies = new ArrayList<>();

    /** Founds a colony covering every column within radius blocks of the center. */
    public Colony createColony(Level level, BlockPos center, int radius) {
        Colony colony = new Colony(level, center, radius, new Colony.BuildingManager(), new StandardRequestManager());
        colonies.add(colony);
        return colony;
    }

    @Override
    public Colony getColonyByPosFromWorld(Level level, BlockPos pos) {
        for (Colony colony : colonies) {
            if (colony.getWorld() == level && colony.isCoordInColony(pos)) {
                return colony;
            }
        }
        return null;
    }
}
