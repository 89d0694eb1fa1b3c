/*
 * Token refresh response: Gson fills the new auth token and the value under the timestamp key,
 * which getExpiryTime returns.
 */
package com.callerix.now.api.sso.model;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class AuthRefresh {

    @SerializedName("authToken")
    private String mAuthToken;

    @SerializedName("timestamp")
    private String mExpiryTime;

    @Nullable
    public String getAuthToken() {
        return mAuthToken;
    }

    @Nullable
    public String getExpiryTime() {
        return mExpiryTime;
    }

}
