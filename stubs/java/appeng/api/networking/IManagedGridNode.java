// Stand-in for AE2's IManagedGridNode: a host's grid node, set up first and created in the world later.
package appeng.api.networking;

import java.util.Set;

import net.minecraft.core.*;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.*;

public interface IManagedGridNode {
    IManagedGridNode setTagName(String tagName);

    IManagedGridNode setInWorldNode(boolean inWorldNode);

    IManagedGridNode setExposedOnSides(Set<Direction> sides);

    IManagedGridNode setFlags(GridFlags... flags);

    IManagedGridNode setIdlePowerUsage(double usagePerTick);

    IManagedGridNode setVisualRepresentation(ItemLike visual);

    void create(Level level, BlockPos pos);

    void destroy();

    IGridNode getNode();

    IGrid getGrid();

    boolean isOnline();

    boolean isPowered();

    boolean hasGridBooted();

    void loadFromNBT(CompoundTag tag);

    void saveToNBT(CompoundTag tag);
}
