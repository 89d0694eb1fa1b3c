package com.callerix.now.fragments.gameday;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ami.fundapter.BindDictionary;
import com.ami.fundapter.FunDapter;
import com.ami.fundapter.extractors.BooleanExtractor;
import com.ami.fundapter.extractors.StringExtractor;
import com.callerix.now.R;
import com.callerix.now.adapters.GameDayMatchUpAdapter;
import com.callerix.now.api.fantasy.model.teams.FantasyTeamMatchUp;
import com.callerix.now.api.feedfactory.model.Matchup;
import com.callerix.now.api.gameday.GameDayApiClient;
import com.callerix.now.api.gameday.model.GameDayWeek;
import com.callerix.now.api.nflnow.NFLNowApiClient;
import com.callerix.now.api.nflnow.model.preferences.UserPreferences;
import com.callerix.now.common.CommBus;
import com.callerix.now.db.gameday.contract.GameMatchup;
import com.callerix.now.db.gameday.contract.GameSchedule;
import com.callerix.now.db.nflnow.TeamRosterUtils;
import com.callerix.now.db.nflnow.contract.Player;
import com.callerix.now.events.gameday.GameDayHighlightsEvent;
import com.callerix.now.events.gameday.GameDayMatchUpsEvent;
import com.callerix.now.events.gameday.GameDayScheduleEvent;
import com.callerix.now.events.gameday.GameWeekSelectionEvent;
import com.callerix.now.events.navigation.GamedayFantasyMatchupNavigationEvent;
import com.callerix.now.events.navigation.GamedayFantasyPlayersNavigationEvent;
import com.callerix.now.events.navigation.GamedayLiveNavigationEvent;
import com.callerix.now.events.navigation.GamedayPostgameNavigationEvent;
import com.callerix.now.events.video.player.VideoWatchedEvent;
import com.callerix.now.loader.FantasyMatchUpLoader;
import com.callerix.now.net.functions.RetryFunc;
import com.callerix.now.observers.NetworkAwareObserver;
import com.callerix.now.presentation.factory.UIHelperFactory;
import com.callerix.now.presentation.factory.variants.GameDayMatchupsUIHelper;
import com.callerix.now.util.Logger;
import com.callerix.now.util.Util;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The fragment displays the list of game day match ups.
 */
public class GameDayMatchupsFragment extends BaseGameDayHighlightsFragment {
    private static final String TAG = "GameDayMatchUpsFragment";

    /** The string value for the resource type */
    private static final String STRING_RES_TYPE = "string";

    /** The format for the resource title id for each week*/
    private static final String WEEK_TITLE_RES_FORMAT = "game_day_week_%d_title";


    /** Id to identify the fantasy match ups loader */
    private static final int FANTASY_MATCH_UPS_LOADER_ID = 1010;

    /** Id to identify the match ups loader */
    private static final int MATCH_UPS_LOADER_ID = FANTASY_MATCH_UPS_LOADER_ID + 1;

    /** Id to identify the schedule id */
    private static final int SCHEDULE_LOADER_ID = FANTASY_MATCH_UPS_LOADER_ID + 2;

    /** Id to identify the game day loader */
    private static final int GAME_DAY_LOADER_ID = FANTASY_MATCH_UPS_LOADER_ID + 3;

    /** The No value loader integer value */
    protected static final int NO_VALUE = -1;

    /** The number of where clause items */
    private static final int WHERE_CLAUSE_ARGS = 3;

    /** The where clause to select entries based upon the selected year, type, and week. */
    private static final String WHERE_CLAUSE = "season = ? AND season_type = ? AND week = ? ";

    /** The adapter for the list of matchups */
    protected GameDayMatchUpAdapter mMatchUpAdapter;

    /** Manages the week selector as a scrollable horizontal list */
    protected FunDapter<Integer> mWeekAdapter;

    /** The season value to load */
    protected int mSeason = NO_VALUE;

    /** The week value to load */
    protected int mWeek = NO_VALUE;

    /** The season type value to load */
    protected String mSeasonType;

    /** The week selector, if the layout has one */
    private HListView mWeekSelector;

    /** True if the current week represented is in game day mode vs the past week */
    protected boolean mIsGameDay;

    /** Selection arguments for the game schedules and game match ups queries */
    private String[] mWhereArgs = new String[WHERE_CLAUSE_ARGS];

    /** The UI helper that manages UI settings between variants */
    private GameDayMatchupsUIHelper mMatchupUIHelper;

    /** Loads the fantasy match ups */
    private FantasyMatchUpLoaderCallbacks mFantasyMatchUpLoaderCallbacks;

    /** Loads the  match ups */
    private MatchUpLoaderCallbacks mMatchUpLoaderCallbacks;

    /** Loads the schedule for the game day matchups */
    private ScheduleCallbacks mGameScheduleCallback;

    /** The current game day week, if it has been loaded */
    private GameDayWeek mCurrentWeek;

    /** The pending current week request, if any */
    private Subscription mCurrentWeekSubscription;

    /**
     * Called when a fragment is first attached to its context.  {@link #onCreate(Bundle)} will be called after this.
     * @param activity Activity this class is attached to
     */
    @Override
    public void onAttach(@NonNull final Activity activity) {
        super.onAttach(activity);
        boolean phoneMode = Util.isPhoneMode(getActivity());
        // The helper is chosen by the phone or tablet layout here, before onCreateView and the
        // other lifecycle calls use it.
        mMatchupUIHelper = (GameDayMatchupsUIHelper)
                UIHelperFactory.getUIHelper(getClass(), phoneMode);
        mMatchupUIHelper.onAttach(getVideoPlayer());
    }

    /**
     * Called when the fragment is created.
     * @param savedInstanceState In the event the fragment needs to be rebuilt, this is a reference to the
     * saved instance state
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWeeksAdapter();

        mMatchUpAdapter = new GameDayMatchUpAdapter(getActivity());

        mFantasyMatchUpLoaderCallbacks = new FantasyMatchUpLoaderCallbacks();
        mMatchUpLoaderCallbacks = new MatchUpLoaderCallbacks();
        mGameScheduleCallback = new ScheduleCallbacks();
        // The overlay stays up until the first match up load finishes.
        mFragmentUtils.showLoadingOverlay();
    }

    /**
     * Create the view for the screen
     * @param inflater       Inflater used to populate the layout
     * @param container      The parent container for the layout
     * @param savedInstances The saved instances if any
     * @return The root view for the layout (which was inflated)
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstances) {
        View root = inflater.inflate(R.layout.fragment_game_day_matchups, container, false);
        mMatchupUIHelper.onCreateView(root);

        ListView lv = (ListView) root.findViewById(R.id.game_day_match_ups_lv);
        lv.setAdapter(mMatchUpAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> av, final View v, final int pos, final long id) {
                // view types: 1 fantasy match up, 2 my players header, 3 live match up, 4 post game
                switch (mMatchUpAdapter.getItemViewType(pos)) {
                    case 1:
                        FantasyTeamMatchUp fantasyTeamMatchUp = (FantasyTeamMatchUp) mMatchUpAdapter.getItem(pos);
                        if (null != fantasyTeamMatchUp) {
                            CommBus.getInstance().post(new GamedayFantasyMatchupNavigationEvent(fantasyTeamMatchUp));
                        }
                    break;
                    case 3:
                        Matchup liveMatchUp = (Matchup) mMatchUpAdapter.getItem(pos);
                        if (null != liveMatchUp) {
                            CommBus.getInstance().post(new GamedayLiveNavigationEvent(liveMatchUp));
                        }
                    break;
                    case 4:
                        Matchup postGameMatchup = (Matchup) mMatchUpAdapter.getItem(pos);
                        // Post game navigation happens only for games that are over. Clicks on
                        // unfinished games in this row type do nothing.
                        if (null != postGameMatchup && postGameMatchup.isGameOver()) {
                            CommBus.getInstance().post(new GamedayPostgameNavigationEvent(postGameMatchup));
                        }
                    break;
                    case 2:
                        CommBus.getInstance().post(new GamedayFantasyPlayersNavigationEvent());
                    break;
                }
            }
        });

        // if the layout has a week selector, set up its click listener
        if (null != root.findViewById(R.id.game_day_week)) {
            mWeekSelector = (HListView) root.findViewById(R.id.game_day_week);
            mWeekSelector.setAdapter(mWeekAdapter);
            // HListView uses its own AdapterView listener type, not the android.widget one.
            mWeekSelector.setOnItemClickListener(new it.sephiroth.android.library.widget.AdapterView.OnItemClickListener() {
                /**
                 * Callback method to be invoked when an item in this AdapterView has
                 * been clicked.
                 * <p/>
                 * @param parent The AdapterView where the click happened.
                 * @param view The view within the AdapterView that was clicked (this
                 *            will be a view provided by the adapter)
                 * @param position The position of the view in the adapter.
                 * @param id The row id of the item that was clicked.
                 */
                @Override
                public void onItemClick(final it.sephiroth.android.library.widget.AdapterView<?> parent,
                                        final View view, final int position, final long id) {
                    int week = mWeekAdapter.getItem(position);

                    selectWeek(week);
                }
            });
        }

        mMatchupUIHelper.onCreateFragments(getChildFragmentManager());
        // Runs after the week adapter and selector are in place, because the current week result
        // updates both of them.
        getCurrentWeek();

        return root;
    }

    /**
     * Called when the fragment resumes
     */
    @Override
    public void onResume() {
        super.onResume();
        // Restores the last week selected anywhere in the app from the sticky event.
        GameWeekSelectionEvent weekSelectionEvent = CommBus.getInstance().getStickyEvent(GameWeekSelectionEvent.class);
        if (null != weekSelectionEvent) {
            mSeason = weekSelectionEvent.getSeason();
            mSeasonType = weekSelectionEvent.getSeasonType();
            mWeek = weekSelectionEvent.getWeek();
            // Passes false so the sticky event that was just read is not posted again.
            selectWeek(mWeek, false);
        } else {
            Logger.w(TAG, "No week selected");
        }

        mMatchupUIHelper.onResume();
    }

    /**
     * Called when the fragment is paused.
     */
    @Override
    public void onPause() {
        // The helper is paused before super.onPause, the reverse of the order used in onResume.
        mMatchupUIHelper.onPause();
        super.onPause();
    }

    /**
     * Called when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        if (null != mCurrentWeekSubscription) {
            mCurrentWeekSubscription.unsubscribe();
        }
        LoaderManager lm = getLoaderManager();
        lm.destroyLoader(MATCH_UPS_LOADER_ID);
        lm.destroyLoader(SCHEDULE_LOADER_ID);
        lm.destroyLoader(GAME_DAY_LOADER_ID);
        mMatchupUIHelper.onDestroy();
        super.onDestroy();
    }

    /**
     * The flag that indicates whether the transition to the video player occurs or not.
     *
     * @return {@code true} to show the video player fragment. Otherwise, {@code false}
     */
    @Override
    protected boolean doTransitionVideoPlayer() {
        // This fragment never moves to the video player fragment.
        return false;
    }

    /**
     * Event occurs when the video is watched
     * @param event
     */
    public void onEventMainThread(final VideoWatchedEvent event) {
        mMatchupUIHelper.onVideoWatchedEvent();
    }

    /**
     * Called when the match up data changes.
     */
    protected void onMatchupDataChange() {
    }

    /**
     * Gets the current week
     */
    protected void getCurrentWeek() {
        Logger.d(TAG, "Loading current week");

        GameDayApiClient gameDayApiClient = new GameDayApiClient();

        Observable<GameDayWeek> observable = gameDayApiClient
                .getCurrentWeekGameDay()
                .retry(new RetryFunc(getActivity(), true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        mCurrentWeekSubscription = observable.subscribe(new CurrentWeekGameDayObserver());
    }

    /**
     * Loads the user preferences
     */
    private void loadUserPreferences() {
        Logger.d(TAG, "Loading user preferences");

        NFLNowApiClient nflNowApiClient = NFLNowApiClient.buildNFLPreferencesClient();
        if (null != nflNowApiClient) {
            Observable<UserPreferences> observable = nflNowApiClient
                    .getPreferences()
                    .retry(new RetryFunc(getActivity(), true))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

            observable.subscribe(new LoadUserPrefObserver());
        } else {
            Logger.e(TAG, "Unable to load user preferences. NFL API Client could not be built.");
        }
    }

    /**
     * The selected week to display.
     *
     * @param week Selected week.
     */
    protected void selectWeek(final int week) {
        selectWeek(week, true);
    }

    /**
     * The selected week to display.
     *
     * @param week      Selected week
     * @param postEvent True to post the new selected week to the rest of the application.
     */
    protected void selectWeek(final int week, final boolean postEvent) {
        mWeek = week;
        String[] types = getActivity().getResources().getStringArray(R.array.season_type_array);
        // The season type is looked up by using the week number as an index, so season_type_array
        // must have an entry at every week position a user can select (week 3 reads entry 3). Any
        // season type set earlier, including the one from the current week feed, is overwritten
        // here.
        mSeasonType = types[mWeek];

        // These three values fill the ? placeholders of WHERE_CLAUSE in order: season, season
        // type, week. The cursor loaders read mWhereArgs only when they are created, so fill it
        // before a loader is restarted.
        mWhereArgs[0] = String.valueOf(mSeason);
        mWhereArgs[1] = mSeasonType;
        mWhereArgs[2] = String.valueOf(mWeek);

        mWeekAdapter.notifyDataSetChanged();

        if (null != mMatchUpAdapter) {
            // Clears all rows so the previous week's data is not shown while the new week loads.
            mMatchUpAdapter.clearAll();
        }

        mMatchupUIHelper.onSelectWeek(mWhereArgs);
        // This stays false until the current week has loaded. After that it is true only when
        // season, type and week all match the current week. It must run after mSeasonType is set
        // above.
        mIsGameDay = (null != mCurrentWeek
                        && mCurrentWeek.getWeek() == mWeek
                        && mCurrentWeek.getSeason() == mSeason
                        && null != mCurrentWeek.getSeasonType()
                        && mCurrentWeek.getSeasonType().equals(mSeasonType));

        if (postEvent) {
            Logger.d(TAG, "Week selected.");
            GameWeekSelectionEvent event = new GameWeekSelectionEvent(mSeason, mSeasonType, mWeek, mIsGameDay);
            // The event is sticky so that onResume, here or in another fragment, can restore the
            // same season, type and week.
            CommBus.getInstance().postSticky(event);
        }
    }

    @SuppressFBWarnings("UcF")
    public void onEventMainThread(final GameDayMatchUpsEvent event) {
        // restart the loaders each time the event occurs
        LoaderManager loaderManager = getLoaderManager();
        // restartLoader rebuilds the loader through onCreateLoader, so the new mWhereArgs and
        // mWeek take effect. As in setWeek, the fantasy loader is skipped for the "PRE" season
        // type.
        if (!"PRE".equals(mSeasonType)) {
            loaderManager.restartLoader(FANTASY_MATCH_UPS_LOADER_ID, null, mFantasyMatchUpLoaderCallbacks);
        }
        loaderManager.restartLoader(MATCH_UPS_LOADER_ID, null, mMatchUpLoaderCallbacks);
    }

    public void onEventMainThread(final GameDayScheduleEvent event) {
        LoaderManager lm = getLoaderManager();
        lm.restartLoader(SCHEDULE_LOADER_ID, null, mGameScheduleCallback);
    }

    public void onEventMainThread(final GameDayHighlightsEvent event) {
        mMatchupUIHelper.onGameDayHighlightsEvent(getLoaderManager(), GAME_DAY_LOADER_ID);
    }

    /**
     * Initialize the adapter for the hlist view that manages the list of weeks
     */
    private void initWeeksAdapter() {
        BindDictionary<Integer> dictionary = new BindDictionary<Integer>();

        int highlightTextColor = getResources().getColor(R.color.game_day_week_highlight_text);
        int nonHighlightTextColor = getResources().getColor(R.color.nflnow_gray_button_text);
        dictionary.addStringField(R.id.list_item_season_week, new StringExtractor<Integer>() {
            @Override
            public String getStringValue(final Integer week, final int position) {
                String weekTitle;
                try {
                    // For example, week 3 gives "game_day_week_3_title". If no such resource
                    // exists, getIdentifier returns 0 and getString(0) throws, which is what sends
                    // control to the generic title below.
                    String resName = String.format(WEEK_TITLE_RES_FORMAT, week);
                    // getIdentifier looks the name up at runtime, so a missing week title surfaces
                    // as id 0 rather than as a build error.
                    int id = getResources().getIdentifier(resName, STRING_RES_TYPE, getActivity().getPackageName());
                    weekTitle = getString(id);
                } catch (Exception e) {
                    // if the week specific string resource isn't found, fall back to the generic week title
                    weekTitle = getString(R.string.game_day_week_title, week);
                }

                return weekTitle;
            }
        }).conditionalTextColor(new BooleanExtractor<Integer>() {
            @Override
            public boolean getBooleanValue(final Integer week, final int position) {
                // Compares the boxed week with mWeek. The notifyDataSetChanged call in selectWeek
                // re-runs this check so the highlight follows the selection.
                return week.equals(mWeek);
            }
        }, highlightTextColor, nonHighlightTextColor);

        ArrayList<Integer> weeks = new ArrayList<>();
        // The list starts empty. It is filled only when the current week arrives, in setWeek.
        mWeekAdapter = new FunDapter<Integer>(getActivity(), weeks, R.layout.list_item_season_weeks, dictionary);
    }

    /**
     * Start the video segment according to the index
     * @param playlistIndex The index to the video playlist to advance to.
     */
    public void performViewPagerClick(final int playlistIndex) {
        mMatchupUIHelper.onPlaylistAdvance(playlistIndex);
    }

    /**
     * Update the currently selected week in the UI only.
     * @param week The week to update the UI for.
     */
    protected void updateWeekUi(final int week) {
            if (null != mWeekSelector) {
                // setSelection jumps to the position and smoothScrollToPosition then brings it
                // into view. Weeks start at 1 (week 0 alone is at position 0), so the position is
                // one less than the week.
                int position = Math.max(week - 1, 0);
                mWeekSelector.setSelection(position);
                mWeekSelector.smoothScrollToPosition(position);
            }
    }

    private final class LoadUserPrefObserver extends NetworkAwareObserver<UserPreferences> {

        /**
         * Notifies the Observer that the {@link Observable} has
         * finished sending push-based notifications.
         * <p/>
         * The {@link Observable} will not call this method if it calls {@link #onError}.
         * <p/>
         */
        @Override
        public void onCompleted() {
            // nothing to do
        }

        /**
         * Notifies the Observer that the {@link Observable} has experienced an error condition.
         * <p/>
         * If the {@link Observable} calls this method, it will
         * not thereafter call {@link #onNext} or {@link #onCompleted}.
         * <p/>
         * @param throwable the exception encountered by the Observable
         */
        @Override
        public void onError(final Throwable throwable) {
            super.onError(throwable);
            // Clears favorites on failure so a list from an earlier load is not kept.
            mMatchUpAdapter.clearFavoritePlayers();
            onMatchupDataChange();
        }

        /**
         * Provides the Observer with a new item to observe.
         * <p/>
         * The {@link Observable} may call this method 0 or more times.
         * <p/>
         * The {@code Observable} will not call this method again after it calls either
         * {@link #onCompleted} or {@link #onError}.
         * <p/>
         * @param userPreferences the item emitted by the Observable
         */
        @Override
        public void onNext(final UserPreferences userPreferences) {
            // A missing preferences object, a missing favorites section, or an empty favorites
            // array all clear the favorites. No roster lookup is done in that case.
            if (null == userPreferences || null == userPreferences.getFavoritesPref()
                    || userPreferences.getFavoritesPref().getFavoritePlayers().length == 0) {
                Logger.d(TAG, "preferences null - skipped during registration?");
                mMatchUpAdapter.clearFavoritePlayers();
                onMatchupDataChange();
            } else {
                List<Player> players = TeamRosterUtils.getAllPlayers(getActivity());
                // With an empty roster the favorites already on the adapter are left unchanged,
                // and onMatchupDataChange is not called.
                if (!players.isEmpty()) {
                    List<Player> favorites = new ArrayList<>();
                    String[] favoritePlayers = userPreferences.getFavoritesPref().getFavoritePlayers();
                    // Favorites keep the order of the preference ids. Ids with no roster match are
                    // dropped, and a repeated id adds that player once per occurrence.
                    for (String playerId : favoritePlayers) {
                        Player player = getPlayer(players, playerId);
                        if (null != player) {
                            favorites.add(player);
                        }
                    }

                    mMatchUpAdapter.setFavoritePlayers(favorites);
                    onMatchupDataChange();
                }
            }
        }

        /**
         * Gets the player from the supplied list with the specified id value.
         * @param players the list of potential players
         * @param id the id of the player
         * @return player with the specified id if one exists, otherwise null
         */
        @Nullable
        private Player getPlayer(final List<Player> players, final String id) {
            Player player = null;

            for (Player p : players) {
                // Players with a null id never match. The first player with the given id wins.
                if (null != p.getId() && p.getId().equals(id)) {
                    player = p;
                    break;
                }
            }

            return player;
        }
    }

    private final class CurrentWeekGameDayObserver extends NetworkAwareObserver<GameDayWeek> {
        /**
         * Notifies the Observer that the {@link Observable} has
         * finished sending push-based notifications.
         * <p/>
         * The {@link Observable} will not call this method if it calls {@link #onError}.
         * <p/>
         */
        @Override
        public void onCompleted() {
            // nothing to do
        }

        /**
         * Provides the Observer with a new item to observe.
         * <p/>
         * The {@link Observable} may call this method 0 or more times.
         * <p/>
         * The {@code Observable} will not call this method again after it calls either
         * {@link #onCompleted} or {@link #onError}.
         * <p/>
         * @param gameDayWeek the item emitted by the Observable
         */
        @Override
        public void onNext(final GameDayWeek gameDayWeek) {
            // A null week is ignored, which leaves the previous current week and selection in
            // place.
            if (null != gameDayWeek) {
                mCurrentWeek = gameDayWeek;
                setWeek(mCurrentWeek.getSeason(), mCurrentWeek.getSeasonType(), mCurrentWeek.getWeek());
            }
        }

        /**
         * Set the current week to load
         * @param season The season year value
         * @param type  The season type
         * @param week The selected week
         */
        private void setWeek(final int season, final String type, final int week) {
            mSeason = season;
            mWeek = week;
            mSeasonType = type;

            mWhereArgs[0] = String.valueOf(mSeason);
            mWhereArgs[1] = mSeasonType;
            mWhereArgs[2] = String.valueOf(mWeek);

            // update the adapter data so that the buttons show only up to the current week
            List<Integer> buttons = new ArrayList<>();
            // Week 0 gets a single button. For week N the buttons are 1..N, so the current week 3
            // gives [1, 2, 3].
            if (week == 0) {
                // only show the week 0 button
                buttons.add(0);
            } else {
                // add 1 because these are week values and they start at 1 rather than 0
                for (int i = 0; i < mWeek; i++) {
                    buttons.add(i + 1);
                }
            }
            mWeekAdapter.updateData(buttons);

            // The loaders are started only once the current week is known, because their queries
            // depend on mWhereArgs.
            LoaderManager lm = getLoaderManager();
            // Fantasy match ups are not loaded for the "PRE" season type. A null season type still
            // loads them, because "PRE".equals(null) is false.
            if (!"PRE".equals(mSeasonType)) {
                // initLoader reuses an existing loader with the same id and keeps its original
                // query. Only the restartLoader calls in the event handlers make a loader pick up
                // a newly selected week.
                lm.initLoader(FANTASY_MATCH_UPS_LOADER_ID, null, mFantasyMatchUpLoaderCallbacks);
            }
            lm.initLoader(MATCH_UPS_LOADER_ID, null, mMatchUpLoaderCallbacks);
            lm.initLoader(SCHEDULE_LOADER_ID, null, mGameScheduleCallback);
            // The helper manages the game day loader under GAME_DAY_LOADER_ID.
            mMatchupUIHelper.onSetWeek(lm, GAME_DAY_LOADER_ID);
            updateWeekUi(mWeek);
            // postEvent is true here, so the current week is posted as the sticky selection.
            // onResume and other listeners read it back from there.
            selectWeek(mWeek);
        }
    }

    /**
     * The schedule loader callbacks
     */
    private class ScheduleCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        /**
         * Constructs and returns a new {@link android.content.Loader} for the
         * given ID.
         * <p/>
         * <p/>
         * This will always be called from the process's main thread.
         * @param id   The ID whose loader is to be created.
         * @param args Any arguments supplied by the caller.
         * @return Return a new Loader instance that is ready to start loading.
         */
        @Override
        public CursorLoader onCreateLoader(final int id, final Bundle args) {
            // Rows are sorted by ascending text order of game_time_iso. This is chronological when
            // all values share one ISO 8601 format and zone.
            return new CursorLoader(getActivity(), GameSchedule.CONTENT_URI,
                    null, WHERE_CLAUSE, mWhereArgs, "game_time_iso ASC");
        }

        /**
         * Called when a previously created loader has finished its load.  Note
         * that normally an application is <em>not</em> allowed to commit fragment
         * transactions while in this call, since it can happen after an
         * activity's state is saved.  See {@link android.app.FragmentManager#beginTransaction()
         * FragmentManager.openTransaction()} for further discussion on this.
         * <p/>
         * <p>This function is guaranteed to be called prior to the release of
         * the last data that was supplied for this Loader.  At this point
         * you should remove all use of the old data (but should not destroy it,
         * since it will be destroyed by Android sometime after the function returns.)
         * @param loader The Loader that has finished.
         * @param data   The data generated by the Loader.
         */
        @Override
        public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
            // set the schedule cursor on the match up adapter
            mMatchUpAdapter.setSchedules(data);

            // Favorites are fetched again after every schedule load. The fresh preferences are
            // therefore applied after each schedule reload.
            loadUserPreferences();
            onMatchupDataChange();
        }

        /**
         * Called when a previously created loader is being reset, and thus
         * making its data unavailable.  The application should at this point
         * remove any references it has to the Loader's data.
         * @param loader The Loader that is being reset.
         */
        @Override
        public void onLoaderReset(final Loader<Cursor> loader) {
            // When the loader resets, its schedule cursor is cleared from the adapter before the
            // change callback runs.
            mMatchUpAdapter.clearSchedules();
            onMatchupDataChange();
        }
    }

    /**
     * The match up loader callbacks
     */
    private class MatchUpLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        /**
         * Constructs and returns a new {@link android.content.Loader} for the
         * given ID.
         * <p/>
         * <p/>
         * This will always be called from the process's main thread.
         * @param id   The ID whose loader is to be created.
         * @param args Any arguments supplied by the caller.
         * @return Return a new Loader instance that is ready to start loading.
         */
        @Override
        public CursorLoader onCreateLoader(final int id, final Bundle args) {
            return new CursorLoader(getActivity(), GameMatchup.CONTENT_URI,
                    null, WHERE_CLAUSE, mWhereArgs, "game_time_iso ASC");
        }

        /**
         * Called when a previously created loader has finished its load.  Note
         * that normally an application is <em>not</em> allowed to commit fragment
         * transactions while in this call, since it can happen after an
         * activity's state is saved.  See {@link android.app.FragmentManager#beginTransaction()
         * FragmentManager.openTransaction()} for further discussion on this.
         * <p/>
         * <p>This function is guaranteed to be called prior to the release of
         * the last data that was supplied for this Loader.  At this point
         * you should remove all use of the old data (but should not destroy it,
         * since it will be destroyed by Android sometime after the function returns.)
         * @param loader The Loader that has finished.
         * @param data   The data generated by the Loader.
         */
        @Override
        public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
            mMatchUpAdapter.setMatchUps(data);

            // the loading overlay is shown on create and dismissed here
            if (mFragmentUtils.isShowingLoadingOverlay()) {
                mFragmentUtils.dismissLoadingOverlay();
            }

            onMatchupDataChange();
        }

        /**
         * Called when a previously created loader is being reset, and thus
         * making its data unavailable.  The application should at this point
         * remove any references it has to the Loader's data.
         * @param loader The Loader that is being reset.
         */
        @Override
        public void onLoaderReset(final Loader<Cursor> loader) {
            // Clears the match up cursor from the adapter when the loader resets, so the adapter
            // keeps no reference to it.
            mMatchUpAdapter.clearMatchUps();
            onMatchupDataChange();
        }
    }

    /**
     * The fantasy match up loader callbacks
     */
    private class FantasyMatchUpLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<FantasyTeamMatchUp>> {

        /**
         * Constructs and returns a new {@link android.content.Loader} for the
         * given ID.
         * <p/>
         * <p/>
         * This will always be called from the process's main thread.
         * @param id   The ID whose loader is to be created.
         * @param args Any arguments supplied by the caller.
         * @return Return a new Loader instance that is ready to start loading.
         */
        @Override
        public Loader<List<FantasyTeamMatchUp>> onCreateLoader(final int id, final Bundle args) {
            // The fantasy loader takes only the week value at creation time. The season and season
            // type are not passed to it.
            return new FantasyMatchUpLoader(getActivity(), mWeek);
        }

        /**
         * Called when a previously created loader has finished its load.  Note
         * that normally an application is <em>not</em> allowed to commit fragment
         * transactions while in this call, since it can happen after an
         * activity's state is saved.  See {@link android.app.FragmentManager#beginTransaction()
         * FragmentManager.openTransaction()} for further discussion on this.
         * <p/>
         * <p>This function is guaranteed to be called prior to the release of
         * the last data that was supplied for this Loader.  At this point
         * you should remove all use of the old data (but should not destroy it,
         * since it will be destroyed by Android sometime after the function returns.)
         * @param loader The Loader that has finished.
         * @param data   The data generated by the Loader.
         */
        @Override
        public void onLoadFinished(final Loader<List<FantasyTeamMatchUp>> loader,
                                   final List<FantasyTeamMatchUp> data) {
            // A null result is replaced with an empty list, so the adapter always receives a list.
            List<FantasyTeamMatchUp> matchUps = (null == data) ? new ArrayList<FantasyTeamMatchUp>() : data;
            mMatchUpAdapter.setFantasyMatchUps(matchUps);
            onMatchupDataChange();
        }

        /**
         * Called when a previously created loader is being reset, and thus
         * making its data unavailable.  The application should at this point
         * remove any references it has to the Loader's data.
         * @param loader The Loader that is being reset.
         */
        @Override
        public void onLoaderReset(final Loader<List<FantasyTeamMatchUp>> loader) {
            // Clears the fantasy match ups from the adapter when the loader resets.
            mMatchUpAdapter.clearFantasyMatchUps();
            onMatchupDataChange();
        }
    }
}
