// Stand-in for AE2's GridFlags: what a node needs from its grid.
package appeng.api.networking;

public enum GridFlags {
    REQUIRE_CHANNEL, CANNOT_CARRY
}
