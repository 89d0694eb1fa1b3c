/*
 * Gson body of the fantasy teams request. The JSON "leagues" array is read as FantasyTeam entries
 * and returned as a copy, or as an empty array when absent.
 */
package com.callerix.now.api.fantasy.model.teams;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * Response model used for serialized JSON.
 */
public class LeaguesResponse {
    @SerializedName("leagues")
    private FantasyTeam[] mTeams;

    public @NonNull FantasyTeam[] getTeams() {
        if (mTeams == null) {
            mTeams = new FantasyTeam[0];
        }
        return Arrays.copyOf(mTeams, mTeams.length);
    }
}
