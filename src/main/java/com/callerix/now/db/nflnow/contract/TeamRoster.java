/*
 * Models one team's roster for a season, both as a row in the provider's team_roster table and as
 * the Gson target for team JSON with a nested players array. createFromCursor reads the nine team
 * text columns of the current row into a new object, while JSON parsing fills the same fields
 * through the @SerializedName keys. Players never come from a cursor row: that path always starts
 * with an empty list, and getPlayers hands out the live list for callers to read or fill.
 */
package com.callerix.now.db.nflnow.contract;

import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.tjeannin.provigen.annotation.Column;
import com.tjeannin.provigen.annotation.ContentUri;

import java.util.ArrayList;

/**
 * Represent an NFL team
 */
public class TeamRoster {
    @ContentUri
    public static final Uri CONTENT_URI = Uri.parse("content://com.callerix.now.provider.nflnow/team_roster");

    // Fields
    @Column(value = Column.Type.TEXT)
    public static final String SEASON = "season";

    @Column(value = Column.Type.TEXT)
    public static final String TEAM_ID = "team_id";

    @Column(value = Column.Type.TEXT)
    public static final String TEAM_ABBR = "team_abbr";

    @Column(value = Column.Type.TEXT)
    public static final String CITY_STATE = "city_state";

    @Column(value = Column.Type.TEXT)
    public static final String TEAM_FULL_NAME = "team_full_name";

    @Column(value = Column.Type.TEXT)
    public static final String TEAM_NICKNAME = "team_nickname";

    @Column(value = Column.Type.TEXT)
    public static final String CONFERENCE_NAME = "conference_name";

    @Column(value = Column.Type.TEXT)
    public static final String DIVISION_ABBR = "division_abbr";

    @Column(value = Column.Type.TEXT)
    public static final String TEAM_SITE_URL = "team_site_url";

    /**
     * PLAYERS is declared as a text column, yet createFromCursor does not read it.
     */
    @Column(value = Column.Type.TEXT)
    public static final String PLAYERS = "players";

    @Nullable
    public static TeamRoster createFromCursor(Cursor cursor) {
        // A null cursor, or one not positioned on a row, gives null, so move the cursor before
        // calling.
        if (cursor == null || cursor.isBeforeFirst() || cursor.isAfterLast()) {
            return null;
        }

        final TeamRoster team = new TeamRoster();

        // Each column must be in the cursor's projection, since getColumnIndex returns -1 for an
        // absent column.
        int columnIndex = cursor.getColumnIndex(TeamRoster.SEASON);
        team.mSeason = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndex(TeamRoster.TEAM_ID);
        team.mTeamId = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndex(TeamRoster.TEAM_ABBR);
        team.mTeamAbbr = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndex(TeamRoster.CITY_STATE);
        team.mCityState = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndex(TeamRoster.TEAM_FULL_NAME);
        team.mTeamFullName = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndex(TeamRoster.TEAM_NICKNAME);
        team.mTeamNickname = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndex(TeamRoster.CONFERENCE_NAME);
        team.mConferenceName = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndex(TeamRoster.DIVISION_ABBR);
        team.mDivisionAbbr = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndex(TeamRoster.TEAM_SITE_URL);
        team.mTeamSiteUrl = cursor.getString(columnIndex);

        // The players column is left unread, so a roster built from a cursor starts with no
        // players even if the row holds some.
        team.mPlayers = new ArrayList<>();

        return team;
    }

    @SerializedName("season")
    private String mSeason;

    @SerializedName("teamId")
    private String mTeamId;

    @SerializedName("abbr")
    private String mTeamAbbr;

    @SerializedName("cityState")
    private String mCityState;

    @SerializedName("fullName")
    private String mTeamFullName;

    @SerializedName("nick")
    private String mTeamNickname;

    /**
     * The JSON key conferenceAbbr fills mConferenceName, the field behind CONFERENCE_NAME and
     * getConferenceName.
     */
    @SerializedName("conferenceAbbr")
    private String mConferenceName;

    @SerializedName("divisionAbbr")
    private String mDivisionAbbr;

    @SerializedName("teamSiteUrl")
    private String mTeamSiteUrl;

    /**
     * Gson leaves this null when the JSON has no players key, and getPlayers guards against that.
     */
    @SerializedName("players")
    private ArrayList<Player> mPlayers;

    @Nullable
    public String getSeason() {
        return mSeason;
    }

    @Nullable
    public String getTeamId() {
        return mTeamId;
    }

    @Nullable
    public String getTeamAbbr() {
        return mTeamAbbr;
    }

    @Nullable
    public String getCityState() {
        return mCityState;
    }

    @Nullable
    public String getTeamFullName() {
        return mTeamFullName;
    }

    @Nullable
    public String getTeamNickname() {
        return mTeamNickname;
    }

    @Nullable
    public String getConferenceName() {
        return mConferenceName;
    }

    @Nullable
    public String getDivisionAbbr() {
        return mDivisionAbbr;
    }

    @Nullable
    public String getTeamSiteUrl() {
        return mTeamSiteUrl;
    }

    @NonNull
    public ArrayList<Player> getPlayers() {
        // Creates the list on first use so the result is never null. The returned list is the
        // roster's own, so adding to it changes this roster.
        if (mPlayers == null) {
            mPlayers = new ArrayList<>();
        }
        return mPlayers;
    }
}
