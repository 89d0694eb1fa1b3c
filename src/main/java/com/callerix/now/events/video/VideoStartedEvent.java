package com.callerix.now.events.video;

import android.support.annotation.NonNull;

import com.callerix.now.models.Video;

/**
 * VideoStartedEvent is posted when a Video in the Playlist starts playing.
 */
public class VideoStartedEvent {
    private Video mStartedVideo;

    /**
     * Kept as passed. The getter is annotated non-null, so a null argument breaks that contract.
     */
    public VideoStartedEvent(@NonNull Video startedVideo) {
        mStartedVideo = startedVideo;
    }

    @NonNull
    public Video getStartedVideo() {
        return mStartedVideo;
    }
}
