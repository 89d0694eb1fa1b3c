/*
 * Gson model of one league with its id, name, season and team rosters, nested inside
 * RosterPlayersResponse.
 */
package com.callerix.now.api.fantasy.model.teams;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * Fantasy league container that holds league information and teams list.
 */
public class FantasyLeague {
    @SerializedName("id")
    private String mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("season")
    private String mSeason;

    @SerializedName("teams")
    private FantasyTeamRoster[] mTeams;

    public @Nullable String getId() {
        return mId;
    }

    public @Nullable String getName() {
        return mName;
    }

    public @Nullable String getSeason() {
        return mSeason;
    }

    /**
     * A missing "teams" array is replaced by an empty one on the first call. Callers get a copy,
     * so changing the slots of the returned array leaves the stored one untouched.
     */
    public @NonNull FantasyTeamRoster[] getTeams() {
        if (mTeams == null) {
            mTeams = new FantasyTeamRoster[0];
        }
        return Arrays.copyOf(mTeams, mTeams.length);
    }
}
