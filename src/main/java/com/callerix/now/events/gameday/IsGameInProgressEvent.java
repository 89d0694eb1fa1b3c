/*
 * Carries one boolean telling subscribers whether a game is in progress.
 */
package com.callerix.now.events.gameday;

public class IsGameInProgressEvent {
    private boolean mIsGameInProgress;

    public IsGameInProgressEvent(boolean isGameInProgress) {
        mIsGameInProgress = isGameInProgress;
    }

    public boolean isGameInProgress() {
        return mIsGameInProgress;
    }
}
