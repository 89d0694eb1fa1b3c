package com.callerix.now.events.live;

import android.support.annotation.NonNull;

import com.callerix.now.api.nflnow.model.live.LiveEventsCounter;

/**
 * Class that is used as message item for receiving live events counter changes.
 */
public class LiveEventsCounterUpdateEvent {

    private final LiveEventsCounter mLiveEventsCounter;

    public LiveEventsCounterUpdateEvent(@NonNull LiveEventsCounter liveEventsCounter) {
        mLiveEventsCounter = liveEventsCounter;
    }

    /**
     * Reads from the wrapped counter on every call, so later changes to that object show through.
     */
    public int getLiveEventsCount() {
        return mLiveEventsCounter.getLiveEventsCount();
    }
}
