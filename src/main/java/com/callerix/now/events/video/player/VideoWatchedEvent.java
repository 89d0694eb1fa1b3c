/*
 * Immutable record of a watched video with its playback progress and view time, set once in the
 * constructor and read back through the getters.
 */
package com.callerix.now.events.video.player;

import android.support.annotation.NonNull;

import com.callerix.now.models.Video;

/**
 * VideoWatchedEvent carries a watched Video with its progress and view time.
 */
public class VideoWatchedEvent {
    private final Video mVideo;
    private final int mProgress;
    private final int mViewTime;

    /**
     * Progress and viewTime are both ints, so swapping the two arguments compiles without error.
     */
    public VideoWatchedEvent(@NonNull Video video, int progress, int viewTime) {
        mVideo = video;
        mProgress = progress;
        mViewTime = viewTime;
    }

    public int getProgress() {
        return mProgress;
    }

    public int getViewTime() {
        return mViewTime;
    }

    @NonNull
    public Video getVideoPlayed() {
        return mVideo;
    }
}
