package com.callerix.now.events.playlist;

import android.support.annotation.NonNull;

import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.models.Video;
import com.callerix.now.util.Logger;

/**
 * PlayNowEvent signifies that the video should begin playback immediately.
 */
public class PlayNowEvent {
    private final static String TAG = PlayNowEvent.class.getSimpleName();
    private final Video mVideo;
    private final int mProgress;

    /**
     * Constructs a PlayNowEvent to start playback immediately.
     */
    public PlayNowEvent(@NonNull Video video) {
        // The video is dereferenced here, so a null video throws. NFLVideo logs its short
        // headline; any other Video logs its identifier.
        Logger.d(TAG, "%s", (video instanceof NFLVideo) ? ((NFLVideo) video).getShortHeadline() : video.getVideoIdentifier());
        mVideo = video;
        // With no progress given, progress is 0.
        mProgress = 0;
    }

    /**
     * Constructs a PlayNowEvent to start playback immediately at the given progress.
     */
    public PlayNowEvent(@NonNull Video video, int progress) {
        Logger.d(TAG, "%s @ %d", (video instanceof NFLVideo) ? ((NFLVideo) video).getShortHeadline() : video.getVideoIdentifier(), progress);
        mVideo = video;
        mProgress = progress;
    }

    @NonNull
    public Video getVideoToPlay() {
        return mVideo;
    }

    public int getProgress() {
        return mProgress;
    }
}
