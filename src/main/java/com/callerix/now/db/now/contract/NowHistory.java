/*
 * Declares the ProviGen contract for the history table: each @Column string becomes a column of
 * the given SQLite type, and rows are reached through the @ContentUri address.
 */
package com.callerix.now.db.now.contract;

import android.net.Uri;

import com.tjeannin.provigen.ProviGenBaseContract;
import com.tjeannin.provigen.annotation.Column;
import com.tjeannin.provigen.annotation.ContentUri;

public interface NowHistory extends ProviGenBaseContract {
    public static final @Column("TEXT")
    String VIDEO_IDENTIFIER = "video_identifier";
    public static final @Column("TEXT")
    String USERNAME = "username";
    public static final @Column("INTEGER")
    String WATCHED = "watched";
    public static final @Column("TEXT")
    String KEY = "key";

    @ContentUri
    public static final Uri CONTENT_URI = Uri.parse("content://com.callerix.now/history");
}
