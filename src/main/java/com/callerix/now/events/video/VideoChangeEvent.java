package com.callerix.now.events.video;

import com.callerix.now.models.Video;

/**
 * VideoChangeEvent carries the previous video and the time it was watched in ms.
 */
public class VideoChangeEvent {
    private Video mOldVideo;
    private int mTimeWatchedInMs;

    /**
     * timeInMs is in milliseconds. oldVideo is not checked and may be null.
     */
    public VideoChangeEvent(Video oldVideo, int timeInMs) {
        mOldVideo = oldVideo;
        mTimeWatchedInMs = timeInMs;
    }

    public int getTimeWatchedInMs() {
        return mTimeWatchedInMs;
    }

    public Video getPreviousVideo() {
        return mOldVideo;
    }
}
