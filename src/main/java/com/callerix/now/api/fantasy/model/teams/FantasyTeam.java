/*
 * Identifies a user's fantasy team by league id and team id, with display fields filled by Gson.
 * Equality and hashing use only those two ids, so an instance built with the constructor can match
 * one read from JSON.
 */
package com.callerix.now.api.fantasy.model.teams;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * Fantasy team container.
 */
public class FantasyTeam {
    private static final int HASHCODE = 31;

    @SerializedName("leagueId")
    private String mLeagueId;

    @SerializedName("teamId")
    private String mTeamId;

    @SerializedName("teamName")
    private String mTeamName;

    @SerializedName("logoUrl")
    private String mLogoUrl;

    @SerializedName("leagueName")
    private String mLeagueName;

    public FantasyTeam(String leagueId, String teamId) {
        mLeagueId = leagueId;
        mTeamId = teamId;
    }

    public @Nullable String getLeagueId() {
        return mLeagueId;
    }

    public @Nullable String getTeamId() {
        return mTeamId;
    }

    public @Nullable String getTeamName() {
        return mTeamName;
    }

    public @Nullable String getLogoUrl() {
        return mLogoUrl;
    }

    public @Nullable String getLeagueName() {
        return mLeagueName;
    }

    /**
     * True only when the other object is a FantasyTeam whose league and team ids are non-null and
     * equal to this one's; a team with either id null is never equal to another.
     */
    @Override
    public boolean equals(Object team) {
        boolean isEqual = false;
        if (team instanceof FantasyTeam) {
            FantasyTeam comparison = (FantasyTeam) team;
            if ((comparison.getLeagueId() != null) && (comparison.getTeamId() != null)
                    && (comparison.getLeagueId().equals(mLeagueId))
                    && (comparison.getTeamId().equals(mTeamId))) {
                isEqual = true;
            }
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // The two id hashes are added onto 31, and a null id adds 0; league "a" and team "b" give
        // 31 + 97 + 98 = 226.
        int result = HASHCODE;
        result += (mLeagueId != null) ? mLeagueId.hashCode() : 0;
        result += (mTeamId != null) ? mTeamId.hashCode() : 0;
        return result;
    }
}
