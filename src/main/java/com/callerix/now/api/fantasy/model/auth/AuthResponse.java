/*
 * Gson model of the login response body, holding the auth token and a nested user; getId reads the
 * id through that nested user object.
 */
package com.callerix.now.api.fantasy.model.auth;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * Fantasy application login response.
 */
public class AuthResponse {
    @SerializedName("authToken")
    private String mAuthToken;

    @SerializedName("user")
    private FantasyUser mUser;

    public @Nullable String getAuthToken() {
        return mAuthToken;
    }

    public @Nullable String getId() {
        return mUser.getId();
    }
}
