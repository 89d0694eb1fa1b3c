package com.callerix.now.events.video;

/**
 * ForwardEvent indicates a default Forward navigation action, with the view time
 * of the current video.
 */
public class ForwardEvent {
    private final int mViewTime;

    /**
     * Used when no view time is known; reports 0.
     */
    public ForwardEvent() {
        mViewTime = 0;
    }

    public ForwardEvent(int viewTime) {
        mViewTime = viewTime;
    }

    public int getViewTime() {
        return mViewTime;
    }
}
