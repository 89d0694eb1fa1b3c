package com.callerix.now.api.fantasy.model.teams;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * Fantasy player model that contains all the necessary information about the player.
 */
public class FantasyPlayer {
    /**
     * Gson fills these fields from the annotated keys; any key absent from the payload leaves its
     * getter returning null.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("esbid")
    private String mEsbid;

    @SerializedName("name")
    private String mName;

    public @Nullable String getId() {
        return mId;
    }

    public @Nullable String getEsbid() {
        return mEsbid;
    }

    public @Nullable String getName() {
        return mName;
    }
}
