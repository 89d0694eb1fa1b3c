package com.callerix.now.events.video;

import android.support.annotation.NonNull;

import com.callerix.now.data.playlists.chromecast.NFLVideoCast;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.models.Video;

/**
 * ThumbsUpEvent is posted when a user clicks the thumbs up button.
 */
public class ThumbsUpEvent {
    private static final String TAG = ThumbsUpEvent.class.getSimpleName();
    private final Video mVideo;
    private final int mProgress;
    private final int mViewTime;

    /**
     * Use this constructor to generate ThumbsUp events using a full Video.
     */
    public ThumbsUpEvent(@NonNull Video video, int progress, int viewTime) {
        mVideo = video;
        mProgress = progress;
        mViewTime = viewTime;
    }

    /**
     * Generates a ThumbsUp event from a Chromecast video; the view time is the video's runtime.
     */
    public ThumbsUpEvent(@NonNull NFLVideoCast video, int progress) {
        // Wrapping the cast video in an NFLVideo gives subscribers the same Video type as the
        // other constructor.
        mVideo = new NFLVideo(video);
        mProgress = progress;
        // View time is the video's whole runtime, narrowed to int. Progress is passed on
        // unchanged.
        mViewTime = (int) video.getRuntime();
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
