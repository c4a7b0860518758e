// Stand-in for AE2's IGridNodeListener: how a grid tells a node's owner about changes.
package appeng.api.networking;

public interface IGridNodeListener<T> {
    void onSaveChanges(T nodeOwner, IGridNode node);

    void onStateChanged(T nodeOwner, IGridNode node, State state);

    void onGridChanged(T nodeOwner, IGridNode node);

    void onInWorldConnectionChanged(T nodeOwner, IGridNode node);

    enum State {
        POWER, CHANNEL, GRID_BOOT
    }
}
