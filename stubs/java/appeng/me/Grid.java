// Stand-in for AE2's Grid with its storage and energy services: joined nodes sharing item amounts up to a capacity and one power supply.
package appeng.me;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.*;
import appeng.api.storage.MEStorage;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.*;

public final class Grid implements IGrid, IStorageService, MEStorage, IEnergyService {
    final Set<ManagedGridNode<?>> nodes = new LinkedHashSet<>();
    private final boolean controller;
    private final KeyCounter stored = new KeyCounter();
    private long capacity;
    private boolean powered;

    /** A grid with a controller starts powered with storage; a lone node's grid has neither. */
    public Grid(boolean controller) {
        this.controller = controller;
        this.capacity = controller ? 1_000_000L : 0L;
        this.powered = controller;
    }

    public boolean hasController() {
        return controller;
    }

    @Override
    public Grid getStorageService() {
        return this;
    }

    @Override
    public Grid getEnergyService() {
        return this;
    }

    @Override
    public MEStorage getInventory() {
        return this;
    }

    /** A snapshot: later inserts and extractions do not show in it. */
    @Override
    public KeyCounter getCachedInventory() {
        KeyCounter snapshot = new KeyCounter();
        for (Object2LongMap.Entry<AEKey> entry : stored) {
            snapshot.add(entry.getKey(), entry.getLongValue());
        }
        return snapshot;
    }

    public void setCapacity(long capacity) {
        this.capacity = capacity;
    }

    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        long used = 0L;
        for (Object2LongMap.Entry<AEKey> entry : stored) {
            used += entry.getLongValue();
        }
        long inserted = Math.max(0L, Math.min(amount, capacity - used));
        if (mode == Actionable.MODULATE) {
            stored.add(what, inserted);
        }
        return inserted;
    }

    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        long extracted = Math.min(amount, stored.get(what));
        if (mode == Actionable.MODULATE) {
            stored.add(what, -extracted);
        }
        return extracted;
    }

    @Override
    public boolean isNetworkPowered() {
        return powered;
    }

    /** Each change of power is told to every node of the grid. */
    public void setPowered(boolean powered) {
        if (this.powered != powered) {
            this.powered = powered;
            List.copyOf(nodes).forEach(ManagedGridNode::powerChanged);
        }
    }
}
