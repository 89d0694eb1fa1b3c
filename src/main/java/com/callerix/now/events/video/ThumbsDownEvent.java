package com.callerix.now.events.video;

import android.support.annotation.NonNull;

import com.callerix.now.data.playlists.chromecast.NFLVideoCast;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.models.Video;

/**
 * ThumbsDownEvent is posted when a user clicks the thumbs down button.
 */
public class ThumbsDownEvent {
    private static final String TAG = ThumbsDownEvent.class.getSimpleName();
    private final Video mVideo;
    private final int mProgress;
    private final int mViewTime;

    /**
     * Use this constructor to generate ThumbsDown events using a full Video.
     */
    public ThumbsDownEvent(@NonNull Video video, int progress, int viewTime) {
        mVideo = video;
        mProgress = progress;
        mViewTime = viewTime;
    }

    /**
     * Generates a ThumbsDown event from a Chromecast video; the view time is the video's runtime.
     */
    public ThumbsDownEvent(@NonNull NFLVideoCast video, int progress) {
        // The cast video is wrapped in an NFLVideo so subscribers always get a Video, whichever
        // constructor was used.
        mVideo = new NFLVideo(video);
        mProgress = progress;
        // The full runtime counts as view time, cast to int from whatever type getRuntime returns.
        // Progress stays separate and is not checked against it.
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
