package com.callerix.now.api.nflnow.model.metadata;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * This is the domain object representation for type and url returned by
 * "linkActions" for video metadata response.
 */
public class LinkAction {

    /**
     * Both values stay null when a linkActions entry lacks them, so callers must check before use.
     */
    @SerializedName("type")
    private String mType;

    @SerializedName("url")
    private String mUrl;

    @Nullable
    public String getType() {
        return mType;
    }

    @Nullable
    public String getUrl() {
        return mUrl;
    }
}
