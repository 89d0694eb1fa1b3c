/*
 * Holds the streaming part of a video's metadata, filled by Gson from the cdnData object through
 * each field's serialized name and reached through VideoMetaData.getCdnData.
 */
package com.callerix.now.api.nflnow.model.metadata;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class CdnData {

    /**
     * Primitive, so a missing isLive key reads as false; setLive can later overwrite the parsed
     * value.
     */
    @SerializedName("isLive")
    private boolean mIsLive;

    @SerializedName("videoUrl")
    private String mVideoUrl;

    @SerializedName("videoImageUrl")
    private String mVideoImageUrl;

    public boolean isLive() {
        return mIsLive;
    }

    @Nullable
    public String getVideoUrl() {
        return mVideoUrl;
    }

    @Nullable
    public String getVideoImageUrl() {
        return mVideoImageUrl;
    }

    public void setLive(boolean live) {
        mIsLive = live;
    }

    public void setVideoUrl(@NonNull String url) {
        mVideoUrl = url;
    }

    public void setVideoImageUrl(@NonNull String url) {
        mVideoImageUrl = url;
    }
}
