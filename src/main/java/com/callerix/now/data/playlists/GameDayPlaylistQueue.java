/*
 * Plays game day videos by moving one position over a database cursor and turning rows into
 * NFLVideo objects only when they are read. setDataCursor hands in the rows and picks the start
 * position; advance, backtrack and advanceTo move it; current and next read from it. A single
 * lazily created instance keeps the cursor, position and flags between calls, so each new cursor
 * continues from the old position.
 */
package com.callerix.now.data.playlists;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.callerix.now.ads.AdAwarePlayListQueue;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.util.GameDayVideoToNflVideo;
import com.callerix.now.util.Lumberjack;

import java.util.ArrayList;
import java.util.List;

public final class GameDayPlaylistQueue implements AdAwarePlayListQueue<NFLVideo>
{
    private static final String          TAG = GameDayPlaylistQueue.class.getSimpleName();
    private static final Lumberjack      LOG = new Lumberjack(false);
    private static       GameDayPlaylistQueue sInstance;
    private Cursor  mCursor;
    private int     mCurrentPosition;
    /**
     * mFirstLoad is cleared only by advance; the waiting flag is updated only when an open cursor
     * arrives.
     */
    private boolean mFirstLoad = true, mShoudDisplayWaitingForHighlights;

    private GameDayPlaylistQueue() {}

    public static GameDayPlaylistQueue getInstance() {
        if (sInstance == null) {
            sInstance = new GameDayPlaylistQueue();
        }

        return sInstance;
    }

    public void setDataCursor(Cursor cursor, boolean shouldDisplayWaitingForHighlights) {
        LOG.d(TAG, "Data Cursor Null: %b - Display Waiting for Highlights: %b", cursor == null, shouldDisplayWaitingForHighlights);
        mCursor                             = cursor;

        // Returning early keeps the old waiting flag and position.
        if (mCursor == null || mCursor.isClosed()) {
            return;
        }

        mShoudDisplayWaitingForHighlights = shouldDisplayWaitingForHighlights;
        cursor.moveToLast();

        if (mShoudDisplayWaitingForHighlights) {
            if (mCurrentPosition == 0) {
                mCurrentPosition = cursor.getPosition();
            }
        } else {
            // On first load start at the last entry; once past the end, wrap around to the first
            if (mFirstLoad && mCurrentPosition == 0) {
                mCurrentPosition = cursor.getPosition();
            } else if (mCurrentPosition >= cursor.getCount() - 1) {
                cursor.moveToFirst();
                mCurrentPosition = cursor.getPosition();
            }
        }
    }

    @Override
    public boolean isRegisteredForPreloadAd() {
        return false;

    }

    @Override
    public NFLVideo current() {
        // A position at or past the row count gives null rather than wrapping.
        if (mCursor == null || mCurrentPosition >= mCursor.getCount()) {
            return null;
        } else {
            return convert(mCurrentPosition);
        }
    }

    @Override
    public void doUpdates(boolean updating) {
        // noop
    }

    @NonNull
    @Override
    public NFLVideo[] next(int nEntries) {
        NFLVideo[] videoList;

        if (mCursor == null) {
            LOG.w(TAG, "Cursor is null! No data available.");
            return new NFLVideo[] {};
        }

        List<NFLVideo> videos = new ArrayList<>();

        LOG.d(TAG, "Current Position: %d | Next Count Requested: %d | Cursor Count: %d", mCurrentPosition, nEntries, mCursor.getCount());

        // If current is past the EOL, then return 0 videos.
        if (mCurrentPosition >= mCursor.getCount()) {
            LOG.w(TAG, "Position is past the final index. Returning zero entries.");
            videoList = new NFLVideo[videos.size()];
            videos.toArray(videoList);
            return videoList;
        }

        // The cap is the total row count, not the rows left, so positions past the end fail in
        // convert and are skipped: with 5 rows, position 3 and 4 requested, only rows 3 and 4 come
        // back.
        int size = Math.min(nEntries, mCursor.getCount());
        LOG.d(TAG, "Iterating through list of videos to return - Count Size: %d", size);

        for (int i = 0; i < size; i++) {
            NFLVideo video = convert(mCurrentPosition + i);
            if (video != null) {
                videos.add(video);
            }
        }

        videoList = new NFLVideo[videos.size()];
        videos.toArray(videoList);

        return videoList;
    }

    @Override
    public void advance() {
        if (mCursor == null) {
            LOG.w(TAG, "Cursor is null! No data available.");
            return;
        }

        // While the first-load or waiting flag holds, the position steps past the last row and
        // current then returns null; otherwise the last row wraps to 0. With 5 rows, position 4
        // goes to 0 normally, or to 5 in waiting mode.
        if (mFirstLoad || mShoudDisplayWaitingForHighlights || mCurrentPosition < mCursor.getCount() - 1) {
            mFirstLoad = false;
            mCurrentPosition += 1;
        } else {
            mCurrentPosition = 0;
        }
    }

    public void advanceTo(int position) {
        // The position is stored without a range check; reads at a position with no row return
        // null.
        mCurrentPosition = position;
    }

    @Override
    public void backtrack() {
        // Stops at 0 and never wraps to the last row.
        mCurrentPosition = Math.max(0, mCurrentPosition - 1);
    }

    @Override
    public void promote(NFLVideo item) {
        // noop
    }

    @Override
    public void load() {
        // noop
    }

    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public void unload() {

    }

    private NFLVideo convert(int position) {
        // Moves the shared cursor to the row, so the cursor is left wherever the last conversion
        // put it; a closed cursor or a missing row gives null.
        if (mCursor.isClosed() || !mCursor.moveToPosition(position)) {
            return null;
        }

        return GameDayVideoToNflVideo.createNflVideoFromCursor(mCursor);
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    @Override
    public int getPlaylistSize() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    @Override
    public int getChannel() {
        return -4263329;
    }

    @Override
    public String getChannelIdString() {
        return "GAMEDAY_CHANNEL";
    }

    @Override
    public void forwardTo(String contentId) {

    }

    @Override
    public void forwardTo(String contentId, int positionMs) {

    }
}
