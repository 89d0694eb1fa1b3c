/*
 * Declares the ProviGen contract for the video table, listing each stored field of a video as a
 * typed column; the library reads the @Column annotations to build the table and the @ContentUri
 * value to route queries. The dates, runtime, channel, inserted and no_preroll columns are INTEGER
 * and the rest are TEXT.
 */
package com.callerix.now.db.now.contract;

import android.net.Uri;

import com.tjeannin.provigen.ProviGenBaseContract;
import com.tjeannin.provigen.annotation.Column;
import com.tjeannin.provigen.annotation.ContentUri;

public interface NowVideo extends ProviGenBaseContract {
    public static final @Column("TEXT")
    String TEAMS = "teams";
    public static final @Column("TEXT")
    String PLAYERS = "players";
    public static final @Column("TEXT")
    String GAMES = "games";
    public static final @Column("TEXT")
    String EVENTS = "events";
    public static final @Column("TEXT")
    String PERSONS = "persons";
    public static final @Column("TEXT")
    String TOPICS = "topics";
    /**
     * Same column string as NowHistory.VIDEO_IDENTIFIER; NFLHistory copies its identifier from
     * NFLVideo.getVideoIdentifier(), so history rows can be matched to video rows by this value.
     */
    public static final @Column("TEXT")
    String VIDEO_IDENTIFIER = "video_identifier";
    /**
     * INTEGER storage makes sorting by publish or modified date a numeric comparison rather than a
     * text one.
     */
    public static final @Column("INTEGER")
    String ORIGINAL_PUBLISH_DATE = "original_publish_date";
    public static final @Column("INTEGER")
    String MODIFIED_DATE = "modified_date";
    public static final @Column("TEXT")
    String PRIMARY_CHANNEL = "primary_channel";
    public static final @Column("TEXT")
    String FULL_HEADLINE = "full_headline";
    public static final @Column("TEXT")
    String MEDIUM_HEADLINE = "medium_headline";
    public static final @Column("TEXT")
    String SHORT_HEADLINE = "short_headline";
    public static final @Column("TEXT")
    String SUMMARY = "summary";
    public static final @Column("INTEGER")
    String RUNTIME = "runtime";
    public static final @Column("TEXT")
    String PARTNER = "partner";
    public static final @Column("TEXT")
    String ORIGIN = "origin";
    public static final @Column("TEXT")
    String TV_SHOW = "tv_show";
    public static final @Column("TEXT")
    String SUBTYPE = "subtype";
    public static final @Column("TEXT")
    String TYPE = "type";
    public static final @Column("TEXT")
    String WEEK = "week";
    public static final @Column("TEXT")
    String SEASON = "season";
    public static final @Column("TEXT")
    String SEASON_TYPE = "season_type";
    public static final @Column("INTEGER")
    String CHANNEL = "channel";
    public static final @Column("INTEGER")
    String INSERTED = "inserted";
    public static final @Column("TEXT")
    String OVERLAY_PROMO = "overlay_promo";
    public static final @Column("INTEGER")
    String NO_PREROLL = "no_preroll";
    /**
     * The constant name CDNDATA maps to the underscored column "cdn_data".
     */
    public static final @Column("TEXT")
    String CDNDATA = "cdn_data";
    public static final @Column("TEXT")
    String ENTITLEMENT = "entitlement";
    public static final @Column("TEXT")
    String CONTENT_PROVIDER = "content_provider";

    /**
     * All three contracts share the com.callerix.now authority; only the path picks the table.
     */
    @ContentUri
    public static final Uri CONTENT_URI = Uri.parse("content://com.callerix.now/video");
}
