// Stand-in for MineColonies' AbstractBuilding: a building joined to its colony, with bounds, containers and open requests.
package com.minecolonies.core.colony.buildings;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.token.IToken;

import java.util.*;

import net.minecraft.core.BlockPos;

public abstract class AbstractBuilding implements IBuilding {
    private final IColony colony;
    private final BlockPos position;
    private final BlockPos min;
    private final BlockPos max;
    private final List<BlockPos> containers = new ArrayList<>();
    private final Map<Class<?>, Collection<IToken<?>>> openRequests = new LinkedHashMap<>();

    /** The building spans the box from the min corner to the max corner, both included. */
    protected AbstractBuilding(IColony colony, BlockPos position, BlockPos min, BlockPos max) {
        this.colony = colony;
        this.position = position;
        this.min = min;
        this.max = max;
        // Registers itself with the colony's building manager as it is built; in MineColonies the
        // building manager creates buildings and adds them itself.
        colony.getServerBuildingManager().addBuilding(this);
    }

    @Override
    public IColony getColony() {
        return colony;
    }

    @Override
    public BlockPos getPosition() {
        return position;
    }

    @Override
    public boolean isInBuilding(BlockPos pos) {
        return pos.getX() >= min.getX() && pos.getY() >= min.getY() && pos.getZ() >= min.getZ()
                && pos.getX() <= max.getX() && pos.getY() <= max.getY() && pos.getZ() <= max.getZ();
    }

    @Override
    public List<BlockPos> getContainers() {
        return List.copyOf(containers);
    }

    @Override
    public boolean hasContainerPosition(BlockPos pos) {
        return containers.contains(pos);
    }

    @Override
    public void addContainerPosition(BlockPos pos) {
        if (!containers.contains(pos)) {
            containers.add(pos);
        }
    }

    @Override
    public void removeContainerPosition(BlockPos pos) {
        containers.remove(pos);
    }

    /** Nothing here saves the colony. */
    @Override
    public void markDirty() {
    }

    public void addOpenRequest(IRequest<?> request) {
        openRequests.computeIfAbsent(request.getRequest().getClass(), type -> new ArrayList<>()).add(request.getId());
    }

    @Override
    public Map<Class<?>, Collection<IToken<?>>> getOpenRequestsByRequestableType() {
        return openRequests;
    }
}
