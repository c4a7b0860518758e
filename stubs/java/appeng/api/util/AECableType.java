// Stand-in for AE2's AECableType: how a cable joins a host.
package appeng.api.util;

public enum AECableType {
    NONE, GLASS
}
