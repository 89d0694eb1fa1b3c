/*
 * Receiver-reported state of the playing item, filled by Gson from the receiver message.
 */
package com.callerix.now.data.playlists.chromecast;

import com.google.gson.annotations.SerializedName;

/**
 * Part of the new chromecast architecture, info about stuff that is playing
 */
public class CurrentlyPlaying {
    @SerializedName("isCaptionsAvailable")
    private boolean mCaptionsAvailable;
    @SerializedName("cmsId")
    private String mCmsId;
    @SerializedName("videoIndex")
    private int mVideoIndex;
    /**
     * Has no SerializedName, so Gson maps it to the key mProgress; without that key it stays 0
     * until setProgress is called.
     */
    private int mProgress;

    public boolean areCaptionsAvailable() {
        return mCaptionsAvailable;
    }
    public String getCmsId() {
        return mCmsId;
    }
    public int getVideoIndex() {
        return mVideoIndex;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress( int progress ) {
        mProgress = progress;
    }
}
