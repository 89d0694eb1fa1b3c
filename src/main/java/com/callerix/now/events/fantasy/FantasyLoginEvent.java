package com.callerix.now.events.fantasy;

import android.support.annotation.Nullable;

import com.callerix.now.common.CommBus;
import com.callerix.now.sync.identity.Me;

/**
 * An event that gets posted on to the communication bus when the user logs in with a Fantasy
 * account.
 */
public class FantasyLoginEvent {

    private boolean mIsFantasyUser;

    public static FantasyLoginEvent getLatestFantasyLoginEvent() {
        // State lives in the bus, not here: this returns the last sticky instance posted on
        // CommBus.
        return CommBus.getInstance().getStickyEvent(FantasyLoginEvent.class);
    }

    public FantasyLoginEvent(boolean isFantasyUser) {
        mIsFantasyUser = isFantasyUser;
    }

    public boolean isFantasyUser() {
        return mIsFantasyUser;
    }

    /**
     * The id and token are read from Me at call time, not when the event was made. Both are null
     * whenever Me.getMe() returns null.
     */
    public @Nullable String getFantasyUserId() {
        Me me = Me.getMe();
        return me != null ? me.getFantasyUserId() : null;
    }

    public @Nullable String getFantasyAuthToken() {
        Me me = Me.getMe();
        return me != null ? me.getFantasyToken() : null;
    }
}
