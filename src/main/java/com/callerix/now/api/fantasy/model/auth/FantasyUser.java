/*
 * Gson model holding only the fantasy user's id, which AuthResponse.getId reads.
 */
package com.callerix.now.api.fantasy.model.auth;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * Fantasy user information container.
 */
public class FantasyUser {
    @SerializedName("id")
    private String mId;

    public @Nullable String getId() {
        return mId;
    }
}
