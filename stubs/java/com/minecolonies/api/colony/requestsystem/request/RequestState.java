// Stand-in for MineColonies' RequestState: where a request is in its life.
package com.minecolonies.api.colony.requestsystem.request;

public enum RequestState {
    CREATED, REPORTED, ASSIGNING, ASSIGNED, IN_PROGRESS, RESOLVED, FOLLOWUP_IN_PROGRESS,
    COMPLETED, FINALIZING, OVERRULED, CANCELLED, RECEIVED, FAILED
}
