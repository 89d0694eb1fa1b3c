/*
 * Gson model of cast settings: an app id, a custom channel namespace and an enabled flag.
 */
package com.callerix.now.api.config.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class ChromecastConfig {

    @NonNull
    public String getAppId() {
        return mAppId;
    }

    @NonNull
    public String getChannel() {
        return mChannel;
    }

    @SerializedName("customChannelNamespace")
    private String mChannel;

    @SerializedName("appId")
    private String mAppId;

    /**
     * Stays true when the key is missing, because Gson builds the object with its no-arg
     * constructor and keeps this initializer.
     */
    @SerializedName("enabled") private boolean mEnabled = true;

    public boolean isEnabled() {
        return mEnabled;
    }


}
