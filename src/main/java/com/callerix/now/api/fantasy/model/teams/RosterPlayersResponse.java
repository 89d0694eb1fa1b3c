/*
 * Gson body of the team players request: leagues, each holding teams, each holding weekly rosters
 * of players. getLeagues returns a copy, or an empty array when missing.
 */
package com.callerix.now.api.fantasy.model.teams;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * Model called by unmarshaller.
 */
public class RosterPlayersResponse {
    @SerializedName("leagues")
    private FantasyLeague[] mLeagues;

    public @NonNull FantasyLeague[] getLeagues() {
        if (mLeagues == null) {
            mLeagues = new FantasyLeague[0];
        }
        return Arrays.copyOf(mLeagues, mLeagues.length);
    }
}
