/*
 * Gson model of config flags. Each field is filled from the JSON key named in its annotation and
 * read through a plain getter. A key absent from the JSON leaves the field at false or zero.
 */
package com.callerix.now.api.config.model;

import com.google.gson.annotations.SerializedName;

/**
 * This class contains flags that can be used to enable/disable application settings on the fly
 */
public class AppFlags {

    /**
     * Interval in seconds as given by the key, or zero when the key is absent.
     */
    @SerializedName("globalConfigRefreshIntervalInSeconds")
    private int mConfigRefreshInterval;

    @SerializedName("nationalFeedOnly")
    private boolean mOnlyAllowNationalFeed;

    @SerializedName("preventSignInOrRegisterOnAnyInteraction")
    private boolean mBlockSignIn;

    /**
     * isSkipAllowed returns this value as read, so it is true when
     * preventSignInOrRegisterOnSkipInteraction is true.
     */
    @SerializedName("preventSignInOrRegisterOnSkipInteraction")
    private boolean mAllowSkip;

    @SerializedName("enableHighlightsTrial")
    private boolean mEnableHighlightsTrial;

    public boolean isEnabledHighlightsTrial() {
        return mEnableHighlightsTrial;
    }

    public boolean isSkipAllowed() {
        return mAllowSkip;
    }

    public boolean isSignInBlocked() {
        return mBlockSignIn;
    }

    public int getConfigRefreshInterval() {
        return mConfigRefreshInterval;
    }

    public boolean isOnlyAllowNationalFeed() { return mOnlyAllowNationalFeed; }
}
