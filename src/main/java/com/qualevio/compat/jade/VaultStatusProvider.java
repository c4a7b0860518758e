/*
 * Builds the Jade tooltip for the Colony ME Vault. On the server, appendServerData copies the
 * vault's network state, buffer size, timers and diagnostic snapshot into one compound tag. On the
 * client, appendTooltip reads that tag back into translated tooltip lines. The two halves share
 * only the tag layout, so every key written on one side must match the key read on the other, and
 * a missing int key reads as zero. The list of retained items appears only when details are shown.
 */
package com.qualevio.compat.jade;

import com.qualevio.block.entity.ColonyMEVaultBlockEntity;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

public final class VaultStatusProvider implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
    public static final VaultStatusProvider INSTANCE = new VaultStatusProvider();
    /**
     * All status values sit under this one key, and appendTooltip checks for it to decide whether
     * the block sent any vault data.
     */
    private static final String DATA_KEY = "qualevio_vault_status";
    private static final String RETAINED_ITEMS_TAG = "retained_item_list";

    private VaultStatusProvider() {
    }

    @Override
    public void appendServerData(CompoundTag data, BlockAccessor accessor) {
        // Any other block entity adds nothing, which leaves DATA_KEY absent for the client check.
        if (!(accessor.getBlockEntity() instanceof ColonyMEVaultBlockEntity vault)) {
            return;
        }

        CompoundTag status = new CompoundTag();
        // 1 = online, 2 = node present but offline, 0 = no node
        status.putInt("network_state", vault.isAeOnline() ? 1 : vault.hasAeNode() ? 2 : 0);
        status.putLong("buffer_items", vault.getBufferItemCount());
        // Both timers are tick counts, and the client turns them into time text through
        // formatTicks.
        status.putInt("export_ticks", vault.getTicksUntilStagingExport());
        status.putInt("cleanup_ticks", vault.getTicksUntilStagingCleanup());

        ColonyMEVaultBlockEntity.VaultDiagnosticSnapshot diagnostics = vault.getDiagnosticSnapshot();
        status.putInt("inventory_count", diagnostics.adjacentInventoryCount());
        status.putInt("staged_items", diagnostics.stagedItemCount());
        status.putInt("active_requests", diagnostics.activeRequestCount());
        status.putInt("retained_items", diagnostics.retainedItemCount());
        status.putInt("scheduled_return_items", diagnostics.scheduledReturnItemCount());
        status.putInt("last_returned_items", diagnostics.lastCleanupReturnedItemCount());
        // The type count is sent apart from the list so the client can compare it with the list
        // length and report how many types were left out.
        status.putInt("retained_type_count", diagnostics.retainedTypeCount());

        ListTag retainedItems = new ListTag();
        for (ColonyMEVaultBlockEntity.RetainedItemStatus item : diagnostics.retainedItems()) {
            CompoundTag entry = new CompoundTag();
            entry.putString("item_id", item.itemId());
            entry.putInt("count", item.count());
            // The lower-case state name becomes the suffix of the translation key
            // "jade.qualevio.request_state.<state>" in appendTooltip. Renaming an enum constant
            // changes that key.
            entry.putString("request_state", item.state().name().toLowerCase(Locale.ROOT));
            retainedItems.add(entry);
        }
        status.put(RETAINED_ITEMS_TAG, retainedItems);

        data.put(DATA_KEY, status);
    }

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        CompoundTag data = accessor.getServerData();
        // No tooltip lines are added when the server sent no vault status, for example for
        // another block entity.
        if (!data.contains(DATA_KEY, Tag.TAG_COMPOUND)) {
            return;
        }

        CompoundTag status = data.getCompound(DATA_KEY);
        // Any value other than 1 or 2, including 0 and a missing key, is shown as a missing node.
        Component networkState = switch (status.getInt("network_state")) {
            case 1 -> Component.translatable("jade.qualevio.network.online").withStyle(ChatFormatting.GREEN);
            case 2 -> Component.translatable("jade.qualevio.network.offline").withStyle(ChatFormatting.RED);
            default -> Component.translatable("jade.qualevio.network.missing").withStyle(ChatFormatting.RED);
        };
        tooltip.add(Component.translatable("jade.qualevio.network", networkState).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable(
                "jade.qualevio.local_buffer",
                status.getLong("buffer_items")
        ).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable(
                "jade.qualevio.staging",
                status.getInt("staged_items"),
                status.getInt("inventory_count")
        ).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable(
                "jade.qualevio.request_plan",
                status.getInt("active_requests"),
                status.getInt("retained_items"),
                status.getInt("scheduled_return_items")
        ).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable(
                "jade.qualevio.next_cycles",
                formatTicks(status.getInt("export_ticks")),
                formatTicks(status.getInt("cleanup_ticks"))
        ).withStyle(ChatFormatting.DARK_GRAY));

        int lastReturned = status.getInt("last_returned_items");
        // The last-cleanup line appears only when the previous cleanup returned at least one item.
        if (lastReturned > 0) {
            tooltip.add(Component.translatable("jade.qualevio.last_cleanup", lastReturned)
                    .withStyle(ChatFormatting.DARK_GRAY));
        }

        int retainedTypes = status.getInt("retained_type_count");
        // With no retained types the tooltip ends here, without the details hint or the list.
        if (retainedTypes <= 0) {
            return;
        }

        // When details are not shown, a single hint line takes the place of the list.
        if (!accessor.showDetails()) {
            tooltip.add(Component.translatable("jade.qualevio.show_details").withStyle(ChatFormatting.DARK_GRAY));
            return;
        }

        tooltip.add(Component.translatable("jade.qualevio.retained_header").withStyle(ChatFormatting.GOLD));
        // Entries are read in the order the server wrote them, and a missing list has size zero,
        // so no item lines are added.
        ListTag retainedItems = status.getList(RETAINED_ITEMS_TAG, Tag.TAG_COMPOUND);
        for (int i = 0; i < retainedItems.size(); i++) {
            CompoundTag item = retainedItems.getCompound(i);
            Component itemName = getItemName(item.getString("item_id"));
            // The stored state string is appended unchanged, so a state x becomes the key
            // jade.qualevio.request_state.x.
            Component requestState = Component.translatable("jade.qualevio.request_state." + item.getString("request_state"));
            tooltip.add(Component.translatable("jade.qualevio.retained_item", item.getInt("count"), itemName, requestState)
                    .withStyle(ChatFormatting.YELLOW));
        }
        // For example, 7 retained types with 5 entries sent adds a line reporting 2 more.
        int omitted = retainedTypes - retainedItems.size();
        if (omitted > 0) {
            tooltip.add(Component.translatable("jade.qualevio.more_retained_types", omitted)
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    private static Component getItemName(String itemIdString) {
        // tryParse gives null for a malformed id, and that case or an id absent from the item
        // registry falls back to showing the raw id text.
        ResourceLocation itemId = ResourceLocation.tryParse(itemIdString);
        if (itemId != null && BuiltInRegistries.ITEM.containsKey(itemId)) {
            return new ItemStack(BuiltInRegistries.ITEM.get(itemId)).getHoverName();
        }
        return Component.literal(itemIdString);
    }

    private static Component formatTicks(int ticks) {
        // Ticks are rounded up to whole seconds, so a partial second never shows as now: 1 tick
        // gives 1 second, 20 gives 1 and 21 gives 2, while zero or negative ticks give 0.
        int seconds = Math.max(0, (ticks + 19) / 20);
        if (seconds == 0) {
            return Component.translatable("jade.qualevio.time.now");
        }
        if (seconds < 60) {
            return Component.translatable("jade.qualevio.time.seconds", seconds);
        }
        // For example, 3600 ticks is 180 seconds and shows as 3 minutes 0 seconds, and 1250 ticks
        // is 63 seconds and shows as 1 minute 3 seconds.
        return Component.translatable("jade.qualevio.time.minutes_seconds", seconds / 60, seconds % 60);
    }

    @Override
    public ResourceLocation getUid() {
        // This is the uid the plugin holds, which lets Jade pair this provider's server data with
        // its client tooltip.
        return QualeVioJadePlugin.VAULT_STATUS;
    }
}
