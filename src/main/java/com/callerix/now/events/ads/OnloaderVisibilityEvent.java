/*
 * Carries one immutable flag that tells subscribers whether the onloader is visible.
 */
package com.callerix.now.events.ads;

public class OnloaderVisibilityEvent {
    private final boolean mIsOnloaderVisible;

    public OnloaderVisibilityEvent(boolean isOnloaderVisible) {
        mIsOnloaderVisible = isOnloaderVisible;
    }

    public boolean isOnloaderVisible() {
        return mIsOnloaderVisible;
    }
}
