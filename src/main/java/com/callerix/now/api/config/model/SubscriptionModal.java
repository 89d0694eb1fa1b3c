/*
 * Gson model of the subscription modal: a type and a video url, each null when its key is absent
 * from the JSON.
 */
package com.callerix.now.api.config.model;

import com.google.gson.annotations.SerializedName;

public class SubscriptionModal {

    // Fields

    @SerializedName("videoUrl")
    private String mVideoUrl;

    @SerializedName("type")
    private String mType;

    // Getters

    public String getType() {
        return mType;
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }
}
