/*
 * Runs background polling as an IntentService, taking one command per intent and keeping a
 * process-wide map, sPolling, from update type to an alarm holder. Commands create, extend, shrink
 * or clear that map. Each alarm later re-delivers the service with only an update type, which
 * lands in the updating branch. Every piece of work first fetches a fresh app config, posts it as
 * a sticky event, reads it back, re-tunes that type's alarm interval from the config's endpoint,
 * and then calls the endpoint. Results are posted as sticky bus events, or, for rosters, written
 * to the content provider.
 */
package com.callerix.now.services;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.callerix.now.api.config.ConfigApiClient;
import com.callerix.now.api.config.model.AppConfig;
import com.callerix.now.api.config.model.EndpointsConfig;
import com.callerix.now.api.config.model.ResourceEndpoint;
import com.callerix.now.api.nflnow.NFLNowApiClient;
import com.callerix.now.api.nflnow.model.channel.Channels;
import com.callerix.now.api.nflnow.model.live.LiveEvent;
import com.callerix.now.api.nflnow.model.live.LiveEventsCounter;
import com.callerix.now.common.CommBus;
import com.callerix.now.common.NflNowApplication;
import com.callerix.now.db.nflnow.contract.Player;
import com.callerix.now.db.nflnow.contract.TeamRoster;
import com.callerix.now.events.AppConfigEvent;
import com.callerix.now.events.live.LiveEventsCounterUpdateEvent;
import com.callerix.now.events.live.LiveEventsUpdateEvent;
import com.callerix.now.events.playlist.ChannelListUpdateEvent;
import com.callerix.now.net.functions.RetryFunc;
import com.callerix.now.observers.NetworkAwareObserver;
import com.callerix.now.observers.entitlement.LoadEntitlementObserver;
import com.callerix.now.services.governor.BatteryGovernor;
import com.callerix.now.sync.identity.Me;
import com.callerix.now.util.Logger;
import com.callerix.now.util.RetrofitRouteExtractor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * Service to handle background polling operations.
 *
 * start with {@link NFLPollingService#getStartPollingIntent()}
 * stop with {@link NFLPollingService#getStopPollingIntent()}
 *
 * It polls the app config and the configured endpoints, and notifies the UI of these updates.
 *
 * To trigger update depending on type, use for: all updates
 * start with: {@link NFLPollingService#ALL_UPDATE}
 *
 * For updates to: entitlement status
 * start with: {@link NFLPollingService#ENTITLEMENT_STATUS}
 *
 * For updates to: background changes (channel, roster, live)
 * start with: {@link NFLPollingService#CHANNEL_LIST} for channel list
 * start with: {@link NFLPollingService#ROSTER_LIST} for roster list
 * start with: {@link NFLPollingService#LIVE_EVENTS_COUNTER} for live list counter
 *
 * To toggle live events polling, use
 * to start with: {@link NFLPollingService#getStartLiveEventsPolling()}
 * to stop with: {@link NFLPollingService#getStopLiveEventsPolling()}
 *
 * To reset the entitlement status alarm, use
 * start with: {@link NFLPollingService#ENTITLEMENT_RESET}
 */
public class NFLPollingService extends IntentService {

    /**
     * Used as the worker thread name and as the prefix of each alarm's sender tag.
     */
    private static final String TAG = NFLPollingService.class.getSimpleName();
    /**
     * Guards the blocks that create, clear or change sPolling, and the alarm re-tuning in
     * setupPollingInterval.
     */
    private static final Object LOCK = new Object();

    /**
     * Carried by each alarm's PendingIntent to say which endpoint to refresh; when absent,
     * onHandleIntent falls back to ALL_UPDATE.
     */
    public static final String ARG_TYPE = "UPDATE_TYPE";
    /**
     * Set only by constructIntent. Alarm intents lack it, so they default to UPDATING_POLLERS.
     */
    private static final String ARG_POLLING = "IS_POLLING";

    /**
     * These strings double as sPolling keys and as ARG_TYPE values. Most checks compare them
     * ignoring case, but ENTITLEMENT_RESET is matched exactly.
     */
    private static final String CHANNEL_LIST = "Channel List";
    private static final String ROSTER_LIST = "Roster List";
    private static final String ENTITLEMENT_STATUS = "Entitlement Status";
    private static final String LIVE_EVENTS = "Live Events";
    private static final String LIVE_EVENTS_COUNTER = "Live Events Counter";
    private static final String ALL_UPDATE = "All";
    public static final String ENTITLEMENT_RESET = "Entitlement Status Reset";

    /**
     * 1000 * 60 * 15 = 900000 ms. The entitlement alarm always uses this instead of the configured
     * frequency.
     */
    private static final int ENTITLEMENT_INTERVAL = 1000 * 60 * 15;

    /**
     * Converts the config's poll frequency to milliseconds, e.g. 30 becomes 30000.
     */
    private static final int SECOND = 1000;
    /**
     * The config request is resubscribed up to 3 times after an error, so at most 4 attempts.
     */
    private static final int RETRY_MAX = 3;

    /**
     * Command codes for ARG_POLLING. UPDATING_POLLERS is 0, which also matches Bundle.getInt's
     * default for a missing key.
     */
    private static final int UPDATING_POLLERS = 0;
    private static final int SETUP_SERVICE = 1;
    private static final int SET_LIVE = 2;
    private static final int UNSET_LIVE = 3;
    private static final int STOP_SERVICE = -1;

    /**
     * Static, so it outlives each IntentService instance for the life of the process. Null means
     * polling is stopped.
     */
    private static volatile HashMap<String, PollingServiceData> sPolling = null;
    private BatteryGovernor mBatteryGovernor;

    public static Intent getStartPollingIntent() {
        return constructIntent(SETUP_SERVICE);
    }

    public static Intent getStartLiveEventsPolling() {
        return constructIntent(SET_LIVE);
    }

    public static Intent getStopLiveEventsPolling() {
        return constructIntent(UNSET_LIVE);
    }

    public static Intent getStopPollingIntent() {
        return constructIntent(STOP_SERVICE);
    }

    /**
     * Uses the application context so callers need no Context of their own. The intent carries
     * only the command, so the type defaults to ALL_UPDATE.
     */
    private static Intent constructIntent(int pollingArg) {
        Context ctx = NflNowApplication.instance().getApplicationContext();
        Intent update = new Intent(ctx, NFLPollingService.class);
        update.putExtra(ARG_POLLING, pollingArg);
        return update;
    }

    public NFLPollingService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mBatteryGovernor = BatteryGovernor.getInstance();
    }

    /**
     * Handles polling events to monitor the different type of service calls that need to be made
     *
     * @param intent carries a polling command (IS_POLLING) and/or an update type (UPDATE_TYPE)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle args;
        if (intent.getExtras() != null) {
            args = intent.getExtras();
        } else {
            args = new Bundle();
        }

        //defaults to check on all
        String type = args.getString(ARG_TYPE, ALL_UPDATE);
        //defaults to updating pollers
        int isPolling = args.getInt(ARG_POLLING, UPDATING_POLLERS);

        // IntentService runs this on its single worker thread, one intent at a time. The async
        // work started by prepareToWork can still run after this returns.
        switch (isPolling) {
            case STOP_SERVICE:
                synchronized (LOCK) {
                    if (sPolling == null) {
                        Logger.d(TAG, "Service is already stopped.");
                        // Exits the whole switch, not only the synchronized block.
                        break;
                    }

                    Logger.d(TAG, "Stopping service.");
                    // Cancel every alarm before dropping the map. Alarm intents already in flight
                    // then find sPolling null and do nothing.
                    for (PollingServiceData entry : sPolling.values()) {
                        entry.cancelAlarm();
                    }

                    sPolling = null;
                }
                break;
            case UPDATING_POLLERS:
                Logger.d(TAG, "Updating pollers - %s", type);

                //if type is all or no type was given
                if ((type != null && ALL_UPDATE.equalsIgnoreCase(type)) && (sPolling != null)) {
                    for (String entry : sPolling.keySet()) {
                        prepareToWork(entry);
                    }
                }
                else if ((ENTITLEMENT_RESET.equals(type)) && (sPolling != null)) {
                    PollingServiceData entitlement = sPolling.get(ENTITLEMENT_STATUS);
                    if (entitlement != null) {
                        // resetAlarm ignores an interval equal to the current one, so this only
                        // acts if the entitlement alarm is not already at 900000 ms.
                        entitlement.resetAlarm(ENTITLEMENT_INTERVAL);
                    }
                }
                else if ((type != null && !ALL_UPDATE.equalsIgnoreCase(type)) && sPolling != null) {
                    prepareToWork(type);
                }
                break;
            case SETUP_SERVICE:
                Logger.d(TAG, "Setting up service.");
                synchronized (LOCK) {
                    //setup polling for each request
                    if (sPolling == null) {
                        sPolling = new HashMap<>();
                        sPolling.put(CHANNEL_LIST, new PollingServiceData(CHANNEL_LIST));
                        sPolling.put(ROSTER_LIST, new PollingServiceData(ROSTER_LIST));
                        sPolling.put(ENTITLEMENT_STATUS, new PollingServiceData(ENTITLEMENT_STATUS));
                        sPolling.put(LIVE_EVENTS_COUNTER, new PollingServiceData(LIVE_EVENTS_COUNTER));
                    }
                }

                Logger.d(TAG, "SETUP_SERVICE pollers - %s", type);
                //if type is all or no type was given
                if ((type != null && ALL_UPDATE.equalsIgnoreCase(type))) {
                    for (String entry : sPolling.keySet()) {
                        prepareToWork(entry);
                    }
                } else if (type != null) {
                    prepareToWork(type);
                }
                break;
            case SET_LIVE:
                synchronized (LOCK) {
                    Logger.d(TAG, "Acquiring Live Poller");
                    // The live poller is added only if missing, so repeated SET_LIVE commands
                    // never schedule a second live alarm. prepareToWork only subscribes, so
                    // holding LOCK around it does not block on the network.
                    if (sPolling  == null) {
                        sPolling = new HashMap<>();
                        sPolling.put(LIVE_EVENTS, new PollingServiceData(LIVE_EVENTS));
                        prepareToWork(LIVE_EVENTS);
                    } else if (!sPolling.containsKey(LIVE_EVENTS)) {
                        sPolling.put(LIVE_EVENTS, new PollingServiceData(LIVE_EVENTS));
                        prepareToWork(LIVE_EVENTS);
                    }
                }
                break;
            case UNSET_LIVE:
                synchronized (LOCK) {
                    Logger.d(TAG, "Disengaging Live Poller");
                    // Cancels the alarm before removing the entry so no orphaned alarm keeps
                    // re-delivering LIVE_EVENTS.
                    if (sPolling != null && sPolling.containsKey(LIVE_EVENTS)) {
                        sPolling.get(LIVE_EVENTS).cancelAlarm();
                        sPolling.remove(LIVE_EVENTS);
                    }
                }
                break;
            default:break;
        }
    }

    /**
     * Fetches a fresh config on every run. subscribeOn(io) moves the request off the worker
     * thread. observeOn(trampoline) keeps DoWorkObserver on that same io thread, so doWork and the
     * endpoint call run there.
     */
    private void prepareToWork(String type) {
        ConfigApiClient apiClient = new ConfigApiClient();
        apiClient.getAppConfig()
                .retry(RETRY_MAX)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.trampoline())
                .subscribe(new DoWorkObserver(type));
    }

    /**
     * Called from DoWorkObserver.onNext right after it posts the new config, so the config read
     * here is normally that one.
     */
    private void doWork(String type) {
        //can safely get in this method
        AppConfigEvent event = CommBus.getLastConfigUpdate();
        if (event != null) {
            // The alarm is re-tuned before the fetch, so a changed poll frequency applies even if
            // the call fails.
            setupPollingInterval(event, type);
            performNetworkCall(event, type);
        } else {
            Logger.d(TAG, "Failed to do work.");
        }
    }

    /**
     * The extractor splits the endpoint URL. urlEndpoint builds the client, and jsonEndpoint is
     * passed to each request method. Only the entitlement type gets an authenticating client.
     */
    private NFLApiClientWrapper prepareApiClient(AppConfigEvent event, String type) {
        ResourceEndpoint resourceEndpoint = getEndpoint(event, type);
        final RetrofitRouteExtractor extractor = new RetrofitRouteExtractor(resourceEndpoint);
        final String jsonEndpoint = extractor.extractRouteFromURL();
        final String urlEndpoint = extractor.extractEndpointFromUrl();

        final NFLNowApiClient client = new NFLNowApiClient(urlEndpoint, useAuthentication(type));
        return new NFLApiClientWrapper(client, jsonEndpoint);
    }

    private void setupPollingInterval(AppConfigEvent event, String type) {
        synchronized (LOCK) {
            // Types with no map entry, or a stopped service, get no alarm. performNetworkCall
            // still runs for them.
            PollingServiceData entry = (sPolling == null) ? null : sPolling.get(type);
            if (entry == null) {
                Logger.d(TAG, "Unable to setup polling interval");
            } else {
                ResourceEndpoint endpoint = getEndpoint(event, type);

                //if polling interval changes
                if (endpoint != null && entry.getPollingInterval() != (endpoint.getPollFrequency() * SECOND)) {
                    int pollingFreq = endpoint.getPollFrequency() * SECOND;

                    if (ENTITLEMENT_STATUS.equalsIgnoreCase(type)) {
                        pollingFreq = ENTITLEMENT_INTERVAL;
                    }

                    entry.resetAlarm(pollingFreq);
                }
            }
        }
    }

    /**
     * Returns null when the config has no endpoints section or the type is unknown. A null
     * endpoint skips alarm re-tuning.
     */
    @Nullable
    private ResourceEndpoint getEndpoint(AppConfigEvent event, String type) {
        ResourceEndpoint retVal = null;

        EndpointsConfig endpointConfig = event.getUpdatedConfig().getEndpointsConfig();
        if (endpointConfig != null) {
            if (CHANNEL_LIST.equalsIgnoreCase(type)) {
                retVal = endpointConfig.getChannelListEndpoint();
            } else if (ROSTER_LIST.equalsIgnoreCase(type)) {
                retVal = endpointConfig.getRosterEndpoint();
            } else if (ENTITLEMENT_STATUS.equalsIgnoreCase(type)) {
                retVal = endpointConfig.getEntitlementsEndpoint();
            } else if (LIVE_EVENTS.equalsIgnoreCase(type)) {
                retVal = endpointConfig.getLiveEventsEndpoint();
            } else if (LIVE_EVENTS_COUNTER.equalsIgnoreCase(type)) {
                retVal = endpointConfig.getLiveEventsCounterEndpoint();
            } else {
                Logger.w(TAG, "Endpoint is invalid!");
            }
        }

        return retVal;
    }

    /**
     * Only the entitlement type authenticates. Any unknown type also gets false, after a warning.
     */
    private boolean useAuthentication(String type) {
        boolean retVal = false;

        if (CHANNEL_LIST.equalsIgnoreCase(type) || LIVE_EVENTS.equalsIgnoreCase(type) ||
                LIVE_EVENTS_COUNTER.equalsIgnoreCase(type) || ROSTER_LIST.equalsIgnoreCase(type)) {
            retVal = false;
        } else if (ENTITLEMENT_STATUS.equalsIgnoreCase(type)) {
            retVal = true;
        } else {
            Logger.w(TAG, "Endpoint is invalid!");
        }

        return retVal;
    }

    private void performNetworkCall(AppConfigEvent event, String type) {
        final NFLApiClientWrapper clientWrapper = prepareApiClient(event, type);
        Scheduler scheduler;

        // Each per-type call gets Schedulers.immediate(), so the request runs synchronously on the
        // io thread already running doWork. Only the literal "All" would move it to the io pool.
        if (ALL_UPDATE.equalsIgnoreCase(type)) {
            scheduler = Schedulers.io();
        } else {
            scheduler = Schedulers.immediate();
        }

        if (CHANNEL_LIST.equalsIgnoreCase(type)) {
            clientWrapper.getClient()
                    .getChannels(clientWrapper.getEndPoint())
                    .retry(new RetryFunc(NFLPollingService.this, true))
                    .subscribeOn(scheduler)
                    .observeOn(scheduler)
                    .subscribe(new LoadChannelListObserver());
        } else if (ROSTER_LIST.equalsIgnoreCase(type)) {
            clientWrapper.getClient()
                    .getRosters(clientWrapper.getEndPoint())
                    .retry(new RetryFunc(NFLPollingService.this, true))
                    .subscribeOn(scheduler)
                    .observeOn(scheduler)
                    .subscribe(new LoadPlayerRosterObserver());
        } else if (LIVE_EVENTS.equalsIgnoreCase(type)) {
            clientWrapper.getClient()
                    .getLiveEvents(clientWrapper.getEndPoint())
                    .retry(new RetryFunc(NFLPollingService.this, true))
                    .subscribeOn(scheduler)
                    .observeOn(scheduler)
                    .subscribe(new LoadLiveEventsObserver());
        } else if (LIVE_EVENTS_COUNTER.equalsIgnoreCase(type)) {
            clientWrapper.getClient()
                    .getLiveEventsCounter(clientWrapper.getEndPoint())
                    .retry(new RetryFunc(NFLPollingService.this, true))
                    .subscribeOn(scheduler)
                    .observeOn(scheduler)
                    .subscribe(new LoadLiveEventsCounterObserver());
        } else if (ENTITLEMENT_STATUS.equalsIgnoreCase(type)) {
            // Entitlements are fetched only when an identity exists. This call takes no route
            // argument, so the wrapper's route is not used for it.
            Me identity = Me.getMe();
            if ((identity != null)) {
                clientWrapper.getClient()
                        .getEntitlements()
                        .retry(new RetryFunc(NFLPollingService.this, true))
                        .subscribeOn(scheduler)
                        .observeOn(scheduler)
                        .subscribe(new LoadEntitlementObserver());
            }
        }
    }

    /**
     * Listens and responds to app config events
     */
    private final class DoWorkObserver extends NetworkAwareObserver<AppConfig> {

        private final String mType;

        private DoWorkObserver(@NonNull String type) {
            mType = type;
        }

        @Override
        public void onNext(AppConfig event) {
            // Posting sticky keeps the latest config for later subscribers and for doWork's lookup
            // on the next line.
            CommBus.getInstance().postSticky(new AppConfigEvent(event.build()));
            doWork(mType);
        }

        @Override
        public void onCompleted() {}
    }

    /**
     * Manages the polling alarm for one endpoint type whose information may change dynamically.
     */
    private static final class PollingServiceData {
        private Context mContext;
        private int mPollingInterval = 0;
        private String mType;
        private PendingIntent mPendingIntent;

        public PollingServiceData(String type) {
            mContext = NflNowApplication.instance().getApplicationContext();
            mType = type;
            // The intent carries no ARG_POLLING, so each delivery is handled as UPDATING_POLLERS
            // for this type.
            generatePendingIntent(type);
        }

        /**
         * stops the alarm from triggering if it exists
         */
        public void cancelAlarm() {
            if (mPendingIntent != null) {
                // Right after the alarm is released, a fresh PendingIntent is built so the holder
                // can be scheduled again. mPollingInterval is left unchanged here.
                BatteryGovernor.getInstance().terminatePollingIntent(getSenderTag(), mPendingIntent);
                generatePendingIntent(mType);
            }
        }

        /**
         * enables the service to begin running on the designated interval
         *
         * @param interval rate at which to retrieve information should be greater than 0
         */
        public void resetAlarm(int interval) {
            // Example: moving from 30000 to 60000 cancels the registered alarm, stores 60000 and
            // registers the new PendingIntent. Calling again with 60000, or with 0 or a negative
            // value, does nothing.
            if (interval > 0 && interval != mPollingInterval) {
                if (BatteryGovernor.getInstance().isPendingIntentRegistered(mPendingIntent)) {
                    cancelAlarm();
                }

                mPollingInterval = interval;
                BatteryGovernor.getInstance().monitorPollingIntent(getSenderTag(), mPendingIntent, mPollingInterval);
            }
        }

        @NonNull
        private String getSenderTag() {
            // e.g. "NFLPollingService (Roster List)", so the governor can tell each type's alarm
            // apart.
            return TAG + " (" + mType + ")";
        }

        private void generatePendingIntent(String type) {
            Intent intent = new Intent(mContext, NFLPollingService.class);
            intent.putExtra(ARG_TYPE, type);
            // Android treats PendingIntents that differ only in extras as one. A unique request
            // code keeps each type's alarm separate.
            mPendingIntent = PendingIntent.getService(mContext,
                    BatteryGovernor.getUniqueRequestCode(), intent,
                    0);
        }

        public int getPollingInterval() {
            return mPollingInterval;
        }
    }

    /**
     * Utility class that encapsulates an End point along with the client that can do work with it
     *
     * Primarily used to relate a type of url to the NFlNowApiClient that must use it
     */
    private static final class NFLApiClientWrapper {
        private final NFLNowApiClient mClient;
        private final String mEndPoint;

        private NFLApiClientWrapper(NFLNowApiClient client, String endPoint) {
            mClient = client;
            mEndPoint = endPoint;
        }

        public NFLNowApiClient getClient() {
            return mClient;
        }

        public String getEndPoint() {
            return mEndPoint;
        }
    }

    /**
     * An inner class rather than static, because it needs the service's getContentResolver(). Each
     * roster becomes one team row, and each of its players becomes a player row that copies the
     * team id, abbreviation and nickname from that roster.
     */
    private class LoadPlayerRosterObserver extends NetworkAwareObserver<ArrayList<TeamRoster>> {
        @Override
        public void onNext(ArrayList<TeamRoster> teamRosters) {
            Logger.d(TAG, "Loaded new team roster data. Formatting for DB.");

            // The team list is presized to the roster count. The player count is unknown until the
            // loop runs.
            List<ContentValues> rosterValues = new ArrayList<>(teamRosters.size());
            List<ContentValues> playerValues = new ArrayList<>();
            for (TeamRoster roster : teamRosters) {

                ContentValues cv = new ContentValues();
                cv.put("season", roster.getSeason());
                cv.put("team_id", roster.getTeamId());
                cv.put("team_abbr", roster.getTeamAbbr());
                cv.put("city_state", roster.getCityState());
                cv.put("team_full_name", roster.getTeamFullName());
                cv.put("team_nickname", roster.getTeamNickname());
                cv.put("conference_name", roster.getConferenceName());
                cv.put("division_abbr", roster.getDivisionAbbr());
                cv.put("team_site_url", roster.getTeamSiteUrl());
                rosterValues.add(cv);

                List<Player> players = roster.getPlayers();
                for (Player player : players) {
                    ContentValues cv1 = new ContentValues();
                    cv1.put("esb_id", player.getId());
                    cv1.put("display_name", player.getName());
                    cv1.put("position", player.getPosition());
                    cv1.put("team_id", roster.getTeamId());
                    cv1.put("team_abbr", roster.getTeamAbbr());
                    cv1.put("team_nickname", roster.getTeamNickname());
                    playerValues.add(cv1);
                }
            }

            // Empty lists skip the insert. Players are inserted before rosters.
            if (playerValues.size() > 0) {
                getContentResolver().bulkInsert(Player.CONTENT_URI
                        , playerValues.toArray(new ContentValues[playerValues.size()]));
                Logger.d(TAG, "Bulk inserted %d players", playerValues.size());
            }
            if (rosterValues.size() > 0) {
                getContentResolver().bulkInsert(TeamRoster.CONTENT_URI
                        , rosterValues.toArray(new ContentValues[rosterValues.size()]));
                Logger.d(TAG, "Bulk inserted %d rosters", rosterValues.size());
            }
        }

        @Override
        public void onCompleted() {
        }
    }

    /**
     * Posted sticky so screens that subscribe later still receive the latest channel list.
     */
    private static class LoadChannelListObserver extends NetworkAwareObserver<Channels> {
        @Override
        public void onNext(Channels channelResult) {
            Logger.d(TAG, "Posting update %s", CHANNEL_LIST);
            CommBus.getInstance().postSticky(new ChannelListUpdateEvent(channelResult));
        }

        @Override
        public void onCompleted() {
        }
    }

    /**
     * Posted sticky so a late subscriber still gets the most recent count.
     */
    private static class LoadLiveEventsCounterObserver extends NetworkAwareObserver<LiveEventsCounter> {
        @Override
        public void onNext(LiveEventsCounter liveEventsCounter) {
            Logger.d(TAG, "Posting live event counter: %d events."
                    , liveEventsCounter.getLiveEventsCount());
            CommBus.getInstance().postSticky(new LiveEventsCounterUpdateEvent(liveEventsCounter));
        }

        @Override
        public void onCompleted() {
        }
    }

    /**
     * Posted sticky so subscribers that register later still get the newest list.
     */
    private static class LoadLiveEventsObserver extends NetworkAwareObserver<ArrayList<LiveEvent>> {
        @Override
        public void onNext(ArrayList<LiveEvent> liveEventsResult) {
            Logger.d(TAG, "Posting live events update.");
            CommBus.getInstance().postSticky(new LiveEventsUpdateEvent(liveEventsResult));
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            // The base class handles the error first, then the message is logged.
            super.onError(e);
            Logger.d(TAG, "Error: " + e.getMessage());
        }
    }
}
