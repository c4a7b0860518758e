// Stand-in for MineColonies' IToken: the id of a request.
package com.minecolonies.api.colony.requestsystem.token;

public interface IToken<T> {
    T getIdentifier();
}
