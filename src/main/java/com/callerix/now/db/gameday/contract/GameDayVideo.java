/*
 * Declares the gameday_video table for ProviGen: CONTENT_URI names its path under the shared
 * gameday authority, and each @Column string gives a column name and its SQLite type. The class
 * holds only constants, and its private constructor keeps it from being instantiated.
 * GameDayProvider lists it as a contract and gives cms_id a UNIQUE constraint with IGNORE, so a
 * second row with a stored cms_id is dropped.
 */
package com.callerix.now.db.gameday.contract;

import android.net.Uri;

import com.tjeannin.provigen.ProviGenBaseContract;
import com.tjeannin.provigen.annotation.Column;
import com.tjeannin.provigen.annotation.ContentUri;

/**
 * Contract for the game day video table, keyed by cms_id.
 */
public final class GameDayVideo implements ProviGenBaseContract {
    @ContentUri
    public static final Uri CONTENT_URI = Uri.parse("content://com.callerix.now.provider.gameday/gameday_video");
    private GameDayVideo() {
    }
    @Column(Column.Type.TEXT)
    public static final String CMS_ID = "cms_id";
    @Column(Column.Type.INTEGER)
    public static final String EVENT_OCCURRED_DATE = "event_occurred_date";
    @Column(Column.Type.TEXT)
    public static final String FULL_HEADLINE = "full_headline";
    @Column(Column.Type.TEXT)
    public static final String MEDIUM_HEADLINE = "medium_headline";
    @Column(Column.Type.TEXT)
    public static final String SHORT_HEADLINE = "short_headline";
    @Column(Column.Type.TEXT)
    public static final String SUMMARY = "summary";
    @Column(Column.Type.TEXT)
    public static final String VIDEO_IMAGE_URL = "video_image_url";
    @Column(Column.Type.TEXT)
    public static final String VIDEO_URL = "video_url";
    @Column(Column.Type.INTEGER)
    public static final String RUNTIME = "runtime";
    @Column(Column.Type.TEXT)
    public static final String TEAMS = "teams";
    @Column(Column.Type.TEXT)
    public static final String PLAYERS = "players";
    @Column(Column.Type.TEXT)
    public static final String TYPE = "type";
    @Column(Column.Type.TEXT)
    public static final String SUB_TYPE = "sub_type";
    /**
     * SEASON is TEXT here, while TeamStanding declares its season column INTEGER.
     */
    @Column(Column.Type.TEXT)
    public static final String SEASON = "season";
    @Column(Column.Type.TEXT)
    public static final String SEASON_TYPE = "season_type";
    /**
     * The constant is named VIDEO_WATCHED but the column it names is "watched"; queries and
     * ContentValues must use the constant's value.
     */
    @Column(Column.Type.INTEGER)
    public static final String VIDEO_WATCHED = "watched";
    @Column(Column.Type.INTEGER)
    public static final String WEEK = "week";
    @Column(Column.Type.TEXT)
    public static final String ENTITLEMENT = "entitlement";
    @Column(Column.Type.TEXT)
    public static final String GAME_ID = "game_id";
}
