/*
 * Gson model holding the minimum supported version string read from the android key.
 */
package com.callerix.now.api.config.model;

import com.google.gson.annotations.SerializedName;

public class MinimumSupportedVersions {

    @SerializedName("android")
    private String mPlatform;

    public String getPlatformVersion() {
        return mPlatform;
    }
}
