// Stand-in for MineColonies' request manager: creates requests and finds them by token.
package com.minecolonies.core.colony.requestsystem;

import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.request.*;
import com.minecolonies.api.colony.requestsystem.token.IToken;

import java.util.*;

public final class StandardRequestManager implements IRequestManager {
    private final Map<IToken<?>, StandardRequest<?>> requests = new HashMap<>();

    /**
     * Takes no requester and hands back the request itself; MineColonies' createRequest takes a
     * requester and returns only the new token.
     */
    public <R> StandardRequest<R> createRequest(R requestable) {
        StandardRequest<R> request = new StandardRequest<>(new StandardToken(UUID.randomUUID()), requestable);
        requests.put(request.getId(), request);
        return request;
    }

    @Override
    public StandardRequest<?> getRequestForToken(IToken<?> token) {
        StandardRequest<?> request = requests.get(token);
        if (request == null) {
            throw new IllegalArgumentException("The given token is not registered: " + token);
        }
        return request;
    }

    public record StandardToken(UUID getIdentifier) implements IToken<UUID> {
    }

    /** A requestable with a state and child requests. */
    public static final class StandardRequest<R> implements IRequest<R> {
        private final IToken<?> id;
        private final R requestable;
        private final List<IToken<?>> children = new ArrayList<>();
        private RequestState state = RequestState.CREATED;

        StandardRequest(IToken<?> id, R requestable) {
            this.id = id;
            this.requestable = requestable;
        }

        @Override
        public IToken<?> getId() {
            return id;
        }

        @Override
        public RequestState getState() {
            return state;
        }

        /**
         * Only calls here change the state; no resolver moves a request along.
         */
        public void setState(RequestState state) {
            this.state = state;
        }

        @Override
        public Collection<IToken<?>> getChildren() {
            return List.copyOf(children);
        }

        public void addChild(IToken<?> child) {
            children.add(child);
        }

        @Override
        public R getRequest() {
            return requestable;
        }
    }
}
