/*
 * Shows game-day videos tied to the players of one fantasy matchup, with a banner for the two
 * teams. onCreate reads team names, logos, records, ids and scores from the arguments. Each
 * onResume requests both team rosters in parallel. Each FantasyTeamObserver adds its player ids to
 * mPlayersId and bumps the shared counter, and once two rosters are counted, onCompleted starts or
 * restarts loader 1000. That loader queries videos whose players column matches any collected id,
 * then rebuilds the video list, the playlist queue and the header banner. onPause drops both
 * roster subscriptions.
 */
package com.callerix.now.fragments.gameday.content;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

import com.callerix.now.api.fantasy.FantasyApiClient;
import com.callerix.now.api.fantasy.model.teams.FantasyLeague;
import com.callerix.now.api.fantasy.model.teams.FantasyPlayer;
import com.callerix.now.api.fantasy.model.teams.FantasyRoster;
import com.callerix.now.api.fantasy.model.teams.FantasyTeamRoster;
import com.callerix.now.api.fantasy.model.teams.RosterPlayersResponse;
import com.callerix.now.api.nflnow.model.metadata.CdnData;
import com.callerix.now.common.filters.PassThroughVideoFilter;
import com.callerix.now.common.filters.VideoFilter;
import com.callerix.now.data.playlists.controller.QueueMaster;
import com.callerix.now.db.gameday.contract.GameDayVideo;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.fragments.gameday.content.base.BaseGameDayContentFragment;
import com.callerix.now.net.functions.RetryFunc;
import com.callerix.now.observers.NetworkAwareObserver;
import com.callerix.now.util.GameDayVideoToNflVideo;
import com.callerix.now.util.Logger;
import com.callerix.now.widgets.playlists.FilterView;
import com.callerix.now.widgets.playlists.headers.GameDayFantasyMatchupContentHeaderView;

import java.util.ArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GameDayFantasyMatchupContentFragment extends BaseGameDayContentFragment {

    private static final String TAG = "GameDayPostGameContentFragment";
    public static final String ARGS_KEY_HOME_TEAM = "home_team";
    public static final String ARGS_KEY_AWAY_TEAM = "away_team";
    public static final String ARGS_KEY_HOME_LOGO = "home_logo";
    public static final String ARGS_KEY_AWAY_LOGO = "away_logo";
    public static final String ARGS_KEY_HOME_RECORD = "home_record";
    public static final String ARGS_KEY_AWAY_RECORD = "away_record";
    public static final String ARGS_KEY_HOME_SCORE = "home_score";
    public static final String ARGS_KEY_AWAY_SCORE = "away_score";
    public static final String ARGS_KEY_HOME_TEAM_ID = "home_team_id";
    public static final String ARGS_KEY_AWAY_TEAM_ID = "away_team_id";
    public static final String ARGS_KEY_LEAGUE_ID = "league_id";
    private GameDayFantasyMatchupContentHeaderView mHeaderView;
    private GamedayVideoCallbacks mGamedayVideoCallbacks;

    private String mHomeTeam;
    private String mAwayTeam;
    private int mHomeTeamId;
    private int mAwayTeamId;
    private int mLeagueId;
    private String mHomeLogo;
    private String mAwayLogo;
    private String mHomeRecord;
    private String mAwayRecord;
    private float mHomeScore;
    private float mAwayScore;
    /**
     * Player ids from both rosters, kept free of duplicates. It is created once in onCreate and
     * not cleared in this class, so ids gathered on earlier resumes stay in it.
     */
    private ArrayList<String> mPlayersId;
    private Subscription mAwayRosterSubscription;
    private Subscription mHomeRosterSubscription;

    /**
     * This counter is shared by both roster observers and only touched on the main thread. It
     * rises only when a response reaches its last step, so a roster that returns early on an empty
     * array is never counted. It is reset in onResume and again when it reaches 2.
     */
    private int mTeamRosterReceived = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        mPlayersId = new ArrayList<>();

        mHomeTeam = args.getString(ARGS_KEY_HOME_TEAM);
        mAwayTeam = args.getString(ARGS_KEY_AWAY_TEAM);
        mHomeLogo = args.getString(ARGS_KEY_HOME_LOGO);
        mAwayLogo = args.getString(ARGS_KEY_AWAY_LOGO);
        mHomeRecord = args.getString(ARGS_KEY_HOME_RECORD);
        mAwayRecord = args.getString(ARGS_KEY_AWAY_RECORD);
        // A missing id becomes 0. A present value must parse as an int, or parseInt throws
        // NumberFormatException out of onCreate.
        if (args.getString(ARGS_KEY_HOME_TEAM_ID) == null) {
            mHomeTeamId = 0;
        } else {
            mHomeTeamId =  Integer.parseInt(args.getString(ARGS_KEY_HOME_TEAM_ID));
        }
        if (args.getString(ARGS_KEY_AWAY_TEAM_ID) == null) {
            mAwayTeamId = 0;
        } else {
            mAwayTeamId =  Integer.parseInt(args.getString(ARGS_KEY_AWAY_TEAM_ID));
        }
        if (args.getString(ARGS_KEY_LEAGUE_ID) == null) {
            mLeagueId = 0;
        } else {
            mLeagueId =  Integer.parseInt(args.getString(ARGS_KEY_LEAGUE_ID));
        }

        // A score comes in as text. Null or the literal "false" becomes 0; otherwise a value such
        // as "87.5" parses to 87.5f.
        if (args.getString(ARGS_KEY_HOME_SCORE) == null || "false".equals(args.getString(ARGS_KEY_HOME_SCORE))) {
            mHomeScore = 0f;
        } else {
            mHomeScore = Float.parseFloat(args.getString(ARGS_KEY_HOME_SCORE));
        }
        if (args.getString(ARGS_KEY_AWAY_SCORE) == null || "false".equals(args.getString(ARGS_KEY_AWAY_SCORE))) {
            mAwayScore = 0f;
        } else {
            mAwayScore = Float.parseFloat(args.getString(ARGS_KEY_AWAY_SCORE));
        }

        mGamedayVideoCallbacks = new GamedayVideoCallbacks();
    }

    @Override
    protected View getHeaderView() {
        // The header is built once and reused. Its filter listener first updates the shown count
        // from the new filter, then lets the base class react.
        if (mHeaderView == null) {
            mHeaderView = new GameDayFantasyMatchupContentHeaderView(getActivity());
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
        // Until the header exists, a PassThroughVideoFilter is returned in place of the header's
        // filter.
        return mHeaderView != null ? mHeaderView.getFilter() : new PassThroughVideoFilter();
    }

    @Override
    protected void onPlaylistChanged() {
        // The first video's CDN image becomes the banner background. With no videos, or no CDN
        // data on the first one, the background is left as it was.
        if (mAllVideos.size() > 0) {
            CdnData cdnData = mAllVideos.get(0).getCdnData();
            if (cdnData != null) {
                mHeaderView.getBannerView().setBackgroundImage(cdnData.getVideoImageUrl());
            }
        }
        super.onPlaylistChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The roster count is reset before both requests, so this resume needs two fresh responses
        // before the video query runs.
        QueueMaster.getInstance().loadPlaylistQueue(mPlaylistQueue, true);
        mTeamRosterReceived = 0;
        FantasyApiClient fantasyApiClient = new FantasyApiClient();
        // Both requests run on the IO scheduler and deliver on the main thread, so the observers
        // change fragment fields on the main thread only.
        mAwayRosterSubscription = fantasyApiClient.getFantasyTeamPlayers(mLeagueId, mAwayTeamId)
                .retry(new RetryFunc(getActivity(), true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FantasyTeamObserver());
        mHomeRosterSubscription = fantasyApiClient.getFantasyTeamPlayers(mLeagueId, mHomeTeamId)
                .retry(new RetryFunc(getActivity(), true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FantasyTeamObserver());
    }

    @Override
    public void onPause() {
        // Unsubscribing stops roster callbacks from reaching the fragment, and from starting the
        // loader, after it pauses.
        if (mAwayRosterSubscription != null) {
            mAwayRosterSubscription.unsubscribe();
        }
        if (mHomeRosterSubscription != null) {
            mHomeRosterSubscription.unsubscribe();
        }
        super.onPause();
    }

    @NonNull
    private String gamesFromPlayersQuery() {
        ArrayList<String> queryArray = new ArrayList<>();
        for (String playerId: mPlayersId) {
            if (!"false".equals(playerId)) {
                queryArray.add("(season=? AND season_type=? AND week=? AND players LIKE ?)");
            }
        }
        String query = TextUtils.join(" OR ", queryArray);
        Logger.d(TAG, "Fantasy Query is: %s", query);
        return query;
    }

    @NonNull
    private String[] gamesFromPlayersQueryArgs() {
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

        @Override
        public CursorLoader onCreateLoader(int id, Bundle bundle) {
            // Selection and arguments are computed when the loader is created, from mPlayersId as
            // it is then. A restartLoader call therefore picks up newly collected ids.
            return new CursorLoader(getActivity(),
                    GameDayVideo.CONTENT_URI,
                    null,
                    gamesFromPlayersQuery(),
                    gamesFromPlayersQueryArgs(),
                    null);
        }

        @Override
        public void onLoadFinished(Loader loader, Cursor cursor) {
            Logger.d(TAG, "onQueryComplete");
            // A null cursor leaves the previous list and banner untouched.
            if (cursor != null) {
                mAllVideos.clear();
                try {
                    // Rewinding first makes the loop read every row, even if the cursor was moved
                    // before delivery.
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        NFLVideo video = GameDayVideoToNflVideo.createNflVideoFromCursor(cursor);
                        mAllVideos.add(video);
                    }
                    Logger.d(TAG, "Showing %d videos.", mAllVideos.size());
                    // Runs before the queue is rebuilt and the banner fields are set. Any
                    // exception in this block is only logged.
                    onPlaylistChanged();
                    // The queue receives only the videos that pass the current filter, while the
                    // total count covers all loaded videos.
                    mPlaylistQueue.clear();
                    mPlaylistQueue.addVideos(getFilteredVideos());
                    mHeaderView.setTotalVideo(mAllVideos.size());
                    mHeaderView.setQuantityVideo(getFilteredVideos().size());
                    // The home team fills the team1 slots and the away team fills team2.
                    mHeaderView.getBannerView().setTeam1Name(mHomeTeam);
                    mHeaderView.getBannerView().setTeam2Name(mAwayTeam);
                    mHeaderView.getBannerView().setTeam1Logo(mHomeLogo);
                    mHeaderView.getBannerView().setTeam2Logo(mAwayLogo);
                    mHeaderView.getBannerView().setTeam1Score(mHomeScore);
                    mHeaderView.getBannerView().setTeam2Score(mAwayScore);
                    mHeaderView.getBannerView().setTeam1Record(mHomeRecord);
                    mHeaderView.getBannerView().setTeam2Record(mAwayRecord);

                } catch (Exception e) {
                    Logger.e(TAG, e);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    }

    private final class FantasyTeamObserver extends NetworkAwareObserver<RosterPlayersResponse> {

        @Override
        public void onCompleted() {
            // the video query runs once both team rosters have arrived
            if (mTeamRosterReceived == 2) {
                mTeamRosterReceived = 0;
                // Loader id 1000 is shared with later resumes. initLoader creates it the first
                // time, and restartLoader reruns the query with the current ids after that.
                Loader loader = getLoaderManager().getLoader(1000);
                if (loader != null) {
                    getLoaderManager().restartLoader(1000, null, mGamedayVideoCallbacks);
                } else {
                    getLoaderManager().initLoader(1000, null, mGamedayVideoCallbacks);
                }
            }
        }

        @Override
        public void onNext(RosterPlayersResponse rosterPlayersResponse) {
            FantasyLeague[] fantasyLeague = rosterPlayersResponse.getLeagues();
            // Only the first league, then its first team, first roster and player list are read.
            // An empty array at any level returns before the counter is bumped.
            if (fantasyLeague.length == 0) {
                return;
            }
            FantasyTeamRoster[] roster = fantasyLeague[0].getTeams();
            if (roster.length == 0) {
                return;
            }
            FantasyRoster[] rost = roster[0].getRosters();
            if (rost.length == 0) {
                return;
            }
            FantasyPlayer[] players = rost[0].getPlayers();
            if (players.length == 0) {
                return;
            }
            for (FantasyPlayer player : players) {
                // The contains check keeps ids unique when both rosters, or repeated resumes,
                // return the same player.
                if (!mPlayersId.contains(player.getEsbid())) {
                    mPlayersId.add(player.getEsbid());
                }
            }
            mTeamRosterReceived++;
        }
    }
}
