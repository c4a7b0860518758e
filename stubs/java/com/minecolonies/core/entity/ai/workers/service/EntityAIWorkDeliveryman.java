// Stand-in for MineColonies' courier AI: gathering a stack from a rack into the courier's inventory.
package com.minecolonies.core.entity.ai.workers.service;

import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.api.tileentities.AbstractTileEntityRack;
import com.minecolonies.api.util.*;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public class EntityAIWorkDeliveryman {
    protected final AbstractEntityCitizen worker;

    public EntityAIWorkDeliveryman(AbstractEntityCitizen worker) {
        this.worker = worker;
    }

    public boolean gatherIfInTileEntity(BlockEntity entity, ItemStack is) {
        if (!(entity instanceof AbstractTileEntityRack rack) || ItemStackUtils.isEmpty(is)) {
            return false;
        }
        return InventoryUtils.transferItemStackIntoNextFreeSlotFromItemHandler(rack.getInventory(),
                candidate -> ItemStackUtils.compareItemStacksIgnoreStackSize(is, candidate, true, true),
                is.getCount(), worker.getInventoryCitizen());
    }
}
