/*
 * Base for game-day playlist fragments. It works out the season type, year, week and game id, owns
 * the video list and playlist queue that subclasses fill, and turns a video selection into
 * playback. A GameDayPlaylistUIHelper is made in onAttach and then gets onCreateView, onResume,
 * onPause and onDestroy in step with the fragment, so every later callback depends on onAttach
 * having run. Selecting a video loads this fragment's queue into QueueMaster and posts a
 * PlayNowEvent on CommBus, and onZoomIn posts the navigation event that picks the screen for
 * playback.
 */
package com.callerix.now.fragments.gameday.content.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callerix.now.chromecast.VideoCaster;
import com.callerix.now.common.CommBus;
import com.callerix.now.data.playlists.SimplePlayListQueue;
import com.callerix.now.data.playlists.controller.QueueMaster;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.events.gameday.GameWeekSelectionEvent;
import com.callerix.now.events.navigation.ChromeCastVideoNavigationEvent;
import com.callerix.now.events.navigation.FullScreenGameDayVideoNavigationEvent;
import com.callerix.now.events.navigation.NavigationEvent;
import com.callerix.now.events.playlist.PlayNowEvent;
import com.callerix.now.fragments.base.BasePlaylistFragment;
import com.callerix.now.presentation.factory.UIHelperFactory;
import com.callerix.now.presentation.factory.variants.GameDayPlaylistUIHelper;
import com.callerix.now.util.Logger;
import com.callerix.now.util.Util;
import com.callerix.now.widgets.VideoControls;

import java.util.ArrayList;
import java.util.List;

/**
 * Base version of GameDayContent fragment.
 * Contains common code.
 */
public abstract class BaseGameDayContentFragment extends BasePlaylistFragment {

    /**
     * Log tag that onZoomIn uses when it reports which screen it navigates to.
     */
    private static final String TAG = BaseGameDayContentFragment.class.getSimpleName();

    /**
     * Loader ids for subclasses. Each value is distinct, so the three loaders can run side by side
     * and none replaces another in the LoaderManager.
     */
    protected static final int LOADER_ID_MATCHUP = 1001;
    protected static final int LOADER_ID_STANDINGS = 1002;
    protected static final int LOADER_ID_GAMEDAY_VIDEOS = 1000;

    /**
     * Argument keys read by onLoadSeasonConstants. All four must be present, or season type, year
     * and week are taken from the sticky GameWeekSelectionEvent instead.
     */
    public static final String ARGS_KEY_SEASON_TYPE = "season_type";
    public static final String ARGS_KEY_YEAR = "year";
    public static final String ARGS_KEY_WEEK = "week";
    public static final String ARGS_KEY_GAME_ID = "game_id";

    /*
             * player list
     */
    protected List<NFLVideo> mAllVideos;

    /**
     * UIHelperFactory picks this helper from the concrete subclass and the phone mode. The cast
     * throws ClassCastException if the factory returns another helper type.
     */
    private GameDayPlaylistUIHelper mUIHelper;

    protected int mWeek;

    protected String mGameId;
    protected String mSeasonType;
    protected int mSeason;

    /**
     * Created in onCreate, returned by getPlaylistQueue and handed to QueueMaster each time a
     * video is selected.
     */
    protected SimplePlayListQueue mPlaylistQueue;

    /*
     * Lifecycle methods section.
     */

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Phone mode versus larger-screen mode decides which helper variant the factory returns.
        final boolean TEMP_MODE = Util.isPhoneMode(getActivity());
        mUIHelper = (GameDayPlaylistUIHelper) UIHelperFactory.getUIHelper(getClass(), TEMP_MODE);

        // pass video player to plylist UI helper
        mUIHelper.onAttach(getVideoPlayer());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs first, so the season fields are set before a subclass's onCreate continues after
        // its super call.
        onLoadSeasonConstants();
        mAllVideos = new ArrayList<>();
        mPlaylistQueue = new SimplePlayListQueue(-4263329, "GAMEDAY_CHANNEL");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        mUIHelper.onCreateView(root);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        mUIHelper.onResume();

    }

    @Override
    public void onPause() {

        // The helper is paused before the fragment itself, the reverse of the order used in
        // onResume.
        mUIHelper.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mUIHelper.onDestroy();
        super.onDestroy();
    }

    /*
             * Event handlers section
     */

    @Override
    protected List<NFLVideo> getAllVideos() {
        return mAllVideos;
    }

    @Override
    protected SimplePlayListQueue getPlaylistQueue() {
        return mPlaylistQueue;
    }


    /**
     * Plays the video upon being selected.
     *
     * @param video the video to play
     */
    @Override
    protected void onVideoSelected(@NonNull NFLVideo video) {

        // The queue is loaded before PlayNowEvent is posted, so QueueMaster already holds this
        // fragment's queue when the event goes out.
        QueueMaster.getInstance().loadPlaylistQueue(getPlaylistQueue(), false);

        zoomIn();

        final PlayNowEvent event = new PlayNowEvent(video);
        CommBus.getInstance().post(event);

    }

    @Override
    public void onZoomIn(VideoControls widget) {
        // A pending ad bumper event from QueueMaster takes precedence. Only when there is none
        // does the code choose between the cast screen and full screen.
        NavigationEvent navEvent = QueueMaster.getInstance().getCurrentAdBumperNavigationEvent();

        if (navEvent == null) {

            // according to ChromeCast use case we need to navigate
            final boolean isConnected = VideoCaster.isConnected();
            if (isConnected) {
                Logger.d(TAG, "Navigate to Chromecast");
                navEvent = new ChromeCastVideoNavigationEvent();
            } else {
                Logger.d(TAG, "Navigate to FullScreen");
                navEvent = new FullScreenGameDayVideoNavigationEvent();
            }
        }


        // navEvent is never null here, because both branches above assign one.
        CommBus.getInstance().post(navEvent);
    }

/*
     * Initialization Section
     */

    private void onLoadSeasonConstants() {
        // set data from constructor args or event
        Bundle data = getArguments();
        // Without arguments, the fields come only from the sticky event.
        if (data != null) {
            mSeasonType = data.getString(ARGS_KEY_SEASON_TYPE);
            // Bundle.getInt gives 0 for a missing key, and getString gives null.
            mSeason = data.getInt(ARGS_KEY_YEAR);
            mWeek = data.getInt(ARGS_KEY_WEEK);
            mGameId = data.getString(ARGS_KEY_GAME_ID);

            // When only some keys are present, the values read above stay in place. Season type,
            // year and week are then overwritten by the sticky event if one exists, while the game
            // id keeps what was read, which is null when missing.
            if (!(data.containsKey(ARGS_KEY_SEASON_TYPE)
                    && data.containsKey(ARGS_KEY_YEAR)
                    && data.containsKey(ARGS_KEY_WEEK)
                    && data.containsKey(ARGS_KEY_GAME_ID))) {
                setGameWeekParameters();
            }

        } else {
            setGameWeekParameters();
        }
    }

    private void setGameWeekParameters() {
        // try to load sticky event
        CommBus bus = CommBus.getInstance();
        GameWeekSelectionEvent gameWeekSelectionEvent = bus.getStickyEvent(GameWeekSelectionEvent.class);

        // don't load data if no defaults
        if (gameWeekSelectionEvent != null) {
            mSeasonType = gameWeekSelectionEvent.getSeasonType();
            mSeason = gameWeekSelectionEvent.getSeason();
            mWeek = gameWeekSelectionEvent.getWeek();

        }
    }
}
