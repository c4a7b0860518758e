// Stand-in for AE2's StorageHelper: storage operations that need a powered grid.
package appeng.api.storage;

import appeng.api.config.Actionable;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;

/**
 * Here any powered grid moves the full amount and no energy is drawn, unlike AE2, which charges
 * grid energy for the amount moved.
 */
public final class StorageHelper {
    public static long poweredInsert(IEnergyService energy, MEStorage inventory, AEKey what, long amount,
            IActionSource source, Actionable mode) {
        return energy.isNetworkPowered() ? inventory.insert(what, amount, mode, source) : 0L;
    }

    public static long poweredExtraction(IEnergyService energy, MEStorage inventory, AEKey what, long amount,
            IActionSource source, Actionable mode) {
        return energy.isNetworkPowered() ? inventory.extract(what, amount, mode, source) : 0L;
    }
}
