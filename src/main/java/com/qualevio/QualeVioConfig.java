/*
 * Builds the mod's config spec with one integer setting, the number of ticks between each vault's
 * pulls from connected inventories into AE2, kept between fixed bounds.
 */
package com.qualevio;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class QualeVioConfig {
    private static final int DEFAULT_CONNECTED_INVENTORY_PULL_INTERVAL_TICKS = 3600;
    private static final int MIN_CONNECTED_INVENTORY_PULL_INTERVAL_TICKS = 1;
    /**
     * The upper bound of 72,000 ticks is one hour at 20 ticks per second, and the default of 3600
     * is three minutes.
     */
    private static final int MAX_CONNECTED_INVENTORY_PULL_INTERVAL_TICKS = 72_000;

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.IntValue CONNECTED_INVENTORY_PULL_INTERVAL_TICKS = BUILDER
            .comment(
                    "How often each Colony ME Vault pulls items from connected inventories into AE2, in game ticks.",
                    "20 ticks = once per second. Higher values reduce vault/warehouse inventory scanning."
            )
            .defineInRange(
                    "vault.connectedInventoryPullIntervalTicks",
                    DEFAULT_CONNECTED_INVENTORY_PULL_INTERVAL_TICKS,
                    MIN_CONNECTED_INVENTORY_PULL_INTERVAL_TICKS,
                    MAX_CONNECTED_INVENTORY_PULL_INTERVAL_TICKS
            );

    /**
     * Static fields initialize in order, so build() runs after the define call above; a value
     * defined after this line would not be part of SPEC.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    private QualeVioConfig() {
    }
}
