// Stand-in for AE2's AEKey: what kind of thing a stored amount is.
package appeng.api.stacks;

public interface AEKey {
}
