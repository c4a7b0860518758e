/*
 * Walks MineColonies request trees breadth-first from a set of root tokens and collects the open
 * requests whose payload is a deliverable. The class is a static utility with no shared state, and
 * each call builds its own queue and visited set.
 */
package com.qualevio.compat;

import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.requestable.IDeliverable;
import com.minecolonies.api.colony.requestsystem.token.IToken;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class MineColoniesRequestScanner {
    private MineColoniesRequestScanner() {
    }

    public static List<IRequest<?>> collectOpenDeliverables(IRequestManager manager, Collection<IToken<?>> roots) {
        List<IRequest<?>> deliverables = new ArrayList<>();
        ArrayDeque<IToken<?>> pending = new ArrayDeque<>(roots);
        Set<IToken<?>> visited = new HashSet<>();

        while (!pending.isEmpty()) {
            IToken<?> token = pending.removeFirst();
            // Each token is handled once, so a repeated root or a child with two parents is
            // examined a single time and a cycle cannot loop forever.
            if (!visited.add(token)) {
                continue;
            }

            IRequest<?> request;
            // A token the manager rejects with IllegalArgumentException is dropped, and the walk
            // goes on with the remaining tokens.
            try {
                request = manager.getRequestForToken(token);
            } catch (IllegalArgumentException ignored) {
                continue;
            }

            // A finished request is pruned together with its whole subtree, because its children
            // are never queued.
            if (request == null || isFinished(request.getState())) {
                continue;
            }

            pending.addAll(request.getChildren());

            // Children are queued before this check, so a parent that is not itself a deliverable
            // still leads the walk to deliverable children.
            if (isAwaitingResolution(request.getState()) && request.getRequest() instanceof IDeliverable) {
                deliverables.add(request);
            }
        }

        return deliverables;
    }

    private static boolean isAwaitingResolution(RequestState state) {
        return state == RequestState.CREATED
                || state == RequestState.REPORTED
                || state == RequestState.ASSIGNING
                || state == RequestState.ASSIGNED
                || state == RequestState.IN_PROGRESS;
    }

    /**
     * Any state not listed here counts as unfinished, so the walk still searches that request's
     * children.
     */
    private static boolean isFinished(RequestState state) {
        return switch (state) {
            case COMPLETED, OVERRULED, CANCELLED, RECEIVED, FINALIZING, FAILED -> true;
            default -> false;
        };
    }
}
