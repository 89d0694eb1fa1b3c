package com.callerix.now.api.config.model;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * This class holds the information about a feed endpoint from an array of values provided
 * by the AppConfig retrofit request.
 */
public class ResourceEndpoint {

    // Fields
    @SerializedName("name")
    String mName;

    @SerializedName("url")
    String mUrl;

    /**
     * Gson keeps these initialisers when a key is missing, so INVALID (-1) tells an absent poll
     * frequency apart from 0.
     */
    @SerializedName("pollFrequencyInSeconds")
    int mPollFrequency = AppConfig.INVALID;

    @SerializedName("pollFrequencyInSecondsMobile")
    int mPollFrequencyPhone = AppConfig.INVALID;

    // Getters

    @Nullable
    public String getName() {
        return mName;
    }

    @Nullable
    public String getUrl() {
        return mUrl;
    }

    // Setters

    public void setUrl(String url) {
        // EndpointsConfig.getPreferencesEndpoint rewrites the stored url through this setter.
        mUrl = url;
    }

    // Getters (Polling Frequency)

    public int getPollFrequency() {
        return mPollFrequency;
    }

    public int getPollFrequencyPhone() {
        return mPollFrequencyPhone;
    }

}
