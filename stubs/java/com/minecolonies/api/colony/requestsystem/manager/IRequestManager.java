// Stand-in for MineColonies' IRequestManager: requests by token.
package com.minecolonies.api.colony.requestsystem.manager;

import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.token.IToken;

public interface IRequestManager {
    /** Throws IllegalArgumentException for a token this manager does not know. */
    IRequest<?> getRequestForToken(IToken<?> token);
}
