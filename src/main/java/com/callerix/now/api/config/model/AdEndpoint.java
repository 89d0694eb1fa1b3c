package com.callerix.now.api.config.model;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * This is a simple model class used by Gson when deserialising advertisement endpoints provided by AppConfig.
 */
public class AdEndpoint {

    /**
     * Package-private fields filled by Gson; either stays null when its key is missing.
     */
    @SerializedName("type") String mType;
    @SerializedName("url") String mUrl;

    @Nullable
    public String getType() {
        return mType;
    }

    @Nullable
    public String getUrl() {
        return mUrl;
    }

}
