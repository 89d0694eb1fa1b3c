/*
 * Gson model of one match-up with public home and away team fields. mLeagueId has no serialized
 * name, so Gson only fills it from a JSON key named exactly mLeagueId.
 */
package com.callerix.now.api.fantasy.model.teams;

import com.google.gson.annotations.SerializedName;

/**
 * Fantasy Team model for match ups.
 */
public class FantasyTeamMatchUp {


    /**
     * Data for one side of the match-up; the record and the points stay as the raw strings from
     * the JSON.
     */
    public static class FantasyMatchTeam {
        @SerializedName("id")
        public String mId;

        @SerializedName("logoUrl")
        public String mLogoUrl;

        @SerializedName("name")
        public String mName;

        @SerializedName("record")
        public String mRecord;

        @SerializedName("pts")
        public String mPts;
    }

    @SerializedName("homeTeam")
    public FantasyMatchTeam mHomeTeam;

    @SerializedName("awayTeam")
    public FantasyMatchTeam mAwayTeam;

    public String mLeagueId;
}
