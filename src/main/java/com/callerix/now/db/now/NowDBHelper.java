/*
 * Caches videos, channel playlists and watch history through the ContentResolver, turning model
 * objects into ContentValues on write and reading cursors back into model objects. Most calls run
 * on the caller's thread; only removeCachedPlaylist runs its delete on the RxJava io scheduler and
 * reports failures to a GenericErrorObserver. History lookups are limited to the account from
 * Me.getMe() and to the last three months, and clearOldHistory deletes rows older than that
 * window. Each private cursor reader closes the cursor it is given in a finally block, so the
 * caller hands over ownership and must not reuse it. Nested metadata objects are stored as Gson
 * JSON text, and playlist video identifiers are stored as one comma-joined string.
 */
package com.callerix.now.db.now;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.callerix.now.api.nflnow.model.metadata.CdnData;
import com.callerix.now.api.nflnow.model.metadata.OverlayPromo;
import com.callerix.now.api.nflnow.model.metadata.TvShow;
import com.callerix.now.db.now.contract.NowHistory;
import com.callerix.now.db.now.contract.NowPlaylist;
import com.callerix.now.db.now.contract.NowVideo;
import com.callerix.now.db.now.models.NFLHistory;
import com.callerix.now.db.now.models.NFLPlaylist;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.observers.GenericErrorObserver;
import com.callerix.now.sync.identity.Me;
import com.callerix.now.util.Lumberjack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class NowDBHelper {

    /**
     * Appended to a column name to build a one-parameter selection such as "channel = ? ", so the
     * value travels in the selection args instead of being spliced into the SQL.
     */
    public static final String SEPARATOR_QUERY = " = ? ";

    private static final String TAG = "NowDBHelper";
    @NonNull
    private final Context mContext;
    private static final Lumberjack LOG = new Lumberjack(false);

    public NowDBHelper(@NonNull Context context) {
        // Keeps the application context rather than the one passed in, so a long-lived helper does
        // not hold on to an Activity or Service.
        mContext = context.getApplicationContext();
    }

    /**
     * NowProvider puts a UNIQUE REPLACE constraint on video_identifier, so inserting a video whose
     * identifier is already cached replaces that row instead of adding a second one.
     */
    public void insert(@NonNull NFLVideo nflVideo) {
        mContext.getContentResolver().insert(NowVideo.CONTENT_URI, getContentValue(nflVideo));
    }

    /**
     * History rows are unique on "key" with REPLACE, so inserting the same key again overwrites
     * the earlier watch record.
     */
    public void insert(@NonNull NFLHistory history) {
        mContext.getContentResolver().insert(NowHistory.CONTENT_URI, getContentValue(history));
    }

    /**
     * Playlists are unique on "channel" with REPLACE, so each channel keeps at most one cached
     * playlist and a new insert overwrites it.
     */
    public void insert(@NonNull NFLPlaylist nflPlaylist) {
        mContext.getContentResolver().insert(NowPlaylist.CONTENT_URI, getContentValue(nflPlaylist));
    }
    /**
     * Returns at once and deletes later on an io thread, so a findPlaylistByIdentifier call made
     * right after may still see the old row; exceptions from the delete go to the
     * GenericErrorObserver with a message naming the channel.
     */
    public void removeCachedPlaylist(final int channelId) {
        LOG.d(TAG, "Deleting old cached playlist with channel id: %d", channelId);

       Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                try {
                    // The int channel id is turned into a string because selection args are
                    // strings; for channel 7 the filter becomes "channel = ? " with args {"7"}.
                    mContext.getContentResolver().delete(NowPlaylist.CONTENT_URI, "channel" + SEPARATOR_QUERY, new String[]{String.valueOf(channelId)});
                    subscriber.onCompleted();
                } catch (Exception exception) {
                    subscriber.onError(exception);
                }
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new GenericErrorObserver("Unable to remove channel " + channelId + " playlist from cache."));
    }

    @Nullable
    public NFLVideo findVideoByIdentifier(@NonNull String videoIdentifier) {
        NFLVideo nflVideo = null;
        Cursor cursor = mContext.getContentResolver()
                .query(NowVideo.CONTENT_URI, null, "video_identifier" + SEPARATOR_QUERY, new String[]{videoIdentifier}, "");
        // A null cursor means the query itself produced nothing; a non-null cursor may still be
        // empty, and getNFLVideo then returns null.
        if (cursor != null) {
            LOG.d(TAG, "Found video %s in cache.", videoIdentifier);
            nflVideo = getNFLVideo(cursor);
        } else {
            LOG.e(TAG, "Unable to find video %s in cache.", videoIdentifier);
        }
        return nflVideo;
    }

    @NonNull
    public List<NFLVideo> findHistory() {
        // The no-account and null-cursor paths return this immutable empty list, while the success
        // path returns a new ArrayList, so callers should not add to the result.
        List<NFLVideo> nflVideos = Collections.emptyList();
        Me me = Me.getMe();
        if (null != me && null != me.getAccountName()) {
            // Cutoff in epoch milliseconds three calendar months before now; only rows with
            // "watched" at or after it are returned, and only for the current account name.
            String gmtTime = String.valueOf(DateTime.now().minusMonths(3).getMillis());
            Cursor cursor = mContext.getContentResolver()
                    .query(NowHistory.CONTENT_URI, null,
                            "watched >= ? AND username = ? ",
                            new String[]{gmtTime, me.getAccountName()}, "");
            if (cursor != null) {
                LOG.d(TAG, "Found %d historical videos in cache.", cursor.getCount());
                // Only video identifiers are filled in; callers that need full video data have to
                // look each one up, for example with findVideoByIdentifier.
                nflVideos = getNFLHistories(cursor);
            } else {
                LOG.e(TAG, "Unable to find historical videos in cache.");
            }
        }
        return nflVideos;
    }

    public void clearOldHistory() {
        // Uses the same three-month cutoff as findHistory but with no username filter, so old rows
        // are removed for every account, and a row exactly at the cutoff is deleted too.
        String gmtTime = String.valueOf(DateTime.now().minusMonths(3).getMillis());
        mContext.getContentResolver()
                .delete(NowHistory.CONTENT_URI,
                        "watched <= ?",
                        new String[]{gmtTime});
    }

    @Nullable
    public NFLHistory findVideoInHistory(@NonNull NFLVideo nflVideo) {
        NFLHistory nflHistory = null;
        Me me = Me.getMe();
        if (null != me && null != me.getAccountName()) {
            // With no identifier there is nothing to match on, so no query runs and null is
            // returned.
            if (null == nflVideo.getVideoIdentifier()) {
                LOG.e(TAG, "Video Identifier is null!");
            } else {
                Cursor cursor = mContext.getContentResolver()
                        .query(NowHistory.CONTENT_URI, null,
                                "video_identifier = ? AND username = ? ",
                                new String[]{nflVideo.getVideoIdentifier(), me.getAccountName()}, "");
                if (cursor != null) {
                    LOG.d(TAG, "Found history for video %s in cache.", nflVideo.getVideoIdentifier());
                    // Reads only the first matching row; nothing else is read from the cursor.
                    nflHistory = getNFLHistory(cursor);
                } else {
                    LOG.e(TAG, "Unable to find history for video %s.", nflVideo.getVideoIdentifier());
                }
            }
        }
        return nflHistory;
    }

    @Nullable
    public NFLPlaylist findPlaylistByIdentifier(@NonNull String channelId) {
        NFLPlaylist nflPlaylist = null;
        Cursor cursor = mContext.getContentResolver()
                .query(NowPlaylist.CONTENT_URI, null, "channel" + SEPARATOR_QUERY, new String[]{channelId}, "");
        if (cursor != null) {
            LOG.d(TAG, "Found playlist for channel %s in cache.", channelId);
            nflPlaylist = getNFLPlaylist(cursor);
        } else {
            LOG.e(TAG, "Unable to find playlist %s in cache.", channelId);
        }
        return nflPlaylist;
    }

    @NonNull
    private ContentValues getContentValue(@NonNull NFLVideo nflVideo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("video_identifier", nflVideo.getVideoIdentifier());
        // Nested objects are serialized to JSON with their declared type; a null object is stored
        // as a SQL null because swapPOJOforJSON returns null.
        contentValues.put("cdn_data", swapPOJOforJSON(nflVideo.getCdnData(), CdnData.class));
        contentValues.put("channel", nflVideo.getChannel());
        contentValues.put("content_provider", nflVideo.getContentProvider());
        contentValues.put("entitlement", nflVideo.getEntitlement());
        contentValues.put("events", nflVideo.getEvents());
        contentValues.put("original_publish_date", nflVideo.getOriginalPublishDate());
        contentValues.put("full_headline", nflVideo.getFullHeadline());
        contentValues.put("medium_headline", nflVideo.getMediumHeadline());
        contentValues.put("games", nflVideo.getGames());
        contentValues.put("origin", nflVideo.getOrigin());
        contentValues.put("modified_date", nflVideo.getModifiedDate());
        contentValues.put("teams", nflVideo.getTeams());
        contentValues.put("short_headline", nflVideo.getShortHeadline());
        contentValues.put("overlay_promo", swapPOJOforJSON(nflVideo.getOverlayPromo(), OverlayPromo.class));
        contentValues.put("season_type", nflVideo.getSeasonType());
        contentValues.put("week", nflVideo.getWeek());
        // getNFLVideo reads this column back as an int and treats only 1 as true.
        contentValues.put("no_preroll", nflVideo.getNoPreroll());
        contentValues.put("season", nflVideo.getSeason());
        contentValues.put("players", nflVideo.getPlayers());
        contentValues.put("tv_show", swapPOJOforJSON(nflVideo.getTvShow(), TvShow.class));
        contentValues.put("inserted", nflVideo.getInserted());
        contentValues.put("primary_channel", nflVideo.getPrimaryChannel());
        contentValues.put("persons", nflVideo.getPersons());
        contentValues.put("partner", nflVideo.getPartner());
        contentValues.put("topics", nflVideo.getTopics());
        contentValues.put("subtype", nflVideo.getSubType());
        contentValues.put("type", nflVideo.getType());
        contentValues.put("runtime", nflVideo.getRunTime());
        contentValues.put("summary", nflVideo.getSummary());

        return contentValues;
    }

    @NonNull
    private ContentValues getContentValue(@NonNull NFLPlaylist nflPlaylist) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("channel", nflPlaylist.getChannelId());
        contentValues.put("playlist_id", nflPlaylist.getUniqueId());
        // The identifier array is saved as one string, e.g. {"a","b","c"} becomes "a,b,c", and an
        // empty array becomes "".
        contentValues.put("video_identifiers", stringArrayToCSV(nflPlaylist.getPlaylistVideoIdentifiers()));

        return contentValues;
    }

    @NonNull
    private ContentValues getContentValue(@NonNull NFLHistory nflHistory) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("username", nflHistory.getUsername());
        contentValues.put("video_identifier", nflHistory.getVideoIdentifier());
        contentValues.put("watched", nflHistory.getWatchDateTime());
        // "key" is the UNIQUE REPLACE column for history, so it decides whether this insert adds a
        // row or overwrites one.
        contentValues.put("key", nflHistory.getKey());

        return contentValues;
    }

    @Nullable
    private NFLPlaylist getNFLPlaylist(@NonNull Cursor cursor) {
        NFLPlaylist nflPlaylist = null;

        try {
            if (cursor.moveToFirst()) {
                nflPlaylist = new NFLPlaylist();
                // The video identifiers are passed on as the stored comma-joined string, just as
                // written by stringArrayToCSV.
                nflPlaylist.setChannelId(cursor.getInt(cursor.getColumnIndex("channel")));
                nflPlaylist.setUniqueId(cursor.getLong(cursor.getColumnIndex("playlist_id")));
                nflPlaylist.setPlaylistVideoIdentifiers(cursor.getString(cursor.getColumnIndex("video_identifiers")));
            }
        } catch (Exception exception) {
            LOG.e(TAG, exception);
        } finally {
            cursor.close();
        }

        return nflPlaylist;
    }

    @NonNull
    private ArrayList<NFLVideo> getNFLHistories(@NonNull Cursor cursor) {
        ArrayList<NFLVideo> videos = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                NFLVideo nflVideo = new NFLVideo();
                nflVideo.setVideoIdentifier(cursor.getString(cursor.getColumnIndex("video_identifier")));
                videos.add(nflVideo);
            }
        } catch (Exception exception) {
            LOG.e(TAG, exception);
        } finally {
            cursor.close();
        }
        return videos;
    }

    @Nullable
    private NFLHistory getNFLHistory(@NonNull Cursor cursor) {
        // If the query matched no rows, moveToFirst fails and null is returned.
        NFLHistory nflHistory = null;

        try {
            if (cursor.moveToFirst()) {
                nflHistory = new NFLHistory();
                nflHistory.setVideoIdentifier(cursor.getString(cursor.getColumnIndex("video_identifier")));
                nflHistory.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                // The watch time is read as a long, the same epoch-millisecond scale findHistory
                // and clearOldHistory compare against.
                nflHistory.setWatchedDateTime(cursor.getLong(cursor.getColumnIndex("watched")));
            }
        } catch (Exception exception) {
            LOG.e(TAG, exception);
        } finally {
            cursor.close();
        }
        return nflHistory;
    }

    @Nullable
    private NFLVideo getNFLVideo(@NonNull Cursor cursor) {
        NFLVideo nflVideo = null;

        try {
            if (cursor.moveToFirst()) {
                nflVideo = new NFLVideo();
                nflVideo.setVideoIdentifier(cursor.getString(cursor.getColumnIndex("video_identifier")));
                // JSON-backed columns such as cdn_data, overlay_promo and tv_show are handed to
                // the setters as raw strings, not parsed here.
                nflVideo.setCdnData(cursor.getString(cursor.getColumnIndex("cdn_data")));
                nflVideo.setChannel(cursor.getInt(cursor.getColumnIndex("channel")));
                nflVideo.setContentProvider(cursor.getString(cursor.getColumnIndex("content_provider")));
                nflVideo.setEntitlement(cursor.getString(cursor.getColumnIndex("entitlement")));
                nflVideo.setEvents(cursor.getString(cursor.getColumnIndex("events")));
                nflVideo.setOriginalPublishDate(cursor.getLong(cursor.getColumnIndex("original_publish_date")));
                nflVideo.setFullHeadline(cursor.getString(cursor.getColumnIndex("full_headline")));
                nflVideo.setMediumHeadline(cursor.getString(cursor.getColumnIndex("medium_headline")));
                nflVideo.setGames(cursor.getString(cursor.getColumnIndex("games")));
                nflVideo.setOrigin(cursor.getString(cursor.getColumnIndex("origin")));
                nflVideo.setModifiedDate(cursor.getLong(cursor.getColumnIndex("modified_date")));
                nflVideo.setTeams(cursor.getString(cursor.getColumnIndex("teams")));
                nflVideo.setShortHeadline(cursor.getString(cursor.getColumnIndex("short_headline")));
                nflVideo.setOverlayPromo(cursor.getString(cursor.getColumnIndex("overlay_promo")));
                nflVideo.setSeasonType(cursor.getString(cursor.getColumnIndex("season_type")));
                nflVideo.setWeek(cursor.getString(cursor.getColumnIndex("week")));
                // A stored 1 maps to true; 0, or any other value, maps to false.
                nflVideo.setNoPreroll(cursor.getInt(cursor.getColumnIndex("no_preroll")) == 1);
                nflVideo.setSeason(cursor.getString(cursor.getColumnIndex("season")));
                nflVideo.setPlayers(cursor.getString(cursor.getColumnIndex("players")));
                nflVideo.setTvShow(cursor.getString(cursor.getColumnIndex("tv_show")));
                nflVideo.setInserted(cursor.getLong(cursor.getColumnIndex("inserted")));
                nflVideo.setPrimaryChannel(cursor.getString(cursor.getColumnIndex("primary_channel")));
                nflVideo.setPersons(cursor.getString(cursor.getColumnIndex("persons")));
                nflVideo.setPartner(cursor.getString(cursor.getColumnIndex("partner")));
                nflVideo.setTopics(cursor.getString(cursor.getColumnIndex("topics")));
                nflVideo.setSubType(cursor.getString(cursor.getColumnIndex("subtype")));
                nflVideo.setType(cursor.getString(cursor.getColumnIndex("type")));
                nflVideo.setRunTime(cursor.getLong(cursor.getColumnIndex("runtime")));
                nflVideo.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
            }
        } catch (Exception exception) {
            LOG.e(TAG, exception);
        } finally {
            cursor.close();
        }
        return nflVideo;
    }

    @Nullable
    private String swapPOJOforJSON(@Nullable Object pojo, @NonNull Type type) {
        String toReturn = null;

        if (null != pojo) {
            // A new Gson is built on each call; the type argument makes serialization follow the
            // declared class rather than the runtime subclass.
            Gson gson = new GsonBuilder().create();
            toReturn = gson.toJson(pojo, type);
        }

        return toReturn;
    }

    @Nullable
    private Object swapJSONforPOJO(@Nullable String json, @NonNull Type type) {
        Object pojo = null;
        if (null != json) {
            Gson gson = new GsonBuilder().create();
            // Mirrors swapPOJOforJSON: null JSON gives null, otherwise Gson parses into the given
            // type and returns it as Object, which the caller must cast.
            pojo = gson.fromJson(json, type);
        }

        return pojo;
    }

    @NonNull
    private String stringArrayToCSV(@NonNull String[] array) {
        String csv = "";

        // An empty array skips the builder and returns "".
        if (array.length > 0) {
            StringBuilder builder = new StringBuilder();
            // Appends every element but the last with a trailing comma, then the last one bare;
            // {"x","y"} gives "x," and then "x,y".
            for (int i = 0; i < array.length - 1; i++) {
                builder.append(array[i]).append(',');
            }
            builder.append(array[array.length - 1]);
            csv = builder.toString();
        }

        return csv;
    }
}
