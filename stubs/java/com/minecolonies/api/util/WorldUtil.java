// Stand-in for MineColonies' WorldUtil: whether a position can be read.
package com.minecolonies.api.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class WorldUtil {
    public static boolean isBlockLoaded(Level level, BlockPos pos) {
        return level != null && level.isLoaded(pos);
    }
}
