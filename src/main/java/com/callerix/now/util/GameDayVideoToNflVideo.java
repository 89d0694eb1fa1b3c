package com.callerix.now.util;

import android.database.Cursor;
import android.database.StaleDataException;

import com.google.gson.JsonObject;
import com.callerix.now.db.now.models.NFLVideo;

/**
 * Converts a game day video to an NFL video
 */
public final class GameDayVideoToNflVideo {
    private GameDayVideoToNflVideo() {

    }

    /**
     * Creates and returns an instance of {@code NFLVideo} from the specified
     * {@code Cursor}.
     *
     * @param cursor An open {@code cursor} positioned at the current video
     * @return The NFL video created from the current item in the cursor, or null if the
     * cursor is empty, closed or stale
     */
    public static NFLVideo createNflVideoFromCursor(final Cursor cursor) {
        NFLVideo video = null;
        // Reads the row the cursor is currently on. The cursor is never moved here.
        if (cursor.getCount() >= 1 && !cursor.isClosed()) {

            try {
                video = new NFLVideo();
                // Every value comes from the column of the same name in the current row.
                video.setVideoIdentifier(
                        cursor.getString(cursor.getColumnIndex("cms_id")));
                video.setFullHeadline(
                        cursor.getString(cursor.getColumnIndex("full_headline")));
                video.setVideoUrl(
                        cursor.getString(cursor.getColumnIndex("video_url")));
                video.setPlayers(
                        cursor.getString(cursor.getColumnIndex("players")));
                video.setSubType(
                        cursor.getString(cursor.getColumnIndex("sub_type")));
                video.setTeams(
                        cursor.getString(cursor.getColumnIndex("teams")));
                video.setType(
                        cursor.getString(cursor.getColumnIndex("type")));
                video.setMediumHeadline(
                        cursor.getString(cursor.getColumnIndex("medium_headline")));
                video.setShortHeadline(
                        cursor.getString(cursor.getColumnIndex("short_headline")));
                video.setSummary(
                        cursor.getString(cursor.getColumnIndex("summary")));
                video.setSeasonType(
                        cursor.getString(cursor.getColumnIndex("season_type")));
                video.setSeason(
                        cursor.getString(cursor.getColumnIndex("season")));
                video.setWeek(
                        cursor.getString(cursor.getColumnIndex("week")));
                video.setRunTime(
                        cursor.getLong(cursor.getColumnIndex("runtime")));

                // video_url is read a second time for the CDN data. A null column value becomes a
                // JSON null, e.g. {"videoUrl":"a","videoImageUrl":null}.
                JsonObject cdnData = new JsonObject();
                cdnData.addProperty("videoUrl", cursor.getString(cursor.getColumnIndex("video_url")));
                cdnData.addProperty("videoImageUrl", cursor.getString(cursor.getColumnIndex("video_image_url")));
                video.setCdnData(cdnData.toString());
            } catch (StaleDataException e) {
                video = null;
            }
        }

        return video;
    }
}
