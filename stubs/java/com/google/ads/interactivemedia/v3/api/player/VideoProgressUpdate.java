// Stand-in for the Google IMA SDK progress record (not served by any registry here).
package com.google.ads.interactivemedia.v3.api.player;

public class VideoProgressUpdate {
    private final long mCurrentTime;
    private final long mDuration;

    public VideoProgressUpdate(long currentTime, long duration) {
        mCurrentTime = currentTime;
        mDuration = duration;
    }
}
