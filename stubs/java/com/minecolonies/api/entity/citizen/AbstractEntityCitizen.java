// Stand-in for MineColonies' AbstractEntityCitizen: a citizen with its inventory.
package com.minecolonies.api.entity.citizen;

import net.neoforged.neoforge.items.ItemStackHandler;

public abstract class AbstractEntityCitizen {
    private final ItemStackHandler inventory = new ItemStackHandler(27);

    public ItemStackHandler getInventoryCitizen() {
        return inventory;
    }
}
