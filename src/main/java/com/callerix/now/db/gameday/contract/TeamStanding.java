/*
 * Declares the team_standing table for ProviGen and also serves as a plain bean holding one team's
 * standing. The @Column string constants give column names and types, and GameDayProvider makes
 * team_id UNIQUE with REPLACE, so one row is kept per team. The private instance fields, with
 * their getters and setters, hold the same values in memory, but nothing in the class copies them
 * to or from a Cursor or ContentValues.
 */
package com.callerix.now.db.gameday.contract;

import android.net.Uri;

import com.tjeannin.provigen.ProviGenBaseContract;
import com.tjeannin.provigen.annotation.Column;
import com.tjeannin.provigen.annotation.ContentUri;

public final class TeamStanding implements ProviGenBaseContract {
    @ContentUri
    public static final Uri CONTENT_URI = Uri.parse("content://com.callerix.now.provider.gameday/team_standing");
    @Column(Column.Type.TEXT)
    public static final String TEAM_ID = "team_id";
    @Column(Column.Type.TEXT)
    public static final String TEAM_ABBR = "team_abbr";
    /**
     * season is INTEGER here, while the other gameday contracts declare their season column TEXT.
     */
    @Column(Column.Type.INTEGER)
    public static final String SEASON = "season";
    @Column(Column.Type.TEXT)
    public static final String SEASON_TYPE = "season_type";
    @Column(Column.Type.INTEGER)
    public static final String WEEK = "week";
    @Column(Column.Type.INTEGER)
    public static final String OVERALL_WINS = "overall_wins";
    private int mOverallWins;
    @Column(Column.Type.INTEGER)
    public static final String OVERALL_LOSSES = "overall_losses";
    private int mOverallLosses;
    @Column(Column.Type.INTEGER)
    public static final String OVERALL_TIES = "overall_ties";
    private int mOverallTies;

    private String mTeamId;
    private String mTeamAbbr;
    private int mSeason;
    private String mSeasonType;
    private int mWeek;

    /**
     * Unlike the other contracts, the constructor is public, so standings can be built as objects.
     */
    public TeamStanding() {
    }

    public String getTeamId() {
        return mTeamId;
    }

    public void setTeamId(final String teamId) {
        mTeamId = teamId;
    }

    public String getTeamAbbr() {
        return mTeamAbbr;
    }

    public void setTeamAbbr(final String teamAbbr) {
        mTeamAbbr = teamAbbr;
    }

    public int getSeason() {
        return mSeason;
    }

    public void setSeason(final int season) {
        mSeason = season;
    }

    public String getSeasonType() {
        return mSeasonType;
    }

    public void setSeasonType(final String seasonType) {
        mSeasonType = seasonType;
    }

    public int getWeek() {
        return mWeek;
    }

    public void setWeek(final int week) {
        mWeek = week;
    }

    public int getOverallWins() {
        return mOverallWins;
    }

    public void setOverallWins(final int overallWins) {
        mOverallWins = overallWins;
    }

    public int getOverallLosses() {
        return mOverallLosses;
    }

    public void setOverallLosses(final int overallLosses) {
        mOverallLosses = overallLosses;
    }

    public int getOverallTies() {
        return mOverallTies;
    }

    public void setOverallTies(final int overallTies) {
        mOverallTies = overallTies;
    }
}
