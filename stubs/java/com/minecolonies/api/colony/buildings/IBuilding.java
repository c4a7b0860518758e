// Stand-in for MineColonies' IBuilding: a building's place, bounds, containers and open requests.
package com.minecolonies.api.colony.buildings;

import com.minecolonies.api.colony.requestsystem.token.IToken;

import java.util.*;

import net.minecraft.core.BlockPos;

public interface IBuilding extends ICommonBuilding {
    BlockPos getPosition();

    boolean isInBuilding(BlockPos pos);

    boolean hasContainerPosition(BlockPos pos);

    void addContainerPosition(BlockPos pos);

    void removeContainerPosition(BlockPos pos);

    void markDirty();

    Map<Class<?>, Collection<IToken<?>>> getOpenRequestsByRequestableType();
}
