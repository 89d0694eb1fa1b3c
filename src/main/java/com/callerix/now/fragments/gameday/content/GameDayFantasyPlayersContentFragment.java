/*
 * Shows game-day videos about the user's favourite players. onCreate shows a loading overlay and
 * fetches the user's preferences. LoadUserPrefObserver adds the favourite player ids, then on
 * completion starts or restarts loader 1000 and hides the overlay; an error hides the overlay
 * without loading. The loader ORs one clause per player id, and its results rebuild the video
 * list, the playlist queue and the header counts. onResume either reuses the queue QueueMaster
 * already holds for this channel or makes a new one.
 */
package com.callerix.now.fragments.gameday.content;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

import com.callerix.now.api.nflnow.NFLNowApiClient;
import com.callerix.now.api.nflnow.model.preferences.UserPreferences;
import com.callerix.now.common.filters.PassThroughVideoFilter;
import com.callerix.now.common.filters.VideoFilter;
import com.callerix.now.data.playlists.SimplePlayListQueue;
import com.callerix.now.data.playlists.base.PlayListQueue;
import com.callerix.now.data.playlists.controller.QueueMaster;
import com.callerix.now.db.gameday.contract.GameDayVideo;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.fragments.gameday.content.base.BaseGameDayContentFragment;
import com.callerix.now.net.functions.RetryFunc;
import com.callerix.now.observers.NetworkAwareObserver;
import com.callerix.now.util.GameDayVideoToNflVideo;
import com.callerix.now.util.Logger;
import com.callerix.now.widgets.playlists.FilterView;
import com.callerix.now.widgets.playlists.headers.GameDayFantasyPlayersContentHeaderView;

import java.util.ArrayList;
import java.util.Collections;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GameDayFantasyPlayersContentFragment extends BaseGameDayContentFragment {

    private static final String TAG = "GameDayFantasyPlayersContentFragment";
    private GameDayFantasyPlayersContentHeaderView mHeaderView;
    private GamedayVideoCallbacks mGamedayVideoCallbacks;
    private ArrayList<String> mPlayersId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPlayersId = new ArrayList<>();

        mGamedayVideoCallbacks = new GamedayVideoCallbacks();

        // The overlay is dismissed on completion, on error, or right away when no client can be
        // built.
        mFragmentUtils.showLoadingOverlay();

        NFLNowApiClient nflNowApiClient = NFLNowApiClient.buildNFLPreferencesClient();
        // Without a client no loader is started, so the video list stays as the base class left
        // it.
        if (nflNowApiClient != null) {
            nflNowApiClient.getPreferences()
                    .retry(new RetryFunc(getActivity(), true))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new LoadUserPrefObserver());
        } else {
            Logger.d(TAG, "Failed to load NFL Now Preferences.");
            mFragmentUtils.dismissLoadingOverlay();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // When QueueMaster's loaded queue belongs to this channel, the same object is reused, so
        // the fragment and QueueMaster share it. Otherwise a new empty queue with the
        // "FantasyPlayers" id is created.
        if (isCurrentPlaylistQueueForChannel()) {
            mPlaylistQueue = (SimplePlayListQueue) QueueMaster.getInstance().getLoadedPlayListQueue();
        } else {
            mPlaylistQueue = new SimplePlayListQueue("FantasyPlayers");
        }
    }

    private boolean isCurrentPlaylistQueueForChannel() {
        PlayListQueue queue =  QueueMaster.getInstance().getLoadedPlayListQueue();

        // Any other queue type, or no queue at all, fails the instanceof test and counts as not
        // belonging to this channel.
        if (queue instanceof SimplePlayListQueue) {
            return "FantasyPlayers".equals(((SimplePlayListQueue)queue).getQueueId());
        }
        return false;
    }

    @Override
    protected View getHeaderView() {
        if (mHeaderView == null) {
            mHeaderView = new GameDayFantasyPlayersContentHeaderView(getActivity());
            mHeaderView.setOnFilterChangeListener(new FilterView.OnFilterChangeListener() {
                @Override
                public void filterChanged(VideoFilter newFilter) {
                    mHeaderView.setQuantityVideo(getFilteredVideos().size());
                    onFilterChanged();
                }
            });
        }
        return mHeaderView;
    }

    @Override
    protected VideoFilter getVideoFilter() {
        return mHeaderView != null ? mHeaderView.getFilter() : new PassThroughVideoFilter();
    }

    @NonNull
    private String gamesFromPlayersQuery() {
        ArrayList<String> queryArray = new ArrayList<>();
        for (String playerId: mPlayersId) {
            if (!"false".equals(playerId)) {
                queryArray.add("(season=? AND season_type=? AND week=? AND players LIKE ?)");
            }
        }
        // With no usable ids the selection is "0", which SQLite treats as false, so the query
        // matches no rows. The matching argument array is empty.
        if (queryArray.isEmpty()) {
            return "0";
        }
        return TextUtils.join(" OR ", queryArray);
    }

    @NonNull
    private String[] gamesFromPlayersQueryArgs() {
        // Adds four arguments per usable id, skipping the same ids as gamesFromPlayersQuery so
        // every placeholder gets its value. For example, id 42 adds season, type, week and "%42%".
        ArrayList<String> argsArray = new ArrayList<>();
        for (String playerId: mPlayersId) {
            if (!"false".equals(playerId)) {
                argsArray.add(String.valueOf(mSeason));
                argsArray.add(String.valueOf(mSeasonType));
                argsArray.add(String.valueOf(mWeek));
                argsArray.add("%" + String.valueOf(playerId) + "%");
            }
        }
        return argsArray.toArray(new String[argsArray.size()]);
    }

    private class GamedayVideoCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        @NonNull
        @Override
        public CursorLoader onCreateLoader(int id, @Nullable Bundle bundle) {
            // The selection is built from mPlayersId at creation time, so a restart after more ids
            // arrive queries the new set.
            return new CursorLoader(getActivity(),
                    GameDayVideo.CONTENT_URI,
                    null,
                    gamesFromPlayersQuery(),
                    gamesFromPlayersQueryArgs(),
                    null);
        }

        @Override
        public void onLoadFinished(Loader loader, @Nullable Cursor cursor) {
            Logger.d(TAG, "onQueryComplete");
            // A null cursor leaves the previous list. Any exception while rebuilding is logged;
            // the loader owns and closes the cursor.
            if (cursor != null) {
                mAllVideos.clear();
                try {
                    // Rewinding ensures the loop starts from the first row, wherever the cursor
                    // was left.
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        NFLVideo video = GameDayVideoToNflVideo.createNflVideoFromCursor(cursor);
                        mAllVideos.add(video);
                    }
                    Logger.d(TAG, "Showing %d videos.", mAllVideos.size());
                    // This runs before the queue is cleared and refilled, so the base class sees
                    // the new list while the queue still holds the old videos.
                    onPlaylistChanged();
                    mPlaylistQueue.clear();
                    mPlaylistQueue.addVideos(getFilteredVideos());
                    mHeaderView.setTotalVideo(mAllVideos.size());
                    mHeaderView.setQuantityVideo(getFilteredVideos().size());

                } catch (Exception e) {
                    Logger.e(TAG, e);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    }

    private final class LoadUserPrefObserver extends NetworkAwareObserver<UserPreferences> {

        @Override
        public void onCompleted() {
            // This runs even if onNext added no ids, and then the "0" selection yields an empty
            // list. initLoader is used the first time, restartLoader afterwards.
            Loader loader = getLoaderManager().getLoader(1000);
            if (loader == null) {
                getLoaderManager().initLoader(1000, null, mGamedayVideoCallbacks);
            } else {
                getLoaderManager().restartLoader(1000, null, mGamedayVideoCallbacks);
            }
            mFragmentUtils.dismissLoadingOverlay();
        }

        @Override
        public void onError(Throwable throwable) {
            // On error the loader is not started, so no video query runs for this fragment
            // instance.
            super.onError(throwable);
            mFragmentUtils.dismissLoadingOverlay();
        }

        @Override
        public void onNext(UserPreferences userPreferences) {

            // Favourites are appended without a duplicate check, so a repeated id adds a repeated
            // OR clause. Null preferences leave mPlayersId unchanged.
            if (userPreferences != null && userPreferences.getFavoritesPref() != null) {
                Collections.addAll(mPlayersId, userPreferences.getFavoritesPref().getFavoritePlayers());
            } else {
                Logger.d(TAG, "preferences null - skipped during registration?");
            }
        }
    }
}
