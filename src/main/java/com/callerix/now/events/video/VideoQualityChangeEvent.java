package com.callerix.now.events.video;

import com.callerix.now.R;

/**
 * VideoQualityChangeEvent is posted when the user wants to adjust the quality
 * of their video playback.
 */
public class VideoQualityChangeEvent {
    /**
     * These values are view resource ids, so they compare directly with a clicked view's id. They
     * are regenerated per build, so they must not be persisted.
     */
    public static final int VIDEO_QUALITY_AUTO = R.id.video_quality_auto;
    public static final int VIDEO_QUALITY_240P = R.id.video_quality_240p;
    public static final int VIDEO_QUALITY_360P = R.id.video_quality_360p;
    public static final int VIDEO_QUALITY_720P = R.id.video_quality_720p;
    public static final int VIDEO_QUALITY_1080P = R.id.video_quality_1080p;

    public final int videoQuality;

    /**
     * vidQuality is not checked against the constants above.
     */
    public VideoQualityChangeEvent(int vidQuality) {
        videoQuality = vidQuality;
    }
}
