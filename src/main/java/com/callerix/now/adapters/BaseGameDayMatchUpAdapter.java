/*
 * Builds one flat list for game-day views from fantasy match-ups, favorite players, live and
 * finished games, and upcoming schedule entries. Each setter or clearer refills its source list,
 * then rebuildItems assembles mItems in a fixed order and notifyDataSetChanged refreshes the view.
 * When the subclass's useScheduleHeaders returns true, Header objects are placed before each
 * section. The cursor-based setters read from the cursor's current position and rewind it to
 * before the first row. Fantasy match-ups are filtered against user preferences that are fetched
 * on an IO thread and delivered on the main thread.
 */
package com.callerix.now.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.Time;
import android.widget.BaseAdapter;

import com.callerix.now.R;
import com.callerix.now.api.fantasy.model.teams.FantasyTeam;
import com.callerix.now.api.fantasy.model.teams.FantasyTeamMatchUp;
import com.callerix.now.api.feedfactory.model.Matchup;
import com.callerix.now.api.feedfactory.model.Schedule;
import com.callerix.now.api.feedfactory.model.Score;
import com.callerix.now.api.nflnow.NFLNowApiClient;
import com.callerix.now.api.nflnow.model.preferences.UserPreferences;
import com.callerix.now.common.CommBus;
import com.callerix.now.db.nflnow.contract.Player;
import com.callerix.now.events.gameday.IsGameInProgressEvent;
import com.callerix.now.fragments.gameday.helpers.GameDayMatchupTimeFormat;
import com.callerix.now.net.functions.RetryFunc;
import com.callerix.now.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Base adapter for the game day match-up views
 */

public abstract class BaseGameDayMatchUpAdapter extends BaseAdapter {
    private static final String TAG = "BaseGameDayMatchUpAdapter";
    /**
     * Hour in mGameTime's zone from which a Sunday game is labelled Sunday night. A 20:30 kickoff
     * gets the night label, while 16:25 gets the plain Sunday label.
     */
    public static final int SUNDAY_NIGHT_HOUR = 20; // 8:00 PM
    private SimpleDateFormat mUpcomingTime;
    /**
     * One Time object reused for every row in setSchedules. It is fixed to the New York zone, so
     * weekday and hour come out in that zone whatever the device's zone is.
     */
    private Time mGameTime;
    private Context mContext;
    /**
     * Holds Header, FantasyTeamMatchUp, Player, Matchup and Schedule objects side by side, so
     * callers of getItem must check the type.
     */
    private List<Object> mItems;
    /**
     * Null until the first onNext of a preferences request assigns it.
     */
    private List<FantasyTeam> mUserFantasyTeams;
    private List<FantasyTeamMatchUp> mFantasyMatchUps;
    private List<Player> mFavoritePlayers;
    private List<Matchup> mLiveMatchUps;
    /**
     * Scratch list used only inside rebuildItems and emptied at its end.
     */
    private List<Matchup> mTempMatchUps;
    private List<Matchup> mFinalMatchUps;
    private List<Schedule> mSchedules;
    /**
     * Upcoming subset of mSchedules in cursor order, with Header entries in between when headers
     * are enabled.
     */
    private List<Object> mScheduleItems;

    public BaseGameDayMatchUpAdapter(Context context) {
        mContext = context;
        mGameTime = new Time("America/New_York");
        mUpcomingTime = GameDayMatchupTimeFormat.create();
        mItems = new ArrayList<>();
        mFantasyMatchUps = new ArrayList<>();
        mFavoritePlayers = new ArrayList<>();
        mLiveMatchUps = new ArrayList<>();
        mTempMatchUps = new ArrayList<>();
        mFinalMatchUps = new ArrayList<>();
        mSchedules = new ArrayList<>();
        mScheduleItems = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return getItems().size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    protected Context getContext() {
        return mContext;
    }

    protected Time getGameTime() {
        return mGameTime;
    }

    protected SimpleDateFormat getUpcomingTime() {
        return mUpcomingTime;
    }

    protected List<Object> getItems() {
        return mItems;
    }

    protected List<FantasyTeamMatchUp> getFantasyMatchUps() {
        return mFantasyMatchUps;
    }

    public void setFantasyMatchUps(List<FantasyTeamMatchUp> matchUps) {
        // The list is cleared here but mItems is not rebuilt, so any old fantasy rows stay on
        // screen until the observer's onCompleted rebuilds.
        mFantasyMatchUps.clear();

        NFLNowApiClient client = NFLNowApiClient.buildNFLPreferencesClient();
        if (client != null) {
            Observable<UserPreferences> fantasySettingsObservable = client.getPreferences();

            // Observing on the main thread means the observer changes the adapter's lists and
            // notifies on the same thread as the other setters.
            fantasySettingsObservable
                    .retry(new RetryFunc(getContext(), true))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new FantasySettingsObserver(matchUps));
        } else {
            // Without a client the fantasy list stays empty and the displayed items are left
            // unchanged.
            Logger.d(TAG, "Failed to load NFL Now Preferences.");
        }
    }

    public void clearFantasyMatchUps() {
        mFantasyMatchUps.clear();
        rebuildItems();
        notifyDataSetChanged();
    }

    protected List<Player> getFavoritePlayers() {
        return mFavoritePlayers;
    }

    public void setFavoritePlayers(List<Player> favoritePlayers) {
        mFavoritePlayers.clear();
        if (favoritePlayers != null) {
            mFavoritePlayers.addAll(favoritePlayers);
        }
        rebuildItems();
        notifyDataSetChanged();
    }

    public void clearFavoritePlayers() {
        mFavoritePlayers.clear();
        rebuildItems();
        notifyDataSetChanged();
    }

    /**
     * Empties everything without calling rebuildItems, so no IsGameInProgressEvent is posted, and
     * the fetched fantasy teams are kept.
     */
    public void clearAll() {
        mItems.clear();
        mFantasyMatchUps.clear();
        mFavoritePlayers.clear();
        mLiveMatchUps.clear();
        mTempMatchUps.clear();
        mFinalMatchUps.clear();
        mSchedules.clear();
        mScheduleItems.clear();
        notifyDataSetChanged();
    }

    protected List<Matchup> getFinalMatchUps() {
        return mFinalMatchUps;
    }

    protected List<Matchup> getLiveMatchUps() {
        return mLiveMatchUps;
    }

    public void setMatchUps(List<Matchup> matchUps) {
        mFinalMatchUps.clear();
        mLiveMatchUps.clear();

        // Each match-up goes to exactly one list. A finished game goes to mFinalMatchUps and any
        // other game, including one not yet started, goes to mLiveMatchUps.
        if (matchUps != null) {
            for (Matchup matchup : matchUps) {
                if (matchup.isGameOver()) {
                    mFinalMatchUps.add(matchup);
                } else {
                    mLiveMatchUps.add(matchup);
                }
            }
        }

        rebuildItems();
        notifyDataSetChanged();
    }

    /**
     * Reads from the cursor's current position onward and always rewinds it. An exception stops
     * reading but keeps the rows read so far.
     */
    public void setMatchUps(Cursor mCursor) {
        mFinalMatchUps.clear();
        mLiveMatchUps.clear();

        if (mCursor != null) {
            try {
                // Iteration starts after the current position, which is the first row for a fresh
                // or rewound cursor at position -1.
                while (mCursor.moveToNext()) {
                    Matchup matchup = new Matchup();
                    matchup.gameSchedule = new Schedule();
                    matchup.score = new Score();
                    matchup.score.homeTeamScore = new Score.Breakdown();
                    matchup.score.visitorTeamScore = new Score.Breakdown();

                    matchup.gameSchedule.mSeason = mCursor.getString(mCursor.getColumnIndex("season"));
                    matchup.gameSchedule.mSeasonType = mCursor.getString(mCursor.getColumnIndex("season_type"));
                    matchup.gameSchedule.mWeek = mCursor.getInt(mCursor.getColumnIndex("week"));
                    matchup.gameSchedule.mGameId = mCursor.getString(mCursor.getColumnIndex("game_id"));
                    matchup.gameSchedule.mGameKey = mCursor.getString(mCursor.getColumnIndex("game_key"));
                    matchup.gameSchedule.mIsoTime = mCursor.getLong(mCursor.getColumnIndex("game_time_iso"));
                    matchup.gameSchedule.mHomeTeamId = mCursor.getString(mCursor.getColumnIndex("home_team_id"));
                    matchup.gameSchedule.mVisitorTeamId = mCursor.getString(mCursor.getColumnIndex("visitor_team_id"));
                    matchup.gameSchedule.mHomeTeamAbbr = mCursor.getString(mCursor.getColumnIndex("home_team_abbr"));
                    matchup.gameSchedule.mVisitorTeamAbbr = mCursor.getString(mCursor.getColumnIndex("visitor_team_abbr"));
                    matchup.gameSchedule.mGameType = mCursor.getString(mCursor.getColumnIndex("game_type"));

                    matchup.score.time = mCursor.getString(mCursor.getColumnIndex("score_time"));
                    matchup.score.phase = mCursor.getString(mCursor.getColumnIndex("score_phase"));
                    matchup.score.phaseDescription = mCursor.getString(mCursor.getColumnIndex("score_phase_description"));
                    matchup.score.possessionTeamId = mCursor.getString(mCursor.getColumnIndex("score_possession_team_id"));
                    matchup.score.homeTeamScore.pointTotal = mCursor.getInt(mCursor.getColumnIndex("score_home_point_total"));
                    matchup.score.visitorTeamScore.pointTotal = mCursor.getInt(mCursor.getColumnIndex("score_visitor_point_total"));

                    // Rows read before an exception have already been sorted into the two lists,
                    // and those are still shown.
                    if (matchup.isGameOver()) {
                        mFinalMatchUps.add(matchup);
                    } else {
                        mLiveMatchUps.add(matchup);
                    }
                }
            } catch (Exception e) {
                Logger.e(TAG, e);
            } finally {
                // Rewinding to -1 lets the next reader, such as setSchedules given the same
                // cursor, start at the first row with moveToNext.
                mCursor.moveToPosition(-1);
            }
        }

        rebuildItems();
        notifyDataSetChanged();
    }

    public void clearMatchUps() {
        mLiveMatchUps.clear();
        mFinalMatchUps.clear();
        rebuildItems();
        notifyDataSetChanged();
    }

    protected List<Schedule> getSchedules() {
        return mSchedules;
    }

    protected List<Object> getScheduleItems() {
        return mScheduleItems;
    }

    public void setSchedules(Cursor mCursor) {
        Resources res = mContext.getResources();
        Time now = new Time();
        now.setToNow();

        mSchedules.clear();
        mScheduleItems.clear();

        if (mCursor != null) {
            Set<String> gameNames = new HashSet<>();
            // The game time column index is looked up once. The other columns are looked up on
            // every row.
            int gameTimeColumn = mCursor.getColumnIndex("game_time_iso");

            try {
                while (mCursor.moveToNext()) {
                    long isoTime = mCursor.getLong(gameTimeColumn);
                    mGameTime.set(isoTime);
                    // The weekday and hour read by the switch below come from this normalised
                    // time.
                    mGameTime.normalize(false);

                    Schedule schedule = new Schedule();
                    schedule.mWeek = mCursor.getInt(mCursor.getColumnIndex("week"));
                    schedule.mGameId = mCursor.getString(mCursor.getColumnIndex("game_id"));
                    schedule.mVisitorTeamId = mCursor.getString(mCursor.getColumnIndex("visitor_team_id"));
                    schedule.mVisitorTeamAbbr = mCursor.getString(mCursor.getColumnIndex("visitor_team_abbr"));
                    schedule.mHomeTeamId = mCursor.getString(mCursor.getColumnIndex("home_team_id"));
                    schedule.mHomeTeamAbbr = mCursor.getString(mCursor.getColumnIndex("home_team_abbr"));
                    schedule.mSeasonType = mCursor.getString(mCursor.getColumnIndex("season_type"));
                    schedule.mIsoTime = isoTime;
                    schedule.mGameType = mCursor.getString(mCursor.getColumnIndex("game_type"));
                    schedule.mSeason = mCursor.getString(mCursor.getColumnIndex("season"));

                    // Every row, past ones included, goes into mSchedules, which isInSchedule
                    // searches. Only games not yet started reach mScheduleItems.
                    mSchedules.add(schedule);

                    // filter out the past games
                    if (!mGameTime.before(now)) {
                        // Days other than the four cases keep the empty label, so all such games
                        // share one header group keyed by "".
                        String gameName = "";
                        switch (mGameTime.weekDay) {
                            case (Time.SUNDAY): {
                                if (mGameTime.hour < SUNDAY_NIGHT_HOUR) {
                                    gameName = res.getString(R.string.game_day_sunday_match_up);
                                } else {
                                    gameName = res.getString(R.string.game_day_sunday_night_match_up);
                                }
                                break;
                            }
                            case (Time.MONDAY): {
                                gameName = res.getString(R.string.game_day_monday_night_match_up);
                                break;
                            }
                            case (Time.THURSDAY): {
                                gameName = res.getString(R.string.game_day_thursday_night_match_up);
                                break;
                            }
                            case (Time.SATURDAY): {
                                gameName = res.getString(R.string.game_day_saturday_night_match_up);
                                break;
                            }
                        }
                        // Headers are keyed by label, not by date, so only the first game with a
                        // given label gets one. Its date reads like "Sunday, Sep 7", because the
                        // space-padded day " 7" from %e is trimmed. This also depends on
                        // useScheduleHeaders at the time of this call.
                        if (!gameNames.contains(gameName) && useScheduleHeaders()) {
                            gameNames.add(gameName);
                            mScheduleItems.add(new Header(mGameTime.format("%A, %b ") + mGameTime.format("%e").trim(), gameName));
                        }

                        mScheduleItems.add(schedule);
                    }
                }
            } catch (Exception e) {
                Logger.e(TAG, e);
            } finally {
                mCursor.moveToPosition(-1);
            }
        }
        rebuildItems();
        notifyDataSetChanged();
    }

    public void clearSchedules() {
        mSchedules.clear();
        mScheduleItems.clear();
        rebuildItems();
        notifyDataSetChanged();
    }

    /**
     * Returns true when the player's team is home or visitor in any loaded schedule, past or
     * upcoming. Null team ids in a schedule never match.
     */
    private boolean isInSchedule(Player player) {
        boolean result = false;

        for (Schedule schedule : mSchedules) {
            if ((schedule.mHomeTeamId != null && schedule.mHomeTeamId.equals(player.getTeamId()))
                    || (schedule.mVisitorTeamId != null && schedule.mVisitorTeamId.equals(player.getTeamId()))) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Matches by game id against the upcoming schedule entries only. A match-up without a game id
     * is never found, so it always counts as finished.
     */
    private boolean isInFilteredSchedule(Matchup matchup) {
        boolean found = false;

        if (matchup.gameSchedule != null && !TextUtils.isEmpty(matchup.gameSchedule.mGameId)) {
            for (Object object : mScheduleItems) {
                if (object instanceof Schedule) {
                    Schedule schedule = (Schedule) object;
                    if (schedule.mGameId != null && schedule.mGameId.equals(matchup.gameSchedule.mGameId)) {
                        found = true;
                        break;
                    }
                }
            }
        }

        return found;
    }

    private void rebuildItems() {
        Resources res = mContext.getResources();

        mItems.clear();

        // Sections are added in a fixed order: fantasy, one favorite player, live, finished, then
        // schedule items.
        if (!mFantasyMatchUps.isEmpty()) {

            if (useScheduleHeaders()) {
                // add a header for the Fantasy games
                mItems.add(new Header(res.getString(R.string.game_day_fantasy_match_up), ""));
            }

            // add all of the fantasy matchups
            mItems.addAll(mFantasyMatchUps);
        }

        // Only the first favorite player in list order whose team is scheduled is shown. The
        // others are skipped.
        for (Player player : mFavoritePlayers) {
            if (isInSchedule(player)) {
                if (useScheduleHeaders()) {
                    // add a header for the player's game
                    mItems.add(new Header(res.getString(R.string.game_day_player_match_up), ""));
                }

                // add the player's match-up
                mItems.add(player);

                // only one player is added, end the loop
                break;
            }
        }

        // Posted on every rebuild as a sticky event, so subscribers that register later still get
        // the latest live-game state.
        if (!mLiveMatchUps.isEmpty()) {
            // post event that there are in game matchups
            CommBus.getInstance().postSticky(new IsGameInProgressEvent(true));

            if (useScheduleHeaders()) {
                // add a header for Live games
                mItems.add(new Header(res.getString(R.string.game_day_live_match_up), ""));
            }

            // add all of the live matchups
            mItems.addAll(mLiveMatchUps);
        } else {
            // post event that there are no in game matchups
            CommBus.getInstance().postSticky(new IsGameInProgressEvent(false));
        }

        // A finished game whose id still appears among the upcoming schedule entries is left out,
        // so it is not listed twice.
        for (Matchup matchup : mFinalMatchUps) {
            if (!isInFilteredSchedule(matchup)) {
                mTempMatchUps.add(matchup);
            }
        }

        if (!mTempMatchUps.isEmpty()) {

            if (useScheduleHeaders()) {
                // add a header for Finished games
                mItems.add(new Header(res.getString(R.string.game_day_final_match_up), ""));
            }

            // add all of the finished matchups
            mItems.addAll(mTempMatchUps);
        }
        // Clearing the scratch list is safe because mItems keeps its own references to these
        // match-ups.
        mTempMatchUps.clear();

        // finally add all the schedules last
        mItems.addAll(mScheduleItems);
    }

    /**
     * Decides whether rebuildItems and setSchedules insert Header items before sections.
     */
    protected abstract boolean useScheduleHeaders();

    protected static class Header {
        final String mTitle;
        final String mDescription;

        public Header(String title, String description) {
            mTitle = title;
            mDescription = description;
        }
    }

    /**
     * Assumes onNext runs before onCompleted: onNext stores the user's fantasy teams, and
     * onCompleted filters the match-ups against them.
     */
    private final class FantasySettingsObserver implements Observer<UserPreferences> {
        private List<FantasyTeamMatchUp> mMatchups;

        public FantasySettingsObserver(List<FantasyTeamMatchUp> matchups) {
            mMatchups = matchups;
        }

        @Override
        public void onCompleted() {
            // Cleared again because setFantasyMatchUps may have been called more than once before
            // this request finishes.
            mFantasyMatchUps.clear();
            if (mMatchups != null) {
                for (FantasyTeamMatchUp matchUp : mMatchups) {
                    if (matchUp.mHomeTeam != null && matchUp.mAwayTeam != null) {
                        // A match-up is added once for each tracked team in it. If the user tracks
                        // both the home and the away team of one league match-up, it is added
                        // twice.
                        for (FantasyTeam userTeams : mUserFantasyTeams) {
                            // check if there's a matchup for a tracked team
                            if (userTeams.getLeagueId() != null && userTeams.getTeamId() != null &&
                                    userTeams.getLeagueId().equals(matchUp.mLeagueId) &&
                                    (userTeams.getTeamId().equals(matchUp.mAwayTeam.mId) ||
                                            userTeams.getTeamId().equals(matchUp.mHomeTeam.mId))) {
                                mFantasyMatchUps.add(matchUp);
                            }
                        }
                    }
                }
            }

            rebuildItems();
            notifyDataSetChanged();
        }

        @Override
        public void onError(Throwable e) {
            // On error the fantasy list stays cleared by setFantasyMatchUps, but the items are not
            // rebuilt, so the view is not refreshed.
            Logger.e(TAG, "Could not retrieve user fantasy teams");
        }

        @Override
        public void onNext(UserPreferences userPreferences) {
            if (userPreferences != null && userPreferences.getFantasyPref() != null) {
                // Arrays.asList gives a fixed-size list that is backed by the returned array.
                mUserFantasyTeams = Arrays.asList(userPreferences.getFantasyPref().getFantasyTeams());
            } else {
                Logger.e(TAG, "Could not retrieve user fantasy teams");
                mUserFantasyTeams = new ArrayList<>();
            }
        }
    }
}
