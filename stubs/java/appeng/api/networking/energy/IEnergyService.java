// Stand-in for AE2's IEnergyService: whether the grid has power.
package appeng.api.networking.energy;

public interface IEnergyService {
    boolean isNetworkPowered();
}
