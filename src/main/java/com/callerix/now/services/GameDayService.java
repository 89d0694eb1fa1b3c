/*
 * Runs as an IntentService that downloads game day data for one season, season type and week,
 * writes it to content providers, and announces each finished kind of data on CommBus. Callers
 * send commands through updateGameWeek and stopAllGameDayUpdates, which pack a command code and
 * arguments into an intent that onHandleIntent decodes on the service's worker thread. A week
 * change cancels any held poller, stores the week in the instance fields and starts three RxJava
 * streams (highlights, schedule, match-ups) on the io scheduler. It can also register a
 * PendingIntent with BatteryGovernor that, when sent, delivers an active-update command carrying
 * the same week. Active updates refresh only highlights and match-ups, guarded by an atomic
 * counter so overlapping polls are dropped. Highlights come from a URL template in AppConfig read
 * over OkHttp as a JSON stream, while schedule and match-ups come from FeedFactoryApiClient.
 */
package com.callerix.now.services;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.Time;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.callerix.now.api.config.model.AppConfig;
import com.callerix.now.api.config.model.ResourceEndpoint;
import com.callerix.now.api.feedfactory.FeedFactoryApiClient;
import com.callerix.now.api.feedfactory.model.Matchup;
import com.callerix.now.api.feedfactory.model.Schedule;
import com.callerix.now.api.gameday.DateDeserializer;
import com.callerix.now.common.CommBus;
import com.callerix.now.db.gameday.contract.GameDayVideo;
import com.callerix.now.db.gameday.contract.GameMatchup;
import com.callerix.now.db.gameday.contract.GameSchedule;
import com.callerix.now.events.gameday.GameDayHighlightsEvent;
import com.callerix.now.events.gameday.GameDayMatchUpsEvent;
import com.callerix.now.events.gameday.GameDayScheduleEvent;
import com.callerix.now.net.exceptions.BadRequestException;
import com.callerix.now.net.functions.RetryFunc;
import com.callerix.now.observers.NetworkAwareObserver;
import com.callerix.now.services.governor.BatteryGovernor;
import com.callerix.now.util.Lumberjack;
import com.callerix.now.util.Util;
import com.callerix.now.util.verifiers.AppConfigVerifier;
import com.callerix.now.util.verifiers.ResourceEndpointVerifier;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Intent service meant to be controlled by the BatteryGovernor to poll
 * for Game Day data of a selected season week.
 */
public class GameDayService extends IntentService {

    private static final Lumberjack LOG = new Lumberjack(false);

    private static final String TAG = GameDayService.class.getSimpleName();
    /**
     * Extra keys shared by the static helpers, setupPoller and onHandleIntent; a key changed in
     * one place but not the others makes that value read back as its default.
     */
    private static final String WEEK_ARG = "week";
    private static final String SEASON_ARG = "season";
    private static final String SEASON_TYPE_ARG = "seasonType";
    private static final String COMMAND_CODE = "command";
    private static final String DO_POLL_ARG = "poll";

    /**
     * INVALID_COMMAND is the default read when an intent carries no command code, which sends it
     * to the logging default branch of onHandleIntent.
     */
    private static final int INVALID_COMMAND = -1;
    private static final int GAME_WEEK_CHANGE_COMMAND = 0;
    private static final int ACTIVE_UPDATE_COMMAND = 1;
    private static final int HALT_UPDATES_COMMAND = 2;

    /**
     * Minutes used by getPollingIntervalInMillis when the endpoint is missing or reports -1; 5
     * gives 300000 ms.
     */
    private static final int DEFAULT_INTERVAL_MIN = 5;

    public static final int GAMEDAY_CHANNEL_ID = -4263329;
    public static final String GAMEDAY_CHANNEL_ID_STRING = "GAMEDAY_CHANNEL";

    /**
     * Value the poll counter is set to when a poll starts; it equals the two streams
     * pollForUpdatedGameDayData launches, each of which decrements the counter once, so the
     * counter returns to 0 only after both have finished.
     */
    private static final int MAX_POLLS_IN_PROGRESS = 2;

    /**
     * Selects which CommBus event GameDayObserver posts on completion.
     */
    public static final int MATCH_UPS_TYPE = 0;
    public static final int SCHEDULE_TYPE = 1;
    public static final int HIGHLIGHTS_TYPE = 2;

    /**
     * Static so the registered poller reference outlives a single service instance, and a later
     * command handled by a new instance can still cancel it; null means no poller is held.
     */
    private static PendingIntent sActivePoller;
    /**
     * Week selection last set by a week-change or active-update command; read by setupPoller and
     * copied into locals before any stream is built.
     */
    private int mSeason;
    private String mSeasonType;
    private int mWeek;

    /**
     * Zero when no poll is running; the compareAndSet from 0 in pollForUpdatedGameDayData lets
     * only one poll start until both its streams have decremented it back.
     */
    private final AtomicInteger mPollLocksInProgress = new AtomicInteger(0);

    private BatteryGovernor mBatteryGovernor;

    /**
     * The string passed to IntentService names its worker thread.
     */
    public GameDayService() {
        super("The Game Day Service");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Fetched here because onHandleIntent, setupPoller and cancelAlarms all use the governor
        // and only run after onCreate.
        mBatteryGovernor = BatteryGovernor.getInstance();
    }

    /**
     * Starts the service with a week-change command; doPoll decides whether a repeating
     * active-update poller is registered after the immediate fetch. The application context is
     * used both to build the intent and to start the service.
     */
    public static void updateGameWeek(
            @NonNull final Context context, final int season, @NonNull final String seasonType,
            final int week, final boolean doPoll) {

        final Intent intent = new Intent(context.getApplicationContext(), GameDayService.class);
        intent.putExtra(COMMAND_CODE, GAME_WEEK_CHANGE_COMMAND);
        intent.putExtra(SEASON_ARG, season);
        intent.putExtra(SEASON_TYPE_ARG, seasonType);
        intent.putExtra(WEEK_ARG, week);
        intent.putExtra(DO_POLL_ARG, doPoll);

        context.getApplicationContext().startService(intent);
    }

    /**
     * Sends a halt command that carries only the command code; onHandleIntent then releases the
     * poller and stops the service.
     */
    public static void stopAllGameDayUpdates(@NonNull final Context context) {

        final Intent intent = new Intent(context.getApplicationContext(), GameDayService.class);
        intent.putExtra(COMMAND_CODE, HALT_UPDATES_COMMAND);

        context.getApplicationContext().startService(intent);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {

        // Intents from the two helpers and from setupPoller always carry at least the command
        // code, so a null bundle means an intent with no arguments at all.
        final Bundle extras = intent.getExtras();

        if (extras == null) {
            LOG.d(TAG, "No data received. Cancelling intent.");
            return;
        }

        // Missing extras fall back to defaults: -1 for the command, season and week, false for
        // polling and null for the season type. A halt intent, for example, reads season -1 and is
        // unaffected because that branch ignores these values.
        final int commandCode = intent.getIntExtra(COMMAND_CODE, INVALID_COMMAND);
        final int season = intent.getIntExtra(GameDayService.SEASON_ARG, -1);
        final String seasonType = intent.getStringExtra(GameDayService.SEASON_TYPE_ARG);
        final int week = intent.getIntExtra(WEEK_ARG, -1);
        final boolean doPoll = intent.getBooleanExtra(DO_POLL_ARG, false);

        LOG.d("Battery", "Received Game Day Service Command Code - Executing Request.");

        //Perform the intent's designated action.
        switch (commandCode) {

            // Order matters in this branch: the old poller is released before the fields change,
            // the immediate fetch starts, and only then is a new poller built from the new fields.
            case GAME_WEEK_CHANGE_COMMAND:

                LOG.d(TAG, "Updating the Game Day week selection.");

                //Trash the current poller because things have changed.
                cancelAlarms();

                //Assign the season and week for polling data.
                mSeason = season;
                mSeasonType = seasonType;
                mWeek = week;

                // Returns at once because the three fetches run on io threads, so the poller below
                // may be registered before any fetch ends.
                doGameWeekChangeUpdate();

                if (doPoll) {
                    setupPoller();
                }
                break;

            // Sent by the poller's PendingIntent; the intent carries its own season, season type
            // and week, so an instance whose fields were never set still polls the right week.
            case ACTIVE_UPDATE_COMMAND:

                LOG.d(TAG, "Updating the Game Day data.");

                // The fields are overwritten so that anything later in this instance sees the
                // polled week.
                mSeason = season;
                mSeasonType = seasonType;
                mWeek = week;

                pollForUpdatedGameDayData();
                break;

            // The poller is released through cancelAlarms before stopSelf ends this service.
            case HALT_UPDATES_COMMAND:

                LOG.d(TAG, "Stopping the Game Day updater service.");

                //No more polling.
                cancelAlarms();
                stopSelf();
                break;

            default:

                LOG.d(TAG, "Invalid command code received.");
                break;
        }
    }

    /**
     * Fetches all three kinds of data once, each in its own stream so a failure in one neither
     * stops nor delays the others. A stream ends in onCompleted on success, or in onError with a
     * BadRequestException when the fetch returns false; retry with RetryFunc decides whether it is
     * subscribed again after an error.
     */
    private void doGameWeekChangeUpdate() {

        LOG.d(TAG, "Game Week Update");

        // Copied into final locals so the anonymous OnSubscribe classes can capture them.
        final int season = mSeason;
        final String seasonType = mSeasonType;
        final int week = mWeek;

        // Highlights stream: it turns the boolean from getGameDayHighlightsForWeek into a terminal
        // event, and its observer posts GameDayHighlightsEvent only on completion.
        Observable
                .create(new Observable.OnSubscribe<Void>() {
                    @Override
                    public void call(Subscriber<? super Void> subscriber) {
                        try {
                            // The stream reads the season, season type and week captured when
                            // it was built, so a later command that reassigns the fields cannot
                            // change which week this request fetches.
                            if (getGameDayHighlightsForWeek(String.valueOf(season), seasonType,
                                    week)) {
                                subscriber.onCompleted();
                            }
                            else {
                                // The message names the week; with season 2015, season type "A"
                                // and week 3 it reads "Unable to refresh highlights (2015/A/3)".
                                subscriber.onError(new BadRequestException(String.format(
                                        "Unable to refresh highlights (%s/%s/%s)",
                                        season,
                                        seasonType,
                                        week)));
                            }
                        }
                        catch (Exception ex) {
                            subscriber.onError(ex);
                        }
                    }
                })
                .retry(new RetryFunc(this, false))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new GameDayObserver(HIGHLIGHTS_TYPE));

        // Schedule stream, built like the highlights stream but with its RetryFunc created with
        // true; the polling path has no schedule stream, so schedules refresh only on a week
        // change.
        Observable
                .create(new Observable.OnSubscribe<Void>() {
                    @Override
                    public void call(Subscriber<? super Void> subscriber) {
                        try {
                            if (getGameScheduleFor(String.valueOf(season), seasonType,
                                    week)) {
                                subscriber.onCompleted();
                            }
                            else {
                                subscriber.onError(new BadRequestException(String.format(
                                        "Unable to refresh schedule (%s/%s/%s)",
                                        season,
                                        seasonType,
                                        week)));
                            }
                        }
                        catch (Exception ex) {
                            subscriber.onError(ex);
                        }
                    }
                })
                .retry(new RetryFunc(this, true))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new GameDayObserver(SCHEDULE_TYPE));

        // Match-up stream; getGameMatchUpsFor takes the season as an int, unlike the two
        // string-based fetches.
        Observable
                .create(new Observable.OnSubscribe<Void>() {
                    @Override
                    public void call(Subscriber<? super Void> subscriber) {
                        try {
                            if (getGameMatchUpsFor(season, seasonType, week)) {
                                subscriber.onCompleted();
                            }
                            else {
                                subscriber.onError(
                                        new BadRequestException("Unable to refresh match-ups."));
                            }
                        }
                        catch (Exception ex) {
                            subscriber.onError(ex);
                        }
                    }
                })
                .retry(new RetryFunc(this, true))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new GameDayObserver(MATCH_UPS_TYPE));
    }

    /**
     * Builds the active-update intent from the current fields and hands it to BatteryGovernor with
     * the interval from AppConfig; the doPoll flag is not copied because the active-update branch
     * never reads it.
     */
    private void setupPoller() {

        //Grab the endpoint time and poll according to the set interval.
        final long interval = getGameDayPollingIntervalInMillis();

        final Intent intent = new Intent(this, GameDayService.class);
        intent.putExtra(GameDayService.SEASON_ARG, mSeason);
        intent.putExtra(GameDayService.SEASON_TYPE_ARG, mSeasonType);
        intent.putExtra(WEEK_ARG, mWeek);
        intent.putExtra(COMMAND_CODE, ACTIVE_UPDATE_COMMAND);

        // The earlier PendingIntent is passed to terminatePollingIntent before its static
        // reference is overwritten and lost.
        cancelAlarms();

        // Because PendingIntent identity includes the request code, a new code from
        // getUniqueRequestCode keeps an earlier PendingIntent for this service from being returned
        // in place of one carrying the new extras.
        sActivePoller = PendingIntent.getService(this,
                BatteryGovernor.getUniqueRequestCode(), intent, 0);

        // The governor gets this tag with the PendingIntent and interval; cancelAlarms later
        // passes the same tag to terminatePollingIntent.
        mBatteryGovernor.monitorPollingIntent(TAG, sActivePoller, interval);
    }

    /**
     * Picks the phone or non-phone poll frequency, in seconds, from the endpoint and converts it
     * to milliseconds, so 30 gives 30000 ms. A null endpoint or a frequency of -1 falls back to
     * DEFAULT_INTERVAL_MIN (300000 ms); any other value, including 0, is used as given.
     */
    private long getPollingIntervalInMillis(ResourceEndpoint endpoint) {
    	int frequency = -1;
    	
    	if (endpoint != null) {
    		if (Util.isPhoneMode(getApplicationContext())) {
    			frequency = endpoint.getPollFrequencyPhone();
    		} else {
    			frequency = endpoint.getPollFrequency();
    		}
    	}
    	
        if (frequency != -1) {
            return TimeUnit.SECONDS.toMillis(frequency);
        }

        // Fall back to the default interval.
        return TimeUnit.MINUTES.toMillis(DEFAULT_INTERVAL_MIN);
    }

    /**
     * Reads the current-week game day endpoint from the global AppConfig and passes null on when
     * the config or its endpoints are absent, so the default interval applies.
     */
    private long getGameDayPollingIntervalInMillis() {
        final AppConfig appConfig = AppConfig.getAppConfig();

        ResourceEndpoint config = null;

        if (appConfig != null && appConfig.getEndpointsConfig() != null) {
            config = appConfig.getEndpointsConfig().getCurrentWeekGameDayEndpoint();
        }

        return getPollingIntervalInMillis(config);
    }

    /**
     * Refreshes highlights and match-ups for the current fields, with no retry. The counter is
     * claimed at 2, and each stream decrements it once after its attempt whether it succeeded or
     * failed; a poll arriving before both finish is skipped.
     */
    private void pollForUpdatedGameDayData() {

        // Intents are handled one at a time, but the streams outlive onHandleIntent; compareAndSet
        // tests for an idle counter and claims it in one atomic step, so a new poll can't overlap
        // a running one.
        if (!mPollLocksInProgress.compareAndSet(0, MAX_POLLS_IN_PROGRESS)) {
            LOG.d(TAG, "Update already in progress.");
            return;
        }

        LOG.d(TAG, "Polling now!");

        final int season = mSeason;
        final String seasonType = mSeasonType;
        final int week = mWeek;

        Observable
                .create(new Observable.OnSubscribe<Void>() {
                    @Override
                    public void call(Subscriber<? super Void> subscriber) {
                        try {
                            if (getGameDayHighlightsForWeek(String.valueOf(season), seasonType,
                                    week)) {
                                subscriber.onCompleted();
                            }
                            else {
                                subscriber.onError(
                                        new BadRequestException("Unable to refresh game day."));
                            }
                        }
                        catch (Exception ex) {
                            subscriber.onError(ex);
                        }

                        // Placed after the try and catch so this stream's share of the counter is
                        // released however the attempt ended.
                        mPollLocksInProgress.decrementAndGet();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new GameDayObserver(HIGHLIGHTS_TYPE));

        // Match-up half of the poll; its failure does not affect the highlights half.
        Observable
                .create(new Observable.OnSubscribe<Void>() {
                    @Override
                    public void call(Subscriber<? super Void> subscriber) {
                        try {
                            if (getGameMatchUpsFor(season, seasonType, week)) {
                                subscriber.onCompleted();
                            }
                            else {
                                subscriber.onError(
                                        new BadRequestException("Unable to refresh match-ups."));
                            }
                        }
                        catch (Exception ex) {
                            subscriber.onError(ex);
                        }

                        mPollLocksInProgress.decrementAndGet();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new GameDayObserver(MATCH_UPS_TYPE));
    }

    /**
     * Hands the held poller to BatteryGovernor for termination and clears the static reference;
     * with no poller held it does nothing, so calling it twice in a row is harmless.
     */
    private void cancelAlarms() {

        if (sActivePoller != null) {
            mBatteryGovernor.terminatePollingIntent(TAG, sActivePoller);

            sActivePoller = null;
        }
    }

    /**
     * Retrieve game day highlights for a week from the configured endpoint
     * @param season Club WeekGameDay query param
     * @param seasonType Club WeekGameDay query param
     * @param week Club WeekGameDay query param
     */
    public boolean getGameDayHighlightsForWeek(@NonNull String season, @NonNull String seasonType,
            int week) {

        // Returns true only when the config is valid, the endpoint has a URL, the server answers
        // 200 and processResults completes; every other path leaves false.
        boolean success = false;
        final AppConfig appConfig = AppConfig.getAppConfig();

        // An invalid endpoints config ends with false, which the calling stream turns into a
        // BadRequestException.
        if (!AppConfigVerifier.isEndpointsConfigValid(appConfig)) {
            LOG.e(TAG, "Failed to refresh game day. App config was invalid!");
        }
        else {
            ResourceEndpoint specifiedWeek =
                    appConfig.getEndpointsConfig().getSpecifiedWeekGameDayEndpoint();

            // Both a passing verifier check and a non-null URL are required; otherwise this logs
            // and returns false.
            if (ResourceEndpointVerifier.isValid(specifiedWeek) && specifiedWeek.getUrl() != null) {

                // Fills every occurrence of the {season}, {seasonType} and {week} placeholders;
                // with season "2015" and week 3, {season} becomes 2015 and {week} becomes 3, and a
                // template without a placeholder is left unchanged.
                String specifiedWeekOfGameday = specifiedWeek.getUrl().replace("{season}",
                        season).replace("{seasonType}", seasonType).replace("{week}",
                        String.valueOf(week));

                LOG.d(TAG, "getGameDayHighlightsForWeek url " + specifiedWeekOfGameday);

                // A null connection stands for a malformed URL, an IO error or a non-200 status,
                // and all three end with false.
                HttpURLConnection urlConnection = getOkHttpConnection(specifiedWeekOfGameday);

                if (urlConnection != null && processResults(urlConnection, season, seasonType,
                        week)) {
                    success = true;
                }
            }
            else {
                LOG.e(TAG, "Failed to get specified week endpoint!");
            }
        }

        return success;
    }

    /**
     * Retrieve schedule for a specific week
     * @param season Club WeekGameDay query param
     * @param seasonType Club WeekGameDay query param
     * @param week Club WeekGameDay query param
     */
    public boolean getGameScheduleFor(@NonNull String season, @NonNull String seasonType, int week) {
        // Stores the week's schedule rows from FeedFactoryApiClient. An empty list still counts as
        // success with nothing inserted, while any exception, including a null list failing in the
        // loop, is logged and gives false.
        boolean success = false;

        try {
            FeedFactoryApiClient mFeedFactoryClient = new FeedFactoryApiClient();
            ArrayList<Schedule> gameSchedules =
                    mFeedFactoryClient.getWeekSchedules(season, seasonType, week);
            ArrayList<ContentValues> contentValuesList = new ArrayList<>();

            for (Schedule schedule : gameSchedules) {
                ContentValues cv = new ContentValues();
                cv.put("game_id", schedule.mGameId);
                cv.put("game_time_iso", schedule.mIsoTime);
                cv.put("game_type", schedule.mGameType);
                cv.put("home_team_abbr", schedule.mHomeTeamAbbr);
                cv.put("home_team_id", schedule.mHomeTeamId);
                cv.put("visitor_team_abbr", schedule.mVisitorTeamAbbr);
                cv.put("visitor_team_id", schedule.mVisitorTeamId);
                cv.put("season", schedule.mSeason);
                cv.put("season_type", schedule.mSeasonType);
                cv.put("week", schedule.mWeek);
                contentValuesList.add(cv);
            }

            // Insert values into the database
            if (contentValuesList.size() > 0) {
                // bulkInsert takes an array, so the list is copied into one of equal size; the
                // rows are schedule rows despite the variable name.
                ContentValues[] videos = new ContentValues[contentValuesList.size()];
                contentValuesList.toArray(videos);
                getContentResolver()
                        .bulkInsert(GameSchedule.CONTENT_URI, videos);
            }

            // Reached only when neither the fetch nor the insert threw.
            success = true;
        }
        catch (Exception e) {
            LOG.e(TAG, e);
        }

        return success;
    }

    /**
     * Retrieve match ups for specific week
     * @param season Club WeekGameDay query param
     * @param seasonType Club WeekGameDay query param
     * @param week Club WeekGameDay query param
     */
    public boolean getGameMatchUpsFor(int season, @NonNull String seasonType, int week) {
        // Follows the same flow as getGameScheduleFor, for match-ups that include live score
        // columns.
        boolean success = false;

        try {
            FeedFactoryApiClient mFeedFactoryClient = new FeedFactoryApiClient();
            ArrayList<Matchup> gameMatchUps =
                    mFeedFactoryClient.getMatchups(season, seasonType, week);
            ArrayList<ContentValues> contentValuesList = new ArrayList<>();

            for (Matchup matchup : gameMatchUps) {
                // Only match-ups with a schedule, a score and both team scores are stored, since
                // their columns dereference all four; others are dropped without making the call
                // fail.
                if (matchup.gameSchedule != null
                        && matchup.score != null
                        && matchup.score.homeTeamScore != null
                        && matchup.score.visitorTeamScore != null) {

                    ContentValues cv = new ContentValues();
                    cv.put("season",
                            matchup.gameSchedule.mSeason);
                    cv.put("season_type",
                            matchup.gameSchedule.mSeasonType);
                    cv.put("week",
                            matchup.gameSchedule.mWeek);
                    cv.put("game_id",
                            matchup.gameSchedule.mGameId);
                    cv.put("game_key",
                            matchup.gameSchedule.mGameKey);
                    cv.put("game_time_iso",
                            matchup.gameSchedule.mIsoTime);
                    cv.put("game_type",
                            matchup.gameSchedule.mGameType);
                    cv.put("home_team_abbr",
                            matchup.gameSchedule.mHomeTeamAbbr);
                    cv.put("home_team_id",
                            matchup.gameSchedule.mHomeTeamId);
                    cv.put("visitor_team_abbr",
                            matchup.gameSchedule.mVisitorTeamAbbr);
                    cv.put("visitor_team_id",
                            matchup.gameSchedule.mVisitorTeamId);

                    cv.put("score_time",
                            matchup.score.time);
                    cv.put("score_phase",
                            matchup.score.phase);
                    cv.put("score_phase_description",
                            matchup.score.phaseDescription);
                    cv.put("score_possession_team_id",
                            matchup.score.possessionTeamId);
                    cv.put("score_home_point_total",
                            matchup.score.homeTeamScore.pointTotal);
                    cv.put("score_visitor_point_total",
                            matchup.score.visitorTeamScore.pointTotal);

                    contentValuesList.add(cv);
                }
            }

            // Insert values into the database
            if (contentValuesList.size() > 0) {
                ContentValues[] videos = new ContentValues[contentValuesList.size()];
                contentValuesList.toArray(videos);
                getContentResolver()
                        .bulkInsert(GameMatchup.CONTENT_URI, videos);
            }

            success = true;
        }
        catch (Exception e) {
            LOG.e(TAG, e);
        }

        return success;
    }

    /** Get the {@link HttpURLConnection} from the URL. */
    @Nullable
    private HttpURLConnection
    getOkHttpConnection(@NonNull final String url) {

        // Opens the URL through OkHttp's HttpURLConnection adapter and returns the connection only
        // on status 200, leaving the caller to read its body.
        HttpURLConnection urlConnection = null;

        try {
            final URL endpoint = new URL(url);
            final OkHttpClient httpClient = new OkHttpClient();
            final OkUrlFactory okUrlFactory = new OkUrlFactory(httpClient);
            urlConnection = okUrlFactory.open(endpoint);

            // getResponseCode sends the request and waits for the status, so network failures
            // surface here as IOException; any other status, such as 304 or 404, disconnects and
            // yields null.
            if (urlConnection.getResponseCode() != 200) {
                LOG.d(TAG, "Server responded with %d",
                        urlConnection.getResponseCode());

                urlConnection.disconnect();
                urlConnection = null;
            }
        }
        catch (final MalformedURLException e) {
            // MalformedURLException is a subclass of IOException, so it must be caught first; both
            // paths return null.
            LOG.e(TAG, "URL was malformed. Gameday processing failed.");
            urlConnection = null;
        }
        catch (final IOException e) {
            LOG.e(TAG, "An IO Exception occured. Gameday processing failed.");
            urlConnection = null;
        }

        return urlConnection;
    }

    /**
     * Streams the response JSON and turns each valid element of the top-level "videos" array into
     * a row. It then deletes stored videos of the same season, season type and week whose cms_id
     * is absent from the response, and bulk-inserts the new rows. Returns true even if some or all
     * elements were invalid; an IOException gives false, and any other exception propagates to the
     * calling stream's catch.
     */
    private boolean processResults(
            @NonNull final HttpURLConnection urlConnection, @NonNull String season,
            @NonNull String seasonType, int week) {

        boolean success;

        final ArrayList<ContentValues> contentValuesList = new ArrayList<>();

        // DateDeserializer is registered for android.text.format.Time, so date fields such as the
        // event occurred date bind to Time objects that readVideoSection converts with toMillis.
        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(Time.class, new DateDeserializer())
                .create();

        JsonReader localReader = null;
        try {
            final InputStream stream = urlConnection.getInputStream();
            localReader = new JsonReader(new InputStreamReader(stream, "UTF-8"));
            // Lenient mode accepts some nonstandard JSON, such as unquoted names, instead of
            // throwing.
            localReader.setLenient(true);

            // invalidCount counts every discarded element, but exceptionsSet keeps only the last
            // exception per class name, so three JsonSyntaxExceptions and one BadRequestException
            // give a count of 4 and two logged exceptions.
            int invalidCount = 0;
            final HashMap<String, Exception> exceptionsSet = new HashMap<>();

            // The body must be a JSON object; keys other than "videos" are skipped whole, however
            // deeply nested.
            localReader.beginObject();

            while (localReader.hasNext()) {

                final String key = localReader.nextName();
                if ("videos".equals(key)) {
                    localReader.beginArray();
                    while (localReader.hasNext()) {

                        // Elements that aren't objects, such as a bare string or null, are skipped
                        // and counted invalid.
                        if (localReader.peek() != JsonToken.BEGIN_OBJECT) {
                            localReader.skipValue();
                            ++invalidCount;
                            continue;
                        }

                        // readVideoSection consumes one object through Gson and returns null on
                        // any failure, which is counted instead of aborting the whole array.
                        final ContentValues cv = readVideoSection(season, seasonType, week, gson,
                                localReader, exceptionsSet);
                        if (cv != null) {
                            contentValuesList.add(cv);
                        }
                        else {
                            ++invalidCount;
                        }
                    }
                    localReader.endArray();
                }
                else {
                    localReader.skipValue();
                }
            }

            localReader.endObject();

            localReader.close();

            // Remove stored videos of this week that are no longer in the response.

            final String[] projection = new String[] { "cms_id" };
            final StringBuilder whereClause = new StringBuilder();
            final ArrayList<String> whereClauseArgsList = new ArrayList<>();

            // Three placeholders bound in order to season, season type and week, so stored videos
            // of other weeks are never considered for deletion.
            whereClause.append("season").append(" = ?")
                    .append(" AND ").append("season_type").append(" = ?")
                    .append(" AND ").append("week").append(" = ?").append(" ");

            // Arguments are added in placeholder order, and week is bound as a string like the
            // others.
            whereClauseArgsList.add(season);
            whereClauseArgsList.add(seasonType);
            whereClauseArgsList.add(String.valueOf(week));

            // Check persisted videos
            final Cursor savedVideos =
                    getContentResolver().query(
                            GameDayVideo.CONTENT_URI,
                            projection,
                            whereClause.toString(),
                            whereClauseArgsList.toArray(new String[whereClauseArgsList.size()]),
                            null);
            // A null cursor skips deletion entirely, but the insert below still runs.
            if (savedVideos != null) {

                final StringBuilder sb = new StringBuilder();
                final ArrayList<String> removedIds = new ArrayList<>();
                // For each stored video, a linear scan of the parsed rows looks for its cms_id, so
                // the work grows with stored times parsed videos.
                while (savedVideos.moveToNext()) {
                    String cmsId = "";
                    try {
                        // If column 0 can't be read, the error is logged and the loop continues
                        // with cmsId at its initial value.
                        cmsId = savedVideos.getString(0);
                    }
                    catch (Exception e) {
                        LOG.e(TAG, "Can't retrieve cmsId for video");
                    }

                    boolean found = false;
                    // Check if the saved video is still in the response
                    for (final ContentValues cv : contentValuesList) {
                        // A parsed row without cms_id gives null from getAsString and never
                        // matches.
                        if (cmsId.equals(cv.getAsString("cms_id"))) {
                            found = true;
                        }
                    }

                    // If not delete it from GameDay content database
                    if (!found) {
                        LOG.i(TAG, "Video %s has to be removed from GameDayVideo", cmsId);
                        // One placeholder is added per missing id, so the placeholder list and
                        // removedIds stay the same length.
                        sb.append("?,");
                        removedIds.add(cmsId);
                    }
                }

                savedVideos.close();

                // An empty builder means every stored video was found in the response, so no
                // delete is issued.
                String argList = sb.toString();
                if (!TextUtils.isEmpty(argList)) {
                    // Drops the trailing comma: three missing ids build "?,?,?," then "?,?,?", and
                    // the selection becomes cms_id IN (?,?,?).
                    argList = argList.substring(0, argList.length() - 1);
                    getContentResolver().delete(
                            GameDayVideo.CONTENT_URI, "cms_id IN (" + argList + ")",
                            removedIds.toArray(new String[removedIds.size()]));
                }
            }

            // Logs the count and collected exceptions only when at least one element was invalid.
            printErrors(invalidCount, exceptionsSet);

            // Insert values into the database
            if (contentValuesList.size() > 0) {
                // Inserted only after stale rows are deleted, and only when at least one video
                // parsed.
                final ContentValues[] videos = new ContentValues[contentValuesList.size()];
                contentValuesList.toArray(videos);
                getContentResolver().bulkInsert(GameDayVideo.CONTENT_URI, videos);
            }

            // Successful Update
            success = true;
        }
        catch (final MalformedURLException e) {
            LOG.e(TAG, e);

            if (localReader != null) {
                try {
                    localReader.close();
                }
                catch (final IOException ioe) {
                    LOG.e(TAG, "Failed to close reader!");
                }
            }

            success = false;
        }
        catch (final IOException e) {
            if (localReader != null) {
                try {
                    localReader.close();
                }
                catch (final IOException ioe) {
                    LOG.e(TAG, "Failed to close reader!");
                }
            }
            LOG.e(TAG, e);

            success = false;
        }
        finally {
            // Closes the reader on every path, including exceptions not caught above.
            if (localReader != null) {
                try {
                    localReader.close();
                }
                catch (final IOException ioe) {
                    LOG.e(TAG, "Failed to close reader!");
                }
            }
        }

        return success;
    }

    /**
     * Reports the number of discarded elements, then one exception per distinct exception class.
     */
    private void printErrors(
            final int errorCount, final HashMap<String, Exception> exceptions) {

        if (errorCount > 0) {
            LOG.e(TAG, "%d entries were invalid due to errors.",
                    errorCount);

            for (final Exception error : exceptions.values()) {
                LOG.e(TAG, error);
            }
        }
    }

    /**
     * Reads one video object from the reader and maps it to a row tagged with the request's
     * season, season type and week. When parsing fails or a required field is missing, it records
     * the exception under its class name and returns null.
     */
    @Nullable
    private ContentValues readVideoSection(
            @NonNull final String season, @NonNull final String seasonType, final int week,
            @NonNull final Gson gson, @NonNull final JsonReader reader,
            @NonNull final HashMap<String, Exception> exceptions) {

        ContentValues cv = null;

        try {
            // Fully qualified because the simple name GameDayVideo is imported as the database
            // contract.
            final com.callerix.now.api.gameday.GameDayVideo video =
                    gson.fromJson(reader, com.callerix.now.api.gameday.GameDayVideo.class);

            cv = new ContentValues();
            cv.put("cms_id", video.getCmsId());
            cv.put("entitlement", video.getEntitlement());

            //This value is required.
            if (video.getEventOccurredDate() != null) {
                // Stored as epoch milliseconds from Time.toMillis(false); a missing date throws,
                // and the catch below turns that into a discarded video.
                cv.put("event_occurred_date",
                        video.getEventOccurredDate().toMillis(false));
            }
            else {
                throw new BadRequestException("Event Occurred Date is missing. Discarding video.");
            }

            cv.put("full_headline", video.getFullHeadline());
            cv.put("medium_headline", video.getMediumHeadline());
            cv.put("short_headline", video.getShortHeadline());
            cv.put("summary", video.getSummary());
            // Arrays are stored in Arrays.toString form, so players a and b become "[a, b]" and a
            // null array becomes "null".
            cv.put("players", Arrays.toString(video.getPlayers()));
            cv.put("teams", Arrays.toString(video.getTeams()));
            if (video.getCdnData() != null) {
                cv.put("video_image_url", video.getCdnData().getVideoImageUrl());
            }

            // A video URL is required.
            if (video.getCdnData() != null
                    && !TextUtils.isEmpty(video.getCdnData().getVideoUrl())) {
                cv.put("video_url", video.getCdnData().getVideoUrl());
            }
            else {
                // Thrown inside the try, so it only lands in exceptions and makes the method
                // return null.
                throw new BadRequestException("No video URL found. Discarding video.");
            }

            cv.put("runtime", video.getRuntime());
            cv.put("sub_type", video.getSubType());
            cv.put("type", video.getType());

            // Set the week and season of the request
            cv.put("week", week);
            cv.put("season", season);
            cv.put("season_type", seasonType);
            // Only the first game id is kept; if getGames() returns null, the length check throws
            // and the video is discarded.
            if (video.getGames().length > 0) {
                cv.put("game_id", video.getGames()[0]);
            }
        }
        catch (final JsonSyntaxException jse) {
            // Both catches record the exception under its simple class name, replacing any earlier
            // one of the same class, and discard the row.
            exceptions.put(jse.getClass().getSimpleName(), jse);
            cv = null;
        }
        catch (final Exception ex) {
            exceptions.put(ex.getClass().getSimpleName(), ex);
            cv = null;
        }

        return cv;
    }

    /**
     * Static nested observer, so it keeps no reference to the service; it overrides completion to
     * post the CommBus event chosen by its type, and an unknown type posts nothing.
     */
    private static final class GameDayObserver extends NetworkAwareObserver<Void> {

        private final int mType;

        private GameDayObserver(final int type) {
            mType = type;
        }

        @Override
        public void onCompleted() {
            switch (mType) {

                case MATCH_UPS_TYPE:
                    LOG.d(TAG, "Post GameDayMatchUpsEvent");
                    CommBus.getInstance().post(new GameDayMatchUpsEvent());
                    break;

                case SCHEDULE_TYPE:
                    LOG.d(TAG, "Post GameDayScheduleEvent");
                    CommBus.getInstance().post(new GameDayScheduleEvent());
                    break;

                case HIGHLIGHTS_TYPE:
                    LOG.d(TAG, "Post GameDayHighlightsEvent");
                    CommBus.getInstance().post(new GameDayHighlightsEvent());
                    break;

                default:
                    break;
            }
        }

        /**
         * Empty because the Void streams only ever signal completion or error.
         */
        @Override
        public void onNext(Void aVoid) {

        }
    }
}
