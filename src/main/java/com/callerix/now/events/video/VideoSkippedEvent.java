package com.callerix.now.events.video;

import android.support.annotation.NonNull;

import com.callerix.now.models.Video;

/**
 * VideoSkippedEvent is posted when a Video in the Playlist has been skipped.
 */
public class VideoSkippedEvent {
    private Video mSkippedVideo;

    /**
     * Stored as given. The getter promises non-null, so callers must not pass null.
     */
    public VideoSkippedEvent(@NonNull Video skippedVideo) {
        mSkippedVideo = skippedVideo;
    }

    @NonNull
    public Video getSkippedVideo() {
        return mSkippedVideo;
    }
}
