// Stand-in for AE2's IGridNode: a node joined to other nodes and to a grid.
package appeng.api.networking;

import java.util.Collection;

public interface IGridNode {
    Collection<IGridNode> getConnections();

    IGrid getGrid();
}
