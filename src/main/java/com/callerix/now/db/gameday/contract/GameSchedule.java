/*
 * Declares the game table for ProviGen: CONTENT_URI gives its path under the gameday authority,
 * and each @Column constant gives a column name and SQLite type. GameDayProvider makes game_id
 * UNIQUE with REPLACE, so a schedule row re-sent for a stored game_id replaces the old one. The
 * private constructor keeps this constant holder from being instantiated.
 */
package com.callerix.now.db.gameday.contract;

import android.net.Uri;

import com.tjeannin.provigen.ProviGenBaseContract;
import com.tjeannin.provigen.annotation.Column;
import com.tjeannin.provigen.annotation.ContentUri;

/** A schedule for games, keyed by game_id.
 *
 */
public final  class GameSchedule implements ProviGenBaseContract {
    @ContentUri
    public static final Uri CONTENT_URI = Uri.parse("content://com.callerix.now.provider.gameday/game");
    private GameSchedule() {
    }
    @Column(Column.Type.TEXT)
    public static final String GAME_ID = "game_id";
    @Column(Column.Type.TEXT)
    public static final String SEASON_TYPE = "season_type";
    /**
     * week is INTEGER while season is TEXT.
     */
    @Column(Column.Type.INTEGER)
    public static final String WEEK = "week";
    @Column(Column.Type.TEXT)
    public static final String SEASON = "season";
    @Column(Column.Type.TEXT)
    public static final String GAME_TYPE = "game_type";
    @Column(Column.Type.INTEGER)
    public static final String GAME_TIME_ISO = "game_time_iso";
    @Column(Column.Type.TEXT)
    public static final String HOME_TEAM_ID = "home_team_id";
    @Column(Column.Type.TEXT)
    public static final String HOME_TEAM_ABBR = "home_team_abbr";
    @Column(Column.Type.TEXT)
    public static final String VISITOR_TEAM_ID = "visitor_team_id";
    @Column(Column.Type.TEXT)
    public static final String VISITOR_TEAM_ABBR = "visitor_team_abbr";
}
