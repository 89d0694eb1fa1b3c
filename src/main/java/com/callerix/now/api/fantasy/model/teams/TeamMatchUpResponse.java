/*
 * Gson body of the team match-up request, a "leagues" array whose entries each wrap one "matchup".
 */
package com.callerix.now.api.fantasy.model.teams;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * POJO for team match ups.
 */
public class TeamMatchUpResponse {


    @SerializedName("leagues")
    private TeamMatchUpLeague[] mTeamLeagueMatchUp;

    /**
     * Substitutes an empty array when absent but returns the stored array itself, so edits made by
     * callers persist.
     */
    public @NonNull TeamMatchUpLeague[] getTeamLeagueMatchUp() {
        if (mTeamLeagueMatchUp == null) {
            mTeamLeagueMatchUp = new TeamMatchUpLeague[0];
        }
        return mTeamLeagueMatchUp;
    }


    public static class TeamMatchUpLeague {
        @SerializedName("matchup")
        public FantasyTeamMatchUp mTeamMatchUp;
    }
}
