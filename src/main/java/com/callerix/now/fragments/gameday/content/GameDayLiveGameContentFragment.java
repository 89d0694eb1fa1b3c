/*
 * Shows one game's highlight videos and a scoreboard banner for the game matching mGameId in the
 * given season, season type and week. Three loaders feed it: id 1000 reads video rows from the
 * content provider, id 1001 loads the week's matchups, and id 1002 loads team standings. They
 * write into the shared header view and into the playlist fields from the base class. When the
 * matchup load finds this game, it fills in scores, logos and game time, then starts the standings
 * load. Between onResume and onPause, bus events, polling and a standings content observer restart
 * the matching loaders.
 */
package com.callerix.now.fragments.gameday.content;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;

import com.callerix.now.api.feedfactory.model.Matchup;
import com.callerix.now.api.nflnow.model.metadata.CdnData;
import com.callerix.now.common.CommBus;
import com.callerix.now.common.filters.PassThroughVideoFilter;
import com.callerix.now.common.filters.VideoFilter;
import com.callerix.now.db.gameday.contract.GameDayVideo;
import com.callerix.now.db.gameday.contract.TeamStanding;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.events.gameday.GameDayHighlightsEvent;
import com.callerix.now.events.gameday.GameDayMatchUpsEvent;
import com.callerix.now.fragments.gameday.content.base.BaseGameDayContentFragment;
import com.callerix.now.loader.GameDayMatchupsLoader;
import com.callerix.now.loader.TeamStandingsLoader;
import com.callerix.now.services.GameDayService;
import com.callerix.now.services.GenericPollingService;
import com.callerix.now.util.GameDayVideoToNflVideo;
import com.callerix.now.util.Logger;
import com.callerix.now.widgets.playlists.FilterView;
import com.callerix.now.widgets.playlists.headers.GameDayLiveGameContentHeaderView;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment to show live games and handle the callbacks for the loaders
 */
public class GameDayLiveGameContentFragment extends BaseGameDayContentFragment {

    private static final String TAG = GameDayLiveGameContentFragment.class.getSimpleName();
    private GameDayLiveGameContentHeaderView mHeaderView;
    private MatchUpLoaderCallbacks mMatchUpLoaderCallbacks;
    private GamedayVideoCallbacks mGamedayVideoCallbacks;
    private StandingsLoaderCallbacks mStandingsLoaderCallbacks;
    /**
     * Assigned only to a loaded matchup whose gameSchedule is non-null and has this fragment's
     * game id. A later load with no match leaves the earlier value in place.
     */
    private Matchup mMatchup;
    /**
     * Set once the standings loader (id 1002) has been created. From then on, loadTeamStandings
     * restarts that loader instead of initializing it.
     */
    private boolean mIsTeamStandingsLoaderInitialized;
    private TeamStandingsContentObserver mTeamStandingsContentObserver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Handler is bound to the thread running onCreate, so onChange runs on that thread,
        // where the loaders and views are touched.
        mTeamStandingsContentObserver = new TeamStandingsContentObserver(new Handler());

        mMatchUpLoaderCallbacks = new MatchUpLoaderCallbacks();
        mGamedayVideoCallbacks = new GamedayVideoCallbacks();
        mStandingsLoaderCallbacks = new StandingsLoaderCallbacks();

        // initLoader reuses an existing loader with id 1001 if one exists and delivers its last
        // result. Otherwise it calls MatchUpLoaderCallbacks.onCreateLoader, which shows the
        // loading overlay.
        getLoaderManager().initLoader(1001, null, mMatchUpLoaderCallbacks);
    }

    @Override
    public void onResume() {
        super.onResume();

        // register this fragment with the bus to get matchup event updated
        CommBus.getInstance().register(this);

        // start polling for team records
        startPollingForTeamRecords();

        // register for team standings content changes
        getActivity().getContentResolver().registerContentObserver(TeamStanding.CONTENT_URI, false,
                mTeamStandingsContentObserver);

        // restartLoader drops any cached cursor, so each resume runs the video query again.
        loadVideos();
    }

    /**
     * Undoes each registration made in onResume, in the same order, so no bus events, polling or
     * observer callbacks arrive while paused.
     */
    @Override
    public void onPause() {
        // unregister this fragment with the bus to get matchup event updated
        CommBus.getInstance().unregister(this);

        // stop polling for team records
        stopPollingForTeamRecords();

        // unregister content observer
        getActivity().getContentResolver().unregisterContentObserver(mTeamStandingsContentObserver);

        super.onPause();
    }

    /**
     * Runs before onResume, whose loadVideos call restarts this same id 1000 loader.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //init the playlist loader
        getLoaderManager().initLoader(1000, null, mGamedayVideoCallbacks);
    }

    @Override
    protected View getHeaderView() {
        // The header is built lazily on first request, so the filter listener is attached only
        // once.
        if (null == mHeaderView) {
            mHeaderView = new GameDayLiveGameContentHeaderView(getActivity());
            mHeaderView.setOnFilterChangeListener(new FilterView.OnFilterChangeListener() {
                @Override
                public void filterChanged(VideoFilter newFilter) {
                    // The visible count is updated before onFilterChanged is notified of the new
                    // filter.
                    mHeaderView.setQuantityVideo(getFilteredVideos().size());

                    onFilterChanged();
                }
            });
        }
        return mHeaderView;
    }

    @Override
    protected VideoFilter getVideoFilter() {
        // Until the header exists, a pass-through filter stands in, so callers always get a
        // non-null filter.
        return mHeaderView != null ? mHeaderView.getFilter() : new PassThroughVideoFilter();
    }

    @Override
    protected void onPlaylistChanged() {

        // The banner background comes from the first video's CDN image. If the list is empty or
        // that video has no CDN data, the background is left as it was.
        if (mAllVideos.size() > 0) {
            final CdnData cdnData = mAllVideos.get(0).getCdnData();

            if (cdnData != null) {
                mHeaderView.getBannerView().setBackgroundImage(cdnData.getVideoImageUrl());
            }
        }

        // The queue is cleared and rebuilt from the full, unfiltered video list on every change,
        // so it never holds stale entries.
        mPlaylistQueue.clear();
        mPlaylistQueue.addVideos(mAllVideos);

        super.onPlaylistChanged();
    }

    @SuppressFBWarnings("UcF")
    public void onEventMainThread(GameDayMatchUpsEvent event) {
        // restartLoader, unlike initLoader, forces a new matchup query instead of redelivering the
        // previous result.
        getLoaderManager().restartLoader(1001, null, mMatchUpLoaderCallbacks);
    }

    public void onEventMainThread(GameDayHighlightsEvent event) {
        loadVideos();
    }

    /**
     * Shared by onResume and the highlights event. Each call discards the old loader and queries
     * again with the current season, week and game id.
     */
    private void loadVideos() {
        getLoaderManager().restartLoader(1000, null, mGamedayVideoCallbacks);
    }

    private void startPollingForTeamRecords() {
        GameDayService.updateGameWeek(getActivity(), mSeason, mSeasonType, mWeek, true);
    }

    private void stopPollingForTeamRecords() {
        // Polling stops through an intent that names the "TeamStandings" job and is handed to
        // GenericPollingService.
        getActivity().startService(GenericPollingService
                .createStopPollingIntent(getActivity(), "TeamStandings"));
    }

    /**
     * The first call with a matchup available creates loader 1002 and sets the flag, and later
     * calls restart it. A call before any matchup is found does nothing, because onCreateLoader
     * reads team ids from mMatchup.gameSchedule.
     */
    private void loadTeamStandings() {
        if (false == mIsTeamStandingsLoaderInitialized && mMatchup != null) {
            mIsTeamStandingsLoaderInitialized = true;
            getLoaderManager().initLoader(1002, null, mStandingsLoaderCallbacks);

        } else if (mIsTeamStandingsLoaderInitialized) {
            getLoaderManager().restartLoader(1002, null, mStandingsLoaderCallbacks);
        }
    }

    /**
     * A content observer class for watching for the loading of new team standings data.
     */
    private class TeamStandingsContentObserver extends ContentObserver {
        public TeamStandingsContentObserver(Handler h) {
            super(h);
        }

        /**
         * Registered with notifyForDescendants false in onResume, so only changes on the standings
         * URI itself trigger a reload.
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Logger.d(TAG, "Team Standings have changed!");

            //reload the team records
            loadTeamStandings();
        }
    }

    @SuppressFBWarnings(value = "NP", justification = "mMatchup.gameSchedule is not null.")
    private class StandingsLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<TeamStanding>> {
        @Override
        public Loader<List<TeamStanding>> onCreateLoader(int id, Bundle args) {
            Logger.d(TAG, "Creating new TeamStandingsLoader");
            // Safe to dereference: loadTeamStandings creates this loader only after mMatchup is
            // set, and mMatchup is only ever assigned a matchup with a gameSchedule.
            return new TeamStandingsLoader(getActivity(), mMatchup.gameSchedule.mHomeTeamId,
                    mMatchup.gameSchedule.mVisitorTeamId);
        }

        @Override
        public void onLoadFinished(Loader<List<TeamStanding>> loader, List<TeamStanding> data) {

            Logger.d(TAG, "Loaded team standings for %s vs %s",
                    mMatchup.gameSchedule.mHomeTeamAbbr, mMatchup.gameSchedule.mVisitorTeamAbbr);
            Logger.d(TAG, "There were %d results.", data.size());

            // Rows are matched by team id. The visitor's record goes to team 1 and the home team's
            // to team 2, matching the score and logo order, and rows for other teams are ignored.
            for (TeamStanding s : data) {
                if (s.getTeamId().equals(mMatchup.gameSchedule.mVisitorTeamId)) {
                    mHeaderView.getBannerView().setTeam1Record(s.getOverallWins(), s.getOverallLosses(), s.getOverallTies());
                } else if (s.getTeamId().equals(mMatchup.gameSchedule.mHomeTeamId)) {
                    mHeaderView.getBannerView().setTeam2Record(s.getOverallWins(), s.getOverallLosses(), s.getOverallTies());
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<List<TeamStanding>> loader) {

        }
    }

    private class MatchUpLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<Matchup>> {
        @Override
        public Loader<List<Matchup>> onCreateLoader(int id, Bundle args) {

            // Every new matchup loader shows the overlay, and onLoadFinished dismisses it if it is
            // still showing.
            mFragmentUtils.showLoadingOverlay();

            return new GameDayMatchupsLoader(GameDayLiveGameContentFragment.this.getActivity(),
                    mSeason, mSeasonType, mWeek);
        }

        @Override
        public void onLoadFinished(Loader<List<Matchup>> loader, List<Matchup> data) {
            final List<Matchup> results;

            // A null result is treated as an empty list, so the overlay is still dismissed and
            // mMatchup keeps its previous value.
            if (data == null) {
                results = new ArrayList<>();
            } else {
                results = data;
            }

            Logger.d(TAG, "match ups loaded " + results.size());
            for (Matchup matchup : results) {
                // Takes the first matchup whose schedule carries this fragment's game id. Entries
                // without a schedule are skipped.
                if (null != matchup.gameSchedule && mGameId.equals(matchup.gameSchedule.mGameId)) {
                    mMatchup = matchup;
                    break;
                }
            }

            // The loading overlay is dismissed once the load finishes; standings are requested only
            // when the matchup has both a score and a schedule.
            if (mFragmentUtils.isShowingLoadingOverlay()) {
                mFragmentUtils.dismissLoadingOverlay();
            }
            // Before the standings load, the banner's score, logo and name slots are filled: team
            // 1 from the visitor and team 2 from the home team.
            if (null != mMatchup && null != mMatchup.score && null != mMatchup.gameSchedule) {
                mHeaderView.getBannerView().setTeam1Score(mMatchup.score.visitorTeamScore.pointTotal);
                mHeaderView.getBannerView().setTeam2Score(mMatchup.score.homeTeamScore.pointTotal);
                mHeaderView.getBannerView().setTeam1Logo(mMatchup.gameSchedule.mVisitorTeamAbbr);
                mHeaderView.getBannerView().setTeam2Logo(mMatchup.gameSchedule.mHomeTeamAbbr);
                mHeaderView.getBannerView().setTeam1Name(mMatchup.gameSchedule.mVisitorTeamAbbr);
                mHeaderView.getBannerView().setTeam2Name(mMatchup.gameSchedule.mHomeTeamAbbr);

                // Before kickoff the phase string is also passed as the third argument. In other
                // phases the score's phaseDescription is passed instead.
                if ("PREGAME".equals(mMatchup.score.phase)) {
                    mHeaderView.getBannerView().setGameTime(mMatchup.score.phase, mMatchup.score.time, mMatchup.score.phase);
                } else {
                    mHeaderView.getBannerView().setGameTime(mMatchup.score.phase, mMatchup.score.time, mMatchup.score.phaseDescription);
                }
                Logger.w(TAG, "Phase: %s, Time: %s", mMatchup.score.phase, mMatchup.score.time);

                //get the team standings
                loadTeamStandings();
            }
        }

        @Override
        public void onLoaderReset(Loader<List<Matchup>> loader) {

        }
    }

    private class GamedayVideoCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        public CursorLoader onCreateLoader(int i, Bundle bundle) {
            // Selection arguments follow the placeholder order: season, season type, week, game
            // id. Season and week are converted to strings, so week 3 is sent as "3".
            return new CursorLoader(getActivity(), GameDayVideo.CONTENT_URI, null,
                    "season=? AND season_type=? AND week=? AND game_id=?",
                    new String[]{String.valueOf(mSeason), mSeasonType, String.valueOf(mWeek), mGameId}, null);
        }

        @Override
        public void onLoadFinished(Loader loader, Cursor cursor) {

            Logger.d(TAG, "onQueryComplete");
            // A null cursor leaves the previous video list and header counts untouched.
            if (cursor == null) {
                return;
            }

            // The list is cleared before rows are added, so a reload replaces the old videos
            // instead of appending to them.
            mAllVideos.clear();

            try {
                // Rewinding to before the first row lets the loop read every row, even if the
                // cursor was moved earlier.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {

                    NFLVideo video = GameDayVideoToNflVideo.createNflVideoFromCursor(cursor);

                    mAllVideos.add(video);
                }

                Logger.d(TAG, "Showing %d videos.", mAllVideos.size());

                // The playlist is rebuilt before the header counts are set. The total is the
                // unfiltered size, and the quantity is the size after filtering.
                onPlaylistChanged();

                mHeaderView.setTotalVideo(mAllVideos.size());
                mHeaderView.setQuantityVideo(getFilteredVideos().size());
            } catch (Exception e) {
                Logger.e(TAG, e);
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    }
}
