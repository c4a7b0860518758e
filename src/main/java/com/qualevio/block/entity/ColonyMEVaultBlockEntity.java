/*
 * Connects a MineColonies warehouse to an AE2 grid. Items inserted through the exposed item
 * handler go into AE2 first, and anything AE2 refuses lands in a 27-slot local buffer. That buffer
 * is flushed back to AE2 every second while it holds items, and also on every grid node event.
 * Every 200 ticks the vault re-registers its neighbouring inventories with the warehouse, collects
 * open deliverable requests from the colony, and stages matching items into those inventories,
 * first from the buffer and then from AE2. On a configured interval, a cleanup pass sends staged
 * items beyond what open requests still need back into AE2. Both passes rebuild a diagnostic
 * snapshot from the same keep plan. All of this work runs only on the server.
 */
package com.qualevio.block.entity;

import appeng.api.config.Actionable;
import appeng.api.networking.GridFlags;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.security.IActionHost;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.storage.StorageHelper;
import appeng.api.util.AECableType;

import com.qualevio.QualeVio;
import com.qualevio.QualeVioConfig;
import com.qualevio.compat.MineColoniesRequestScanner;
import com.qualevio.registry.ModBlockEntities;
import com.qualevio.registry.ModItems;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.workerbuildings.IWareHouse;
import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.requestable.IDeliverable;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.api.util.ItemStackUtils;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Hosts one AE2 grid node and acts as its own action host, so AE2 extractions and insertions made
 * here are charged to this machine.
 */
public class ColonyMEVaultBlockEntity extends BlockEntity implements IInWorldGridNodeHost, IActionHost {
    /**
     * Also the slot count VaultItemHandler reports, so outside callers see exactly these buffer
     * slots.
     */
    private static final int BUFFER_SLOTS = 27;
    /**
     * 20 ticks, so a non-empty buffer is retried about once a second.
     */
    private static final int BUFFER_FLUSH_INTERVAL_TICKS = 20;
    /**
     * 200 ticks between staging cycles; each cycle also re-runs warehouse registration so newly
     * placed neighbours get added.
     */
    private static final int STAGING_EXPORT_INTERVAL_TICKS = 200;
    private static final int STAGING_CLEANUP_INTERVAL_TICKS = 20 * 60 * 3;
    /**
     * Caps only the list of retained items kept in the snapshot; the full number of types is still
     * reported in retainedTypeCount.
     */
    private static final int MAX_DIAGNOSTIC_ITEM_TYPES = 8;
    private static final String BUFFER_TAG = "buffer";
    /**
     * The managed node stores its own data under this key inside the block entity tag, beside the
     * buffer.
     */
    private static final String MAIN_NODE_TAG = "mainNode";
    private static final EnumSet<Direction> ALL_SIDES = EnumSet.allOf(Direction.class);
    /**
     * One listener shared by every vault; each callback receives the vault the node belongs to.
     * State, grid and connection changes all go through markNetworkStatusChanged, which flushes
     * the buffer and resyncs the client.
     */
    private static final IGridNodeListener<ColonyMEVaultBlockEntity> NODE_LISTENER =
            new IGridNodeListener<ColonyMEVaultBlockEntity>() {
                @Override
                public void onSaveChanges(ColonyMEVaultBlockEntity vault, IGridNode node) {
                    vault.setChanged();
                }

                @Override
                public void onStateChanged(
                        ColonyMEVaultBlockEntity vault, IGridNode node, IGridNodeListener.State state) {
                    vault.markNetworkStatusChanged();
                }

                @Override
                public void onGridChanged(ColonyMEVaultBlockEntity vault, IGridNode node) {
                    vault.markNetworkStatusChanged();
                }

                @Override
                public void onInWorldConnectionChanged(ColonyMEVaultBlockEntity vault, IGridNode node) {
                    vault.markNetworkStatusChanged();
                }
            };

    /**
     * The node needs a channel, draws 1 AE/t while idle and is connectable from every side. It is
     * created in onLoad and destroyed in setRemoved or onChunkUnloaded.
     */
    private final IManagedGridNode mainNode = GridHelper.createManagedNode(this, NODE_LISTENER)
            .setTagName(MAIN_NODE_TAG)
            .setInWorldNode(true)
            .setExposedOnSides(ALL_SIDES)
            .setFlags(GridFlags.REQUIRE_CHANNEL)
            .setIdlePowerUsage(1.0D)
            .setVisualRepresentation(ModItems.COLONY_ME_VAULT.get());
    /**
     * Holds whatever AE2 could not accept. Every change marks the block entity dirty and, on the
     * server, sends a block update so clients see the new contents.
     */
    private final ItemStackHandler localBuffer = new ItemStackHandler(BUFFER_SLOTS) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            if (level != null && !level.isClientSide) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
            }
        }
    };
    /**
     * The handler given to other code: reads return copies of buffer slots, and inserts try AE2
     * before the buffer.
     */
    private final IItemHandler itemHandler = new VaultItemHandler();

    /**
     * Advances only while the buffer holds items and is not saved, so a reload restarts the
     * one-second wait.
     */
    private int flushTicker;
    private int stagingExportTicker;
    private int stagingCleanupTicker;
    /**
     * Set by each cleanup pass and repeated in every snapshot until the next cleanup replaces it.
     */
    private int lastCleanupReturnedItems;
    private VaultDiagnosticSnapshot diagnosticSnapshot = VaultDiagnosticSnapshot.EMPTY;
    /**
     * Warehouse the vault joined. While it is null, tick retries registration every 100 game
     * ticks. It stays null if no warehouse contains the vault.
     */
    @Nullable
    private BlockPos registeredWarehouse;

    public ColonyMEVaultBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.COLONY_ME_VAULT.get(), pos, state);
    }

    /**
     * Per-tick order: a registration retry while unregistered, then a buffer flush after 20 ticks
     * with items, then staging every 200 ticks, then cleanup at the configured interval. The three
     * counters are independent, so one tick can run several of these steps.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, ColonyMEVaultBlockEntity vault) {
        // The retry is keyed to world time rather than a counter, so it fires on game ticks
        // divisible by 100, for example 1200, 1300 and so on.
        if (!level.isClientSide && vault.registeredWarehouse == null && level.getGameTime() % 100L == 0L) {
            vault.tryRegisterWithWarehouse();
        }
        if (level.isClientSide) {
            return;
        }

        if (vault.getBufferItemCount() > 0L) {
            vault.flushTicker++;
            if (vault.flushTicker >= BUFFER_FLUSH_INTERVAL_TICKS) {
                vault.flushTicker = 0;
                vault.flushBufferToAe();
            }
        }

        vault.stagingExportTicker++;
        if (vault.stagingExportTicker >= STAGING_EXPORT_INTERVAL_TICKS) {
            vault.stagingExportTicker = 0;
            vault.tryRegisterWithWarehouse();
            vault.runStagingExportCycle();
        }

        vault.stagingCleanupTicker++;
        // The interval is read from the config on every tick, so a changed value applies to the
        // current countdown.
        if (vault.stagingCleanupTicker >= QualeVioConfig.CONNECTED_INVENTORY_PULL_INTERVAL_TICKS.get()) {
            vault.stagingCleanupTicker = 0;
            vault.cleanupStagingInventories();
        }
    }

    /**
     * The node is created only on the server, after the level is set and after loadAdditional has
     * restored its saved data. The snapshot is filled at once, so diagnostics do not stay EMPTY
     * until the first staging cycle.
     */
    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null && !level.isClientSide) {
            mainNode.create(level, worldPosition);
            tryRegisterWithWarehouse();
            refreshDiagnosticSnapshot();
        }
    }

    /**
     * Node data is read here but the node is only built in onLoad. A tag without a buffer entry
     * leaves the buffer as constructed, which is empty.
     */
    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        mainNode.loadFromNBT(tag);
        if (tag.contains(BUFFER_TAG)) {
            localBuffer.deserializeNBT(registries, tag.getCompound(BUFFER_TAG));
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        mainNode.saveToNBT(tag);
        tag.put(BUFFER_TAG, localBuffer.serializeNBT(registries));
    }

    /**
     * Unregistering runs first, while the level and warehouse position are still usable; the grid
     * node is then torn down.
     */
    @Override
    public void setRemoved() {
        unregisterFromWarehouse();
        mainNode.destroy();
        super.setRemoved();
    }

    /**
     * Only the grid node is dropped here. The warehouse registration stays because the block
     * itself still exists.
     */
    @Override
    public void onChunkUnloaded() {
        mainNode.destroy();
        super.onChunkUnloaded();
    }

    public IItemHandler getItemHandler() {
        return itemHandler;
    }

    /**
     * MineColonies sees a vault as what its item handler holds, the buffer; AE2 storage is out of
     * its reach. These answer in place of a rack, always with copies.
     */
    public int getMineColoniesVisibleItemCount(Predicate<ItemStack> predicate) {
        // Sums the counts of the copied buffer stacks that pass the predicate; AE2 contents are
        // not included.
        return countItems(getMineColoniesMatchingStacks(predicate));
    }

    /**
     * Damage and component matching follow the caller's flags, and stack size is ignored.
     */
    public int getMineColoniesCount(ItemStack stack, boolean ignoreDamage, boolean matchNBT) {
        return getMineColoniesVisibleItemCount(
                candidate -> ItemStackUtils.compareItemStacksIgnoreStackSize(candidate, stack, ignoreDamage, matchNBT));
    }

    /**
     * The stacks come from VaultItemHandler.getStackInSlot, so they are copies and changing them
     * leaves the buffer alone.
     */
    public List<ItemStack> getMineColoniesMatchingStacks(Predicate<ItemStack> predicate) {
        List<ItemStack> matches = new ArrayList<>();
        for (int slot = 0; slot < itemHandler.getSlots(); slot++) {
            ItemStack stack = itemHandler.getStackInSlot(slot);
            if (!stack.isEmpty() && predicate.test(stack)) {
                matches.add(stack);
            }
        }
        return matches;
    }

    public boolean canMineColoniesInsert(ItemStack stack) {
        // The slot number is ignored by VaultItemHandler, so this simulates AE2 plus every buffer
        // slot. For example, if 64 are offered and 64 come back, nothing fits and the result is
        // false.
        return !stack.isEmpty() && itemHandler.insertItem(0, stack, true).getCount() < stack.getCount();
    }

    public boolean hasMineColoniesSimilarStack(ItemStack stack) {
        // Compares the item only, ignoring components and damage; any visible buffered stack of
        // that item counts.
        return getMineColoniesVisibleItemCount(candidate -> candidate.getItem() == stack.getItem()) > 0;
    }

    @Nullable
    @Override
    public IGridNode getGridNode(Direction direction) {
        // Every side returns the same single node.
        return mainNode.getNode();
    }

    @Override
    public AECableType getCableConnectionType(Direction direction) {
        // Cables attached to the vault are drawn as glass cables.
        return AECableType.GLASS;
    }

    @Nullable
    @Override
    public IGridNode getActionableNode() {
        return mainNode.getNode();
    }

    public boolean hasAeNode() {
        IGridNode node = mainNode.getNode();
        // A node with no connections counts as no network, so a lone vault reports no_network
        // rather than offline.
        return node != null && !node.getConnections().isEmpty();
    }

    public boolean isAeOnline() {
        // All four checks must pass; if any fails, every AE2 helper below does nothing and returns
        // its empty or unchanged result.
        return hasAeNode() && mainNode.isOnline() && mainNode.isPowered() && mainNode.hasGridBooted();
    }

    /**
     * Reads the grid's cached inventory, so the figure serves as an estimate; extractFromAe does
     * the real extraction and may still return less.
     */
    public long getAvailable(ItemStack stack) {
        if (stack.isEmpty() || !isAeOnline()) {
            return 0L;
        }

        AEItemKey key = AEItemKey.of(stack);
        return mainNode.getGrid().getStorageService().getCachedInventory().get(key);
    }

    /**
     * Powered extraction spends grid energy as well as removing items. The count returned is
     * capped at one stack, so if 10 of 16 requested are stored, a stack of 10 comes back. The
     * simulate flag only previews the result.
     */
    public ItemStack extractFromAe(ItemStack requested, boolean simulate) {
        if (requested.isEmpty() || !isAeOnline()) {
            return ItemStack.EMPTY;
        }

        AEItemKey key = AEItemKey.of(requested);
        IStorageService storageService = mainNode.getGrid().getStorageService();
        long extracted = StorageHelper.poweredExtraction(
                mainNode.getGrid().getEnergyService(),
                storageService.getInventory(),
                key,
                requested.getCount(),
                actionSource(),
                Actionable.ofSimulate(simulate));
        if (extracted <= 0L) {
            return ItemStack.EMPTY;
        }

        return key.toStack((int) Math.min(extracted, requested.getMaxStackSize()));
    }

    /**
     * Returns what AE2 did not take, as a new stack in every branch, so the caller's stack is not
     * changed. For example, with 64 offered and 40 inserted, a stack of 24 is returned. When
     * offline, a full copy is returned.
     */
    public ItemStack insertIntoAe(ItemStack stack, boolean simulate) {
        if (stack.isEmpty() || !isAeOnline()) {
            return stack.copy();
        }

        AEItemKey key = AEItemKey.of(stack);
        IStorageService storageService = mainNode.getGrid().getStorageService();
        long inserted = StorageHelper.poweredInsert(
                mainNode.getGrid().getEnergyService(),
                storageService.getInventory(),
                key,
                stack.getCount(),
                actionSource(),
                Actionable.ofSimulate(simulate));
        if (inserted <= 0L) {
            return stack.copy();
        }

        ItemStack remainder = stack.copy();
        remainder.shrink((int) Math.min(inserted, stack.getCount()));
        return remainder;
    }

    /**
     * Sums every slot into a long; empty slots add zero.
     */
    public long getBufferItemCount() {
        long count = 0L;
        for (int slot = 0; slot < localBuffer.getSlots(); slot++) {
            count += localBuffer.getStackInSlot(slot).getCount();
        }
        return count;
    }

    public int getTicksUntilStagingExport() {
        // Clamped at zero, so a caller never sees a negative countdown at the moment the cycle
        // fires.
        return Math.max(0, STAGING_EXPORT_INTERVAL_TICKS - stagingExportTicker);
    }

    public int getTicksUntilStagingCleanup() {
        // Uses the current config value; if it was lowered below the running counter, this reports
        // zero until the next tick resets it.
        return Math.max(
                0,
                QualeVioConfig.CONNECTED_INVENTORY_PULL_INTERVAL_TICKS.get() - stagingCleanupTicker);
    }

    public VaultDiagnosticSnapshot getDiagnosticSnapshot() {
        return diagnosticSnapshot;
    }

    public Component getNetworkStatusComponent() {
        // The missing-node case is checked first, so offline means connected but unpowered, not
        // booted or not online.
        if (!hasAeNode()) {
            return Component.translatable("message.qualevio.colony_me_vault.no_network");
        }
        return isAeOnline()
                ? Component.translatable("message.qualevio.colony_me_vault.online")
                : Component.translatable("message.qualevio.colony_me_vault.offline");
    }

    private IActionSource actionSource() {
        // A fresh source each call ties every grid operation to this block entity as the acting
        // machine.
        return IActionSource.ofMachine(this);
    }

    /**
     * Flushing here moves buffered items as soon as the grid comes online, without waiting for the
     * tick counter. The flush itself returns early while offline.
     */
    private void markNetworkStatusChanged() {
        setChanged();
        flushBufferToAe();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    /**
     * Takes the first warehouse whose building contains the vault. It drops the vault's own
     * position from that warehouse's containers and adds each neighbouring inventory's position.
     * It stops after that first match. With no colony or no containing warehouse,
     * registeredWarehouse is left as it was.
     */
    private void tryRegisterWithWarehouse() {
        if (level == null || level.isClientSide) {
            return;
        }

        IColony colony = IColonyManager.getInstance().getColonyByPosFromWorld(level, worldPosition);
        if (colony == null) {
            return;
        }

        for (IWareHouse warehouse : colony.getServerBuildingManager().getWareHouses()) {
            if (!warehouse.isInBuilding(worldPosition)) {
                continue;
            }

            // The vault itself is not a warehouse container; its neighbouring inventories are.
            boolean changed = false;
            if (warehouse.hasContainerPosition(worldPosition)) {
                warehouse.removeContainerPosition(worldPosition);
                changed = true;
            }
            for (AdjacentInventory adjacentInventory : getAdjacentInventories()) {
                if (!warehouse.hasContainerPosition(adjacentInventory.pos())) {
                    warehouse.addContainerPosition(adjacentInventory.pos());
                    changed = true;
                }
            }
            if (changed) {
                warehouse.markDirty();
            }
            // Recorded even when nothing changed, which stops the 100-tick retry in tick.
            registeredWarehouse = warehouse.getPosition();
            return;
        }
    }

    /**
     * Looks the warehouse up again from its stored position, removes the vault's own position and
     * clears the field. The field is cleared even when the colony or building is gone.
     */
    private void unregisterFromWarehouse() {
        if (level == null || level.isClientSide || registeredWarehouse == null) {
            return;
        }

        IColony colony = IColonyManager.getInstance().getColonyByPosFromWorld(level, worldPosition);
        if (colony != null) {
            IWareHouse warehouse =
                    colony.getServerBuildingManager().getBuilding(registeredWarehouse, IWareHouse.class);
            if (warehouse != null) {
                warehouse.removeContainerPosition(worldPosition);
                warehouse.markDirty();
            }
        }
        registeredWarehouse = null;
    }

    private void runStagingExportCycle() {
        // Neighbours and requests are fetched once and shared by staging and the snapshot, so both
        // see the same view. The snapshot is rebuilt even when staging returns early.
        List<AdjacentInventory> stagingInventories = getAdjacentInventories();
        List<OpenDeliverable> openDeliverables = getOpenMineColoniesDeliverables();
        stageMineColoniesRequests(stagingInventories, openDeliverables);
        updateDiagnosticSnapshot(stagingInventories, openDeliverables);
    }

    /**
     * Each distinct requested item is topped up to its total requested count. Items already in the
     * neighbours count toward that total, then the buffer supplies what it can, then AE2 is
     * drained in chunks of at most one stack.
     */
    private void stageMineColoniesRequests(
            List<AdjacentInventory> stagingInventories, List<OpenDeliverable> openDeliverables) {
        if (level == null || level.isClientSide || !isAeOnline()) {
            return;
        }
        if (stagingInventories.isEmpty()) {
            QualeVio.LOGGER.warn("AE2 Colonies vault at {} has no adjacent item inventory for staging", worldPosition);
            return;
        }

        // Merges requests for the same item and components into one total. For example, requests
        // for 8 and 4 planks become one stack of 12.
        List<ItemStack> openRequests = aggregateStacks(getOpenMineColoniesRequests(openDeliverables));
        if (openRequests.isEmpty()) {
            QualeVio.LOGGER.debug("AE2 Colonies vault at {} found no stageable MineColonies requests", worldPosition);
            return;
        }

        int totalStaged = 0;
        for (ItemStack requested : openRequests) {
            if (requested.isEmpty()) {
                continue;
            }

            // Counts every matching item in the neighbours, whoever put it there. Damage is
            // ignored and components must match.
            int alreadyStaged = countInInventories(
                    stagingInventories,
                    candidate -> ItemStackUtils.compareItemStacksIgnoreStackSize(requested, candidate, true, true));
            // Can go negative when more than the request already sits in the neighbours. In that
            // case the buffer loop and the AE2 loop both skip this request.
            int needed = requested.getCount() - alreadyStaged;
            int requestedCount = requested.getCount();
            needed = stageFromLocalBuffer(stagingInventories, requested, needed);
            // Worked case: 20 requested and 5 already present gives needed 15. If the buffer then
            // stages 6, needed becomes 9 and fromBuffer = 20 − 5 − 9 = 6.
            int stagedFromBuffer = requestedCount - alreadyStaged - needed;
            // AE2 is queried only when something is still missing, which also keeps the log at 0
            // otherwise.
            long available = needed > 0 ? getAvailable(requested) : 0L;
            QualeVio.LOGGER.info(
                    "AE2 Colonies vault at {} request {}: requested={}, alreadyStaged={}, fromBuffer={}, remaining={}, aeAvailable={}",
                    worldPosition,
                    requested,
                    requestedCount,
                    alreadyStaged,
                    stagedFromBuffer,
                    needed,
                    available);
            while (needed > 0 && available > 0L) {
                ItemStack toExtract = requested.copy();
                // Chunk size is the least of needed, available and max stack size. For example,
                // needed 100, available 70 and max 64 gives 64 this pass.
                toExtract.setCount((int) Math.min(Math.min(needed, available), requested.getMaxStackSize()));
                ItemStack extracted = extractFromAe(toExtract, false);
                if (extracted.isEmpty()) {
                    QualeVio.LOGGER.warn(
                            "AE2 Colonies vault at {} could not extract {} from AE2 despite aeAvailable={}",
                            worldPosition,
                            toExtract,
                            available);
                    break;
                }

                // A real insert, which may be partial; the remainder is handled by the block
                // below.
                ItemStack remainder = insertIntoInventories(stagingInventories, extracted, false);
                int staged = extracted.getCount() - remainder.getCount();
                // Anything the adjacent inventories refuse is pushed straight back into AE2; what
                // AE2 cannot take back is held in the buffer, or dropped here if that is full too.
                if (!remainder.isEmpty()) {
                    ItemStack refused = insertIntoBuffer(insertIntoAe(remainder, false), false);
                    if (!refused.isEmpty()) {
                        Block.popResource(level, worldPosition, refused);
                    }
                }
                // Zero staged ends the loop for this request only, so a full neighbour cannot spin
                // the loop; the next request type is still tried.
                if (staged <= 0) {
                    QualeVio.LOGGER.warn(
                            "AE2 Colonies vault at {} adjacent inventory rejected {}", worldPosition, extracted);
                    break;
                }

                totalStaged += staged;
                needed -= staged;
                // Availability is re-read after each pass because the extraction just changed the
                // grid's stock.
                available = needed > 0 ? getAvailable(requested) : 0L;
            }
        }
        QualeVio.LOGGER.info(
                "AE2 Colonies vault at {} scanned {} request types and staged {} items into {} adjacent inventory(s)",
                worldPosition,
                openRequests.size(),
                totalStaged,
                stagingInventories.size());
    }

    /**
     * Walks buffer slots holding the requested item and returns the count still missing. Each slot
     * is first simulated against the neighbours, so only the amount they can take leaves the
     * buffer.
     */
    private int stageFromLocalBuffer(
            List<AdjacentInventory> stagingInventories, ItemStack requested, int needed) {
        for (int slot = 0; slot < localBuffer.getSlots() && needed > 0; slot++) {
            ItemStack buffered = localBuffer.getStackInSlot(slot);
            if (buffered.isEmpty()
                    || !ItemStackUtils.compareItemStacksIgnoreStackSize(requested, buffered, true, true)) {
                continue;
            }

            ItemStack offered = buffered.copy();
            offered.setCount(Math.min(needed, buffered.getCount()));
            ItemStack simulatedRemainder = insertIntoInventories(stagingInventories, offered, true);
            int insertable = offered.getCount() - simulatedRemainder.getCount();
            if (insertable <= 0) {
                continue;
            }

            ItemStack extracted = localBuffer.extractItem(slot, insertable, false);
            ItemStack remainder = insertIntoInventories(stagingInventories, extracted, false);
            int staged = extracted.getCount() - remainder.getCount();
            if (!remainder.isEmpty()) {
                // Anything the real insert refused goes back into the buffer; any part the buffer
                // also refuses is not handled here.
                insertIntoBuffer(remainder, false);
            }
            needed -= staged;
        }
        return needed;
    }

    /**
     * Sends staged items that no open request still needs back to AE2. The keep plan gives, per
     * item type, how much to leave. Slots are walked in neighbour order, and each keeps what the
     * plan still allows while the rest is returned. Returning stops while AE2 is offline.
     */
    private void cleanupStagingInventories() {
        if (level == null || level.isClientSide || !isAeOnline()) {
            return;
        }

        List<AdjacentInventory> stagingInventories = getAdjacentInventories();
        List<OpenDeliverable> openDeliverables = getOpenMineColoniesDeliverables();
        List<ItemStack> remainingNeeded = buildStagedKeepPlan(stagingInventories, openDeliverables).keep();
        int returnedItems = 0;

        for (AdjacentInventory adjacentInventory : stagingInventories) {
            IItemHandler inventory = adjacentInventory.inventory();
            for (int slot = 0; slot < inventory.getSlots(); slot++) {
                // A simulated extract of up to 64 shows what can really be taken from the slot,
                // which can be less than what it shows.
                ItemStack staged = inventory.extractItem(slot, 64, true);
                if (staged.isEmpty()) {
                    continue;
                }

                // Consumes from the plan, so the same need is not kept twice across slots. For
                // example, with a plan of 10 cobblestone, slot A holding 6 keeps 6 and leaves the
                // plan at 4. Slot B holding 8 then keeps 4 and returns 4.
                int keep = consumeNeededCount(remainingNeeded, staged);
                int excess = staged.getCount() - keep;
                if (excess <= 0) {
                    continue;
                }

                ItemStack toMove = staged.copy();
                toMove.setCount(excess);
                // AE2 acceptance is simulated before touching the slot, so only what the grid can
                // take is removed.
                ItemStack remainder = insertIntoAe(toMove, true);
                int movable = toMove.getCount() - remainder.getCount();
                if (movable <= 0) {
                    continue;
                }

                ItemStack extracted = inventory.extractItem(slot, movable, false);
                ItemStack insertRemainder = insertIntoAe(extracted, false);
                returnedItems += extracted.getCount() - insertRemainder.getCount();
                if (!insertRemainder.isEmpty()) {
                    // What AE2 refused after the real extraction is put back into the same
                    // neighbour it came from.
                    insertIntoInventories(List.of(adjacentInventory), insertRemainder, false);
                }
            }
        }
        // Stored before the snapshot is rebuilt so the snapshot reports this pass's total.
        lastCleanupReturnedItems = returnedItems;
        updateDiagnosticSnapshot(stagingInventories, openDeliverables);
    }

    /**
     * Builds the plan from extractable amounts only, found by simulated extraction. Supplies are
     * aggregated per item and components, then handed out greedily to requests sorted by how few
     * supply types they match. Sorting is stable, so ties keep collection order. Supply stacks are
     * shrunk as they are handed out, so no unit is assigned twice.
     */
    private static StagedKeepPlan buildStagedKeepPlan(
            List<AdjacentInventory> stagingInventories, List<OpenDeliverable> openDeliverables) {
        List<ItemStack> stagedSupplies = new ArrayList<>();
        for (AdjacentInventory adjacentInventory : stagingInventories) {
            IItemHandler inventory = adjacentInventory.inventory();
            for (int slot = 0; slot < inventory.getSlots(); slot++) {
                ItemStack visible = inventory.getStackInSlot(slot);
                if (visible.isEmpty()) {
                    continue;
                }
                ItemStack extractable = inventory.extractItem(slot, visible.getCount(), true);
                if (!extractable.isEmpty()) {
                    stagedSupplies.add(extractable.copy());
                }
            }
        }
        stagedSupplies = aggregateStacks(stagedSupplies);
        // Counted before allocation because the loop below shrinks these same stacks.
        int stagedItemCount = countItems(stagedSupplies);

        // Requests with the fewest matching stack types are served first so broad requests don't starve narrow ones.
        List<DeliverableRequirement> requirements = new ArrayList<>();
        for (OpenDeliverable openDeliverable : openDeliverables) {
            IDeliverable deliverable = openDeliverable.deliverable();
            requirements.add(new DeliverableRequirement(
                    openDeliverable,
                    deliverable.getCount(),
                    countMatchingStackTypes(stagedSupplies, deliverable)));
        }
        // For example, a request matching only oak logs (1 type) is served before one matching oak
        // or spruce logs (2 types), so the broad request cannot take the only oak logs.
        requirements.sort(Comparator.comparingInt(DeliverableRequirement::matchingStackTypes));

        List<ItemStack> keep = new ArrayList<>();
        List<RetainedAllocation> retainedItems = new ArrayList<>();
        for (DeliverableRequirement requirement : requirements) {
            int remaining = requirement.count();
            for (ItemStack supply : stagedSupplies) {
                if (remaining <= 0) {
                    break;
                }
                if (supply.isEmpty() || !requirement.openDeliverable().deliverable().matches(supply)) {
                    continue;
                }

                int allocated = Math.min(remaining, supply.getCount());
                ItemStack allocation = supply.copy();
                allocation.setCount(allocated);
                keep.add(allocation);
                // Each allocation carries the request's state for the diagnostic list.
                retainedItems.add(new RetainedAllocation(allocation, requirement.openDeliverable().state()));
                supply.shrink(allocated);
                remaining -= allocated;
            }
        }
        // The keep list is aggregated so cleanup finds one remaining need per item type.
        return new StagedKeepPlan(aggregateStacks(keep), aggregateRetainedItems(retainedItems), stagedItemCount);
    }

    /**
     * Merges allocations with the same item, the same components and the same request state, then
     * reduces each to its registry id and count. The same item with two states gives two entries,
     * and the same id can appear more than once when components differ.
     */
    private static List<RetainedItemStatus> aggregateRetainedItems(List<RetainedAllocation> retainedItems) {
        List<RetainedAllocation> aggregated = new ArrayList<>();
        for (RetainedAllocation retained : retainedItems) {
            RetainedAllocation existing = null;
            for (RetainedAllocation candidate : aggregated) {
                if (candidate.state() == retained.state()
                        && ItemStackUtils.compareItemStacksIgnoreStackSize(
                                candidate.stack(), retained.stack(), true, true)) {
                    existing = candidate;
                    break;
                }
            }
            if (existing == null) {
                aggregated.add(new RetainedAllocation(retained.stack().copy(), retained.state()));
            } else {
                existing.stack().grow(retained.stack().getCount());
            }
        }

        List<RetainedItemStatus> statuses = new ArrayList<>(aggregated.size());
        for (RetainedAllocation retained : aggregated) {
            statuses.add(new RetainedItemStatus(
                    BuiltInRegistries.ITEM.getKey(retained.stack().getItem()).toString(),
                    retained.stack().getCount(),
                    retained.state()));
        }
        return statuses;
    }

    /**
     * Plain int sum of stack sizes; empty stacks add zero.
     */
    private static int countItems(List<ItemStack> stacks) {
        int count = 0;
        for (ItemStack stack : stacks) {
            count += stack.getCount();
        }
        return count;
    }

    /**
     * Counts matching entries; on aggregated supplies, each entry is one item-and-components type.
     */
    private static int countMatchingStackTypes(List<ItemStack> stacks, IDeliverable deliverable) {
        int matches = 0;
        for (ItemStack stack : stacks) {
            if (!stack.isEmpty() && deliverable.matches(stack)) {
                matches++;
            }
        }
        return matches;
    }

    /**
     * Skips empty stacks and copies each first occurrence, so the caller's stacks are not grown.
     * Output keeps the order of first appearance.
     */
    private static List<ItemStack> aggregateStacks(List<ItemStack> stacks) {
        List<ItemStack> aggregated = new ArrayList<>();
        for (ItemStack stack : stacks) {
            if (stack.isEmpty()) {
                continue;
            }
            ItemStack existing = findMatchingStack(aggregated, stack);
            if (existing == null) {
                aggregated.add(stack.copy());
            } else {
                existing.grow(stack.getCount());
            }
        }
        return aggregated;
    }

    @Nullable
    private static ItemStack findMatchingStack(List<ItemStack> stacks, ItemStack target) {
        for (ItemStack stack : stacks) {
            if (!stack.isEmpty()
                    && ItemStackUtils.compareItemStacksIgnoreStackSize(stack, target, true, true)) {
                return stack;
            }
        }
        return null;
    }

    /**
     * Returns how many of the staged stack to keep and deducts that from the matching plan entry.
     * No entry, or an exhausted one, means keep none.
     */
    private static int consumeNeededCount(List<ItemStack> remainingNeeded, ItemStack staged) {
        ItemStack needed = findMatchingStack(remainingNeeded, staged);
        if (needed == null || needed.getCount() <= 0) {
            return 0;
        }

        int keep = Math.min(needed.getCount(), staged.getCount());
        needed.shrink(keep);
        return keep;
    }

    /**
     * One stack per deliverable; deliverables with nothing available in the buffer or AE2 add no
     * entry.
     */
    private List<ItemStack> getOpenMineColoniesRequests(List<OpenDeliverable> openDeliverables) {
        List<ItemStack> requests = new ArrayList<>();

        for (OpenDeliverable openDeliverable : openDeliverables) {
            addDeliverableRequests(requests, openDeliverable.deliverable());
        }

        return requests;
    }

    /**
     * Collects the open request tokens of every building in the colony and passes them to the
     * scanner. Each returned request is cast to IDeliverable, so any other requestable type would
     * throw ClassCastException. With no colony, the list is empty.
     */
    private List<OpenDeliverable> getOpenMineColoniesDeliverables() {
        List<OpenDeliverable> deliverables = new ArrayList<>();
        if (level == null || level.isClientSide) {
            return deliverables;
        }

        IColony colony = IColonyManager.getInstance().getColonyByPosFromWorld(level, worldPosition);
        if (colony == null) {
            return deliverables;
        }

        IRequestManager requestManager = colony.getRequestManager();
        List<IToken<?>> roots = new ArrayList<>();
        for (IBuilding building : colony.getServerBuildingManager().getBuildings().values()) {
            for (Collection<IToken<?>> tokens : building.getOpenRequestsByRequestableType().values()) {
                roots.addAll(tokens);
            }
        }

        for (IRequest<?> request : MineColoniesRequestScanner.collectOpenDeliverables(requestManager, roots)) {
            deliverables.add(new OpenDeliverable((IDeliverable) request.getRequest(), request.getState()));
        }

        return deliverables;
    }

    /**
     * Used on load, outside the staging and cleanup cycles, to give the snapshot a starting value.
     */
    private void refreshDiagnosticSnapshot() {
        if (level == null || level.isClientSide) {
            return;
        }
        List<AdjacentInventory> stagingInventories = getAdjacentInventories();
        updateDiagnosticSnapshot(stagingInventories, getOpenMineColoniesDeliverables());
    }

    /**
     * The scheduled return count is staged minus retained, floored at zero. When the detail list
     * is longer than 8 it is cut to 8, while retainedTypeCount keeps the full size; for example,
     * 12 types give a list of 8 and a count of 12.
     */
    private void updateDiagnosticSnapshot(
            List<AdjacentInventory> stagingInventories, List<OpenDeliverable> openDeliverables) {
        StagedKeepPlan keepPlan = buildStagedKeepPlan(stagingInventories, openDeliverables);
        int retainedItems = countItems(keepPlan.keep());
        List<RetainedItemStatus> retainedDetails = keepPlan.retainedItems();
        int retainedTypeCount = retainedDetails.size();
        if (retainedDetails.size() > MAX_DIAGNOSTIC_ITEM_TYPES) {
            retainedDetails = new ArrayList<>(retainedDetails.subList(0, MAX_DIAGNOSTIC_ITEM_TYPES));
        }
        diagnosticSnapshot = new VaultDiagnosticSnapshot(
                stagingInventories.size(),
                keepPlan.stagedItemCount(),
                openDeliverables.size(),
                retainedItems,
                Math.max(0, keepPlan.stagedItemCount() - retainedItems),
                lastCleanupReturnedItems,
                retainedTypeCount,
                retainedDetails);
    }

    /**
     * Prefers the deliverable's own result when it matches and is in the buffer or AE2. Otherwise
     * it takes the first matching stack found in the buffer and then in the grid cache. The pick
     * is copied before its count is set, because it can be a live buffer stack.
     */
    private void addDeliverableRequests(List<ItemStack> requests, IDeliverable deliverable) {
        ItemStack matchingStack = deliverable.getResult();
        if (!isAvailableMatch(deliverable, matchingStack)) {
            matchingStack = findAvailableMatch(deliverable);
        }
        if (matchingStack == null || matchingStack.isEmpty()) {
            return;
        }

        ItemStack copy = matchingStack.copy();
        copy.setCount(deliverable.getCount());
        requests.add(copy);
    }

    /**
     * Buffer presence is checked before AE2, so a buffered match counts even while the grid is
     * offline.
     */
    private boolean isAvailableMatch(IDeliverable deliverable, @Nullable ItemStack stack) {
        if (stack == null || stack.isEmpty() || !deliverable.matches(stack)) {
            return false;
        }
        for (int slot = 0; slot < localBuffer.getSlots(); slot++) {
            ItemStack buffered = localBuffer.getStackInSlot(slot);
            if (!buffered.isEmpty()
                    && ItemStackUtils.compareItemStacksIgnoreStackSize(stack, buffered, true, true)) {
                return true;
            }
        }
        return getAvailable(stack) > 0L;
    }

    /**
     * Can return the live buffer stack; the caller copies it. Grid entries with zero amount or
     * non-item keys are skipped, and the first match in the cache's iteration order wins.
     */
    private ItemStack findAvailableMatch(IDeliverable deliverable) {
        for (int slot = 0; slot < localBuffer.getSlots(); slot++) {
            ItemStack stack = localBuffer.getStackInSlot(slot);
            if (!stack.isEmpty() && deliverable.matches(stack)) {
                return stack;
            }
        }
        if (!isAeOnline()) {
            return ItemStack.EMPTY;
        }

        for (Object2LongMap.Entry<AEKey> entry :
                mainNode.getGrid().getStorageService().getCachedInventory()) {
            AEKey key = entry.getKey();
            if (!AEItemKey.is(key) || entry.getLongValue() <= 0L) {
                continue;
            }

            ItemStack stack = ((AEItemKey) key).toStack(1);
            if (!stack.isEmpty() && deliverable.matches(stack)) {
                return stack;
            }
        }

        return ItemStack.EMPTY;
    }

    /**
     * Checks all six neighbours in Direction.values() order. It asks first for the handler on the
     * side facing the vault, then for the sideless handler. Neighbours without a block entity or
     * handler are skipped.
     */
    private List<AdjacentInventory> getAdjacentInventories() {
        List<AdjacentInventory> inventories = new ArrayList<>();
        if (level == null) {
            return inventories;
        }

        for (Direction direction : Direction.values()) {
            BlockPos pos = worldPosition.relative(direction);
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity == null || blockEntity == this) {
                continue;
            }

            IItemHandler inventory = level.getCapability(
                    Capabilities.ItemHandler.BLOCK,
                    pos,
                    blockEntity.getBlockState(),
                    blockEntity,
                    direction.getOpposite());
            if (inventory == null) {
                inventory = level.getCapability(
                        Capabilities.ItemHandler.BLOCK,
                        pos,
                        blockEntity.getBlockState(),
                        blockEntity,
                        null);
            }

            if (inventory != null) {
                inventories.add(new AdjacentInventory(pos, inventory));
            }
        }

        return inventories;
    }

    /**
     * Sums the visible counts of matching stacks across every slot of every given inventory.
     */
    private static int countInInventories(
            List<AdjacentInventory> inventories, Predicate<ItemStack> predicate) {
        int count = 0;
        for (AdjacentInventory adjacentInventory : inventories) {
            IItemHandler inventory = adjacentInventory.inventory();
            for (int slot = 0; slot < inventory.getSlots(); slot++) {
                ItemStack stack = inventory.getStackInSlot(slot);
                if (!stack.isEmpty() && predicate.test(stack)) {
                    count += stack.getCount();
                }
            }
        }
        return count;
    }

    /**
     * Works on a copy, so the caller's stack is unchanged, and returns what could not be placed.
     * The simulate flag is passed to every slot insert.
     */
    private static ItemStack insertIntoInventories(
            List<AdjacentInventory> inventories, ItemStack stack, boolean simulate) {
        ItemStack remainder = stack.copy();
        // Top up partially filled slots first, then fall back to empty slots.
        for (AdjacentInventory adjacentInventory : inventories) {
            IItemHandler inventory = adjacentInventory.inventory();
            for (int slot = 0; slot < inventory.getSlots() && !remainder.isEmpty(); slot++) {
                if (!inventory.getStackInSlot(slot).isEmpty()) {
                    remainder = inventory.insertItem(slot, remainder, simulate);
                }
            }
        }
        for (AdjacentInventory adjacentInventory : inventories) {
            IItemHandler inventory = adjacentInventory.inventory();
            for (int slot = 0; slot < inventory.getSlots() && !remainder.isEmpty(); slot++) {
                if (inventory.getStackInSlot(slot).isEmpty()) {
                    remainder = inventory.insertItem(slot, remainder, simulate);
                }
            }
        }
        return remainder;
    }

    private record AdjacentInventory(BlockPos pos, IItemHandler inventory) {
    }

    /**
     * Pairs a request's deliverable with the state it had when collected.
     */
    private record OpenDeliverable(IDeliverable deliverable, RequestState state) {
    }

    /**
     * count comes from the deliverable; matchingStackTypes is the sort key that decides who is
     * served first.
     */
    private record DeliverableRequirement(
            OpenDeliverable openDeliverable, int count, int matchingStackTypes) {
    }

    /**
     * The stack is mutable and is grown while allocations are merged.
     */
    private record RetainedAllocation(ItemStack stack, RequestState state) {
    }

    /**
     * keep drives cleanup; retainedItems feeds diagnostics; stagedItemCount is the extractable
     * total before allocation.
     */
    private record StagedKeepPlan(
            List<ItemStack> keep, List<RetainedItemStatus> retainedItems, int stagedItemCount) {
    }

    /**
     * itemId is the item's registry key as a string; components are not part of it.
     */
    public record RetainedItemStatus(String itemId, int count, RequestState state) {
    }

    public record VaultDiagnosticSnapshot(
            int adjacentInventoryCount,
            int stagedItemCount,
            int activeRequestCount,
            int retainedItemCount,
            int scheduledReturnItemCount,
            int lastCleanupReturnedItemCount,
            int retainedTypeCount,
            List<RetainedItemStatus> retainedItems) {
        /**
         * Starting value until onLoad or the first cycle builds a real snapshot.
         */
        private static final VaultDiagnosticSnapshot EMPTY =
                new VaultDiagnosticSnapshot(0, 0, 0, 0, 0, 0, 0, List.of());

        public VaultDiagnosticSnapshot {
            // Copies the list so the snapshot does not share the caller's list; List.copyOf also
            // rejects null elements.
            retainedItems = List.copyOf(retainedItems);
        }
    }

    /**
     * Spills a copy of each buffered stack at the vault, then clears the slot. Each clear fires
     * onContentsChanged, which marks the entity dirty and sends a block update.
     */
    public void dropBufferContents() {
        if (level == null || level.isClientSide) {
            return;
        }

        for (int slot = 0; slot < localBuffer.getSlots(); slot++) {
            ItemStack stack = localBuffer.getStackInSlot(slot);
            if (!stack.isEmpty()) {
                Block.popResource(level, worldPosition, stack.copy());
                localBuffer.setStackInSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    /**
     * Pushes each buffer slot into AE2 in turn and stores the remainder back. While offline it
     * returns at once and the buffer is kept.
     */
    private void flushBufferToAe() {
        if (level == null || level.isClientSide || !isAeOnline()) {
            return;
        }

        for (int slot = 0; slot < localBuffer.getSlots(); slot++) {
            ItemStack buffered = localBuffer.getStackInSlot(slot);
            if (buffered.isEmpty()) {
                continue;
            }

            ItemStack remainder = insertIntoAe(buffered, false);
            // insertIntoAe returns a new stack, so an equal result means AE2 took nothing;
            // skipping the write avoids a needless block update.
            if (!ItemStack.matches(buffered, remainder)) {
                localBuffer.setStackInSlot(slot, remainder);
            }
        }
    }

    /**
     * Fills buffer slots in order and returns what did not fit; the simulate flag passes through
     * to each slot.
     */
    private ItemStack insertIntoBuffer(ItemStack stack, boolean simulate) {
        ItemStack remainder = stack.copy();
        for (int slot = 0; slot < localBuffer.getSlots() && !remainder.isEmpty(); slot++) {
            remainder = localBuffer.insertItem(slot, remainder, simulate);
        }
        return remainder;
    }

    /**
     * Slot numbers are honoured for reads and extraction but ignored on insert.
     */
    private final class VaultItemHandler implements IItemHandler {
        @Override
        public int getSlots() {
            return BUFFER_SLOTS;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            if (slot < 0 || slot >= BUFFER_SLOTS) {
                return ItemStack.EMPTY;
            }
            return localBuffer.getStackInSlot(slot).copy();
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            if (stack.isEmpty()) {
                return ItemStack.EMPTY;
            }

            ItemStack remainder = insertIntoAe(stack, simulate);
            if (remainder.isEmpty()) {
                return ItemStack.EMPTY;
            }
            return insertIntoBuffer(remainder, simulate);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            if (slot < 0 || slot >= BUFFER_SLOTS || amount <= 0) {
                return ItemStack.EMPTY;
            }
            return localBuffer.extractItem(slot, amount, simulate);
        }

        @Override
        public int getSlotLimit(int slot) {
            // Reports 64 for every slot, including out-of-range ones.
            return 64;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Any non-empty stack is valid for an in-range slot; whether it fits is left to
            // insertItem.
            return slot >= 0 && slot < BUFFER_SLOTS && !stack.isEmpty();
        }
    }
}
