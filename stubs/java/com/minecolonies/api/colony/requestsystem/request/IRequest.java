// Stand-in for MineColonies' IRequest: a request's state, child requests and what it asks for.
package com.minecolonies.api.colony.requestsystem.request;

import com.minecolonies.api.colony.requestsystem.token.IToken;

import java.util.Collection;

public interface IRequest<R> {
    IToken<?> getId();

    RequestState getState();

    Collection<IToken<?>> getChildren();

    R getRequest();
}
