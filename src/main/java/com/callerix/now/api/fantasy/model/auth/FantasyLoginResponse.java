/*
 * Gson model wrapping the "response" object; both getters forward to the wrapped AuthResponse, so
 * the id comes from response.user.id.
 */
package com.callerix.now.api.fantasy.model.auth;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * Fantasy application authentication response.
 */
public class FantasyLoginResponse {
    @SerializedName("response")
    private AuthResponse mResponse;

    public @Nullable String getAuthToken() {
        return mResponse.getAuthToken();
    }

    public @Nullable String getId() {
        return mResponse.getId();
    }
}
