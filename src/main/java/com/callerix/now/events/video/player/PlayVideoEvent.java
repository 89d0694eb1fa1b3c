package com.callerix.now.events.video.player;

import android.support.annotation.Nullable;

import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.models.Video;
import com.callerix.now.util.Logger;

/**
 * PlayVideoEvent signifies that the video should begin playback.
 */
public class PlayVideoEvent {
    private final static String TAG = PlayVideoEvent.class.getSimpleName();
    private final Video mVideo;
    private final int mProgress;

    /**
     * Constructor to use when you don't know the progress in video.
     */
    public PlayVideoEvent(@Nullable Video video) {
        // A null video is accepted and only logged, so subscribers must handle a null from
        // getVideoPlayed().
        if (video == null) Logger.d(TAG, "Null Video");
        else Logger.d(TAG, "%s", (video instanceof NFLVideo) ? ((NFLVideo) video).getShortHeadline() : video.getVideoIdentifier());
        mVideo = video;
        // With unknown progress, 0 is recorded.
        mProgress = 0;
    }

    /**
     * Constructor
     *
     * @param progress - Progress in a playback.
     */
    public PlayVideoEvent(@Nullable Video video, int progress) {
        // Null is allowed here too. The progress is logged either way and stored unchanged.
        if (video == null) Logger.d(TAG, "Null Video @ %d", progress);
        else Logger.d(TAG, "%s @ %d", (video instanceof NFLVideo) ? ((NFLVideo) video).getShortHeadline() : video.getVideoIdentifier(), progress);
        mVideo = video;
        mProgress = progress;
    }

    @Nullable
    public Video getVideoPlayed() {
        return mVideo;
    }

    public int getProgress() {
        return mProgress;
    }
}
