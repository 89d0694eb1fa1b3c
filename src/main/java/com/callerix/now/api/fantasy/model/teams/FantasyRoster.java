/*
 * Gson model of one week's roster: the week as text and that week's players.
 */
package com.callerix.now.api.fantasy.model.teams;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * Fantasy team roster model.
 */
public class FantasyRoster {
    @SerializedName("week")
    private String mWeek;

    @SerializedName("players")
    private FantasyPlayer[] mPlayers;

    public @Nullable String getWeek() {
        return mWeek;
    }

    /**
     * Returns a copy of the players; when the JSON had no "players", an empty array is stored and
     * returned.
     */
    public @NonNull FantasyPlayer[] getPlayers() {
        if (mPlayers == null) {
            mPlayers = new FantasyPlayer[0];
        }
        return Arrays.copyOf(mPlayers, mPlayers.length);
    }
}
