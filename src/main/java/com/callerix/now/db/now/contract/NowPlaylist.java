/*
 * Declares the ProviGen contract for the playlist table, with column types taken from the @Column
 * annotations.
 */
package com.callerix.now.db.now.contract;

import android.net.Uri;

import com.tjeannin.provigen.ProviGenBaseContract;
import com.tjeannin.provigen.annotation.Column;
import com.tjeannin.provigen.annotation.ContentUri;

public interface NowPlaylist extends ProviGenBaseContract {
    /**
     * Constant names differ from their column strings, so raw SQL must use "playlist_id",
     * "video_identifiers" and "channel".
     */
    public static final @Column("TEXT")
    String UNIQUE_ID = "playlist_id";
    public static final @Column("TEXT")
    String VIDEO_IDS = "video_identifiers";
    public static final @Column("TEXT")
    String CHANNEL_ID = "channel";

    @ContentUri
    public static final Uri CONTENT_URI = Uri.parse("content://com.callerix.now/playlist");
}
