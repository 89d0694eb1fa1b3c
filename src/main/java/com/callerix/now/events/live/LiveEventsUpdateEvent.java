package com.callerix.now.events.live;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.callerix.now.api.nflnow.model.live.LiveEvent;

import java.util.ArrayList;

/**
 * Class that is used as message item for updating Live Events List
 */
public class LiveEventsUpdateEvent {
    private final ArrayList<LiveEvent> mLiveEventsArrayList;

    public LiveEventsUpdateEvent(@NonNull ArrayList<LiveEvent> liveEventsArrayList) {
        mLiveEventsArrayList = liveEventsArrayList;
    }

    /**
     * Returns the constructor's list itself, not a copy, so changes made by one subscriber are
     * seen by all.
     */
    public @Nullable ArrayList<LiveEvent> getLiveEvents() {
        return mLiveEventsArrayList;
    }
}
