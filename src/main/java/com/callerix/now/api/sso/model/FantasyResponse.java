/*
 * Fantasy login result: Gson maps the fantasy_authtoken and fantasy_userid keys into the token and
 * user id, either of which may be null.
 */
package com.callerix.now.api.sso.model;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class FantasyResponse {

    @SerializedName("fantasy_authtoken")
    private String mAuthToken;

    @SerializedName("fantasy_userid")
    private String mUserId;

    @Nullable
    public String getAuthToken() {
        return mAuthToken;
    }

    @Nullable
    public String getUserId() {
        return mUserId;
    }
}
