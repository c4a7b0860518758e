// Stand-in for AE2's managed and in-world grid node: a host's node settings, and once created the node itself, joined to the facing nodes of neighbouring hosts.
package appeng.me;

import appeng.api.networking.*;

import java.util.*;
import java.util.function.Consumer;

import net.minecraft.core.*;
import net.minecraft.nbt.*;
import net.minecraft.world.level.*;

public final class ManagedGridNode<T> implements IManagedGridNode, IGridNode {
    private final T owner;
    private final IGridNodeListener<? super T> listener;
    private final Set<ManagedGridNode<?>> connections = new LinkedHashSet<>();
    private String tagName = "gn";
    private boolean inWorldNode;
    private Set<Direction> exposedSides = EnumSet.allOf(Direction.class);
    private Set<GridFlags> flags = Set.of();
    private int owningPlayerId = -1;
    private Grid grid;

    /** The listener may be null for hosts that need no news. */
    public ManagedGridNode(T owner, IGridNodeListener<? super T> listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public ManagedGridNode<T> setTagName(String tagName) {
        this.tagName = tagName;
        return this;
    }

    @Override
    public ManagedGridNode<T> setInWorldNode(boolean inWorldNode) {
        this.inWorldNode = inWorldNode;
        return this;
    }

    @Override
    public ManagedGridNode<T> setExposedOnSides(Set<Direction> sides) {
        this.exposedSides = EnumSet.copyOf(sides);
        return this;
    }

    @Override
    public ManagedGridNode<T> setFlags(GridFlags... flags) {
        this.flags = Set.of(flags);
        return this;
    }

    /** The stand-in grid draws no power per node. */
    @Override
    public ManagedGridNode<T> setIdlePowerUsage(double usagePerTick) {
        return this;
    }

    /** Nothing here renders the node. */
    @Override
    public ManagedGridNode<T> setVisualRepresentation(ItemLike visual) {
        return this;
    }

    @Override
    public void create(Level level, BlockPos pos) {
        create(level, pos, new Grid(false));
    }

    /** Creates the node in the given grid and joins the facing nodes of the neighbours. */
    public void create(Level level, BlockPos pos, Grid startGrid) {
        if (grid != null) {
            return;
        }
        grid = startGrid;
        grid.nodes.add(this);
        for (Direction side : inWorldNode ? exposedSides : Set.<Direction>of()) {
            if (level.getBlockEntity(pos.relative(side)) instanceof IInWorldGridNodeHost host
                    && host.getGridNode(side.getOpposite()) instanceof ManagedGridNode<?> neighbour
                    && neighbour != this && neighbour.exposedSides.contains(side.getOpposite())) {
                connect(neighbour);
            }
        }
        tell(news -> news.onSaveChanges(owner, this));
    }

    /** The grid with a controller takes in the nodes of the other grid. */
    private void connect(ManagedGridNode<?> neighbour) {
        connections.add(neighbour);
        neighbour.connections.add(this);
        if (grid != neighbour.grid) {
            Grid kept = grid.hasController() ? grid : neighbour.grid;
            for (ManagedGridNode<?> node : List.copyOf(kept == grid ? neighbour.grid.nodes : grid.nodes)) {
                node.grid = kept;
                kept.nodes.add(node);
                node.tell(news -> news.onGridChanged(node.owner, node));
            }
        }
        connectionChanged();
        neighbour.connectionChanged();
    }

    @SuppressWarnings("unchecked")
    private void tell(Consumer<IGridNodeListener<Object>> news) {
        if (listener != null) {
            news.accept((IGridNodeListener<Object>) listener);
        }
    }

    private void connectionChanged() {
        tell(news -> news.onInWorldConnectionChanged(owner, this));
    }

    void powerChanged() {
        tell(news -> news.onStateChanged(owner, this, IGridNodeListener.State.POWER));
    }

    @Override
    public void destroy() {
        if (grid != null) {
            for (ManagedGridNode<?> neighbour : List.copyOf(connections)) {
                neighbour.connections.remove(this);
                neighbour.connectionChanged();
            }
            connections.clear();
            grid.nodes.remove(this);
            grid = null;
        }
    }

    @Override
    public IGridNode getNode() {
        return grid == null ? null : this;
    }

    @Override
    public Collection<IGridNode> getConnections() {
        return List.copyOf(connections);
    }

    @Override
    public Grid getGrid() {
        return grid;
    }

    /** Powered, and given a channel by a controller when the node needs one. */
    @Override
    public boolean isOnline() {
        return isPowered() && (!flags.contains(GridFlags.REQUIRE_CHANNEL) || grid.hasController());
    }

    @Override
    public boolean isPowered() {
        return grid != null && grid.isNetworkPowered();
    }

    /** Booting ends once a controller has handed out channels. */
    @Override
    public boolean hasGridBooted() {
        return grid != null && grid.hasController();
    }

    @Override
    public void loadFromNBT(CompoundTag tag) {
        if (tag.contains(tagName, Tag.TAG_COMPOUND)) {
            owningPlayerId = tag.getCompound(tagName).getInt("p");
        }
    }

    @Override
    public void saveToNBT(CompoundTag tag) {
        CompoundTag data = new CompoundTag();
        data.putInt("p", owningPlayerId);
        tag.put(tagName, data);
    }
}
