/*
 * Keeps per-channel video playlists up to date in a started Android service and streams them to
 * listeners over a private EventBus. Callers use the static registerChannel and unregisterChannel,
 * which put the receiver on the shared bus and send command intents that onStartCommand
 * dispatches. Commands other than unregister that arrive before any app config is known are
 * queued, and onEvent replays them once a config arrives. Every load runs one pipeline: video ids,
 * then metadata from the local database or the API, then storage, batches of four, merging into
 * the cached playlist, and finally a StreamedNFLPlaylistEvent. Each channel holds at most one live
 * subscription in mSubscriptions, which is replaced by the next load and cancelled on unregister
 * or destroy.
 */
package com.callerix.now.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.callerix.now.api.config.model.AppConfig;
import com.callerix.now.api.nflnow.NFLNowApiClient;
import com.callerix.now.api.nflnow.model.metadata.VideoMetaData;
import com.callerix.now.common.CommBus;
import com.callerix.now.common.NflNowApplication;
import com.callerix.now.db.now.HistoryHelper;
import com.callerix.now.db.now.NowDBHelper;
import com.callerix.now.db.now.models.NFLPlaylist;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.events.AppConfigEvent;
import com.callerix.now.events.playlist.StreamedNFLPlaylistEvent;
import com.callerix.now.net.exceptions.BadRequestException;
import com.callerix.now.net.functions.RetryFunc;
import com.callerix.now.observers.GenericErrorObserver;
import com.callerix.now.observers.NetworkAwareObserver;
import com.callerix.now.services.governor.BatteryGovernor;
import com.callerix.now.util.Lumberjack;

import de.greenrobot.event.EventBus;

import java.util.ArrayDeque;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NowChannelService extends Service {
    private static final String TAG = "NowChannelService";

    public static final String COMMAND_PARAM                    = "command";
    public static final String CHANNEL_PARAM                    = "channel";
    private static final String REQUEST_CODE_PARAM              = "requestCode";

    /**
     * Default read when an intent has no channel extra. Register and unregister commands carrying
     * it are rejected.
     */
    public static final int INVALID_CHANNEL_ID                  = -1337;
    /**
     * Picks the personalized polling interval in register and the personalized client in
     * serveUpdatedPlaylist. NATIONAL_FEED_CHANNEL_ID only picks the national interval and is
     * otherwise fetched like any other channel.
     */
    public static final int PERSONALIZED_FEED_CHANNEL_ID        = -1;
    public static final int NATIONAL_FEED_CHANNEL_ID            = 1;
    public static final String PERSONALIZED_FEED_CHANNEL_ID_STRING  = "PERSONALIZED_CHANNE";
    public static final String NATIONAL_FEED_CHANNEL_ID_STRING      = "NATIONAL_CHANNEL";
    public static final String INVALID_CHANNEL_ID_STRING        = "INVALID_CHANNEL";

    public static final String LIVE_CHANNEL_STRING             = "LIVE_CHANNEL";
    public static final int LIVE_CHANNEL                      = -1173;

    public static final String HISTORY_CHANNEL_STRING           = "HISTORY_CHANNEL";
    /**
     * A refresh for this id is served from local history whether or not the channel is registered.
     */
    public static final int HISTORY_CHANNEL                     = -1776;

    // 0 is refresh
    public static final int PLAYLIST_REFRESH                    = 0;
    // 2 is unregister
    public static final int PLAYLIST_UNREGISTER                 = 2;
    // 6 is register
    public static final int PLAYLIST_REGISTER                   = 6;

    /**
     * Number of videos per emitted list. A load of 10 videos gives batches of 4, 4 and 2, and
     * dropped nulls can shrink any batch further.
     */
    private static final int BUFFER_PLAYLIST_SIZE = 4;

    private static final int DELAY_BEFORE_POLL_SEC = 10; // 10 secs

    /**
     * Seconds. Multiplied by ONE_SECOND, this gives the 30000 ms interval used for the
     * personalized feed and as the fallback for the other two.
     */
    private static final int DEFAULT_PERSONALIZED_POLL_SECS = 30;
    private static final int ONE_SECOND                     = 1000;

    /**
     * Intervals in milliseconds, left null until loadPollingFrequencies runs with a config.
     */
    private Integer mPersonalizedFeedPollingInterval;
    private Integer mNationalFeedPollingInterval;
    private Integer mChannelPollingInterval;

    private BatteryGovernor mBatteryGovernor;
    /**
     * Intents received while mIsReady is false, replayed in arrival order by onEvent.
     */
    private ArrayDeque<Intent> mQueuedRequests;
    /**
     * Guards the lazy creation of sBus. sBus is static, so every receiver and every instance of
     * this service share one bus.
     */
    private static final Object LOCK = new Object();
    private static EventBus sBus;

    private static final Lumberjack LOG = new Lumberjack(false);

    /**
     * At most one in-flight load per channel id. Writes happen under the instance lock through
     * doWorkOnResults and onDestroy.
     */
    private Hashtable<Integer, Subscription> mSubscriptions;
    /**
     * Presence of a key is what counts as registered. The value is the refresh PendingIntent
     * needed to cancel that channel's polling.
     */
    private ConcurrentHashMap<Integer, PendingIntent> mRegisteredChannels;
    private NFLNowApiClient mMetaClient;

    /**
     * True once a non-null app config has been seen. While false, only unregister commands are
     * acted on.
     */
    private boolean mIsReady;

    public NowChannelService() {
        super();
    }

    /**
     * Use this method to register an object with EventBus and to enable communication
     * with the NowChannelService.
     * @param receiver The receiving instance that should be registered.
     * @param channelId The channel id to start polling for.
     */
    public static void registerChannel(@NonNull Object receiver, int channelId) {
        // Uses the application context so the intent does not depend on the caller's lifetime.
        Context context = NflNowApplication.instance().getApplicationContext();
        Intent startIntent = new Intent(context, NowChannelService.class);
        startIntent.putExtra(COMMAND_PARAM, PLAYLIST_REGISTER);
        startIntent.putExtra(CHANNEL_PARAM, channelId);

        // Synchronized so that two first callers on different threads end up with one shared bus.
        synchronized (LOCK) {
            if (sBus == null) {
                sBus = new EventBus();
                sBus.configureLogSubscriberExceptions(false);
            }
        }

        // EventBus throws if the same subscriber is registered twice, so a repeat call only logs.
        if(!sBus.isRegistered(receiver)) {
            sBus.register(receiver);
        } else {
            LOG.d(TAG, "This has already been registered on the bus!");
        }

        // Sent even when the receiver was already on the bus. For a registered channel this
        // re-serves the cached playlist.
        context.startService(startIntent);
    }

    /**
     * Detaches the object from the Channel Service and ends polling if the object
     * is the last Object registered with the service.
     * @param receiver The instance to be unregistered from the Channel Service
     * @param channelId The channel id to stop polling for.
     */
    public static void unregisterChannel(@NonNull Object receiver, int channelId) {
        Context context = NflNowApplication.instance().getApplicationContext();
        Intent startIntent = new Intent(context, NowChannelService.class);
        startIntent.putExtra(COMMAND_PARAM, PLAYLIST_UNREGISTER);
        startIntent.putExtra(CHANNEL_PARAM, channelId);

        // Relies on registerChannel having run earlier in the process, because sBus is only
        // created there.
        if(sBus.isRegistered(receiver)) {
            sBus.unregister(receiver);
        } else {
            LOG.d(TAG, "This has not been registered on the bus!");
        }

        // Each unregister command stops the channel's polling outright. No count of receivers per
        // channel is kept.
        context.startService(startIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only ever started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LOG.d(TAG, "Creating Now Channel Service.");

        // Readiness comes from the last config that CommBus recorded. Without one, the polling
        // intervals and the metadata client stay unset until onEvent.
        AppConfigEvent appConfig = CommBus.getLastConfigUpdate();
        mIsReady = appConfig != null;
        mBatteryGovernor = BatteryGovernor.getInstance();

        if (mIsReady) {
            if (appConfig != null) {
                mMetaClient = NFLNowApiClient.buildNFLMetaDataClient();
                loadPollingFrequencies(appConfig);
            }
        }

        mRegisteredChannels = new ConcurrentHashMap<>();
        mSubscriptions = new Hashtable<>();
        mQueuedRequests = new ArrayDeque<>();

        // Subscribes onEvent to AppConfigEvent posts on the app-wide CommBus.
        if (!CommBus.getInstance().isRegistered(this)) {
            CommBus.getInstance().register(this);
        }
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        LOG.d("Battery", "Received NFL Channel Service Command Code - Executing Request.");

        if(mIsReady) {
            if (intent != null && intent.getExtras() != null) {
                Bundle extras = intent.getExtras();
                int command = extras.getInt(COMMAND_PARAM, -1 /*invalid command Id*/);
                int channelId = extras.getInt(CHANNEL_PARAM, INVALID_CHANNEL_ID);

                switch (command) {
                    case PLAYLIST_REGISTER: {
                        // A new channel gets its periodic refresh scheduled and its cached
                        // playlist served at once. An already-registered channel is only
                        // re-served, so it never gets a second alarm.
                        if (channelId != INVALID_CHANNEL_ID && !mRegisteredChannels.containsKey(channelId)) {
                            LOG.d(TAG, "Channel %d was registered.", channelId);
                            register(channelId);
                            servePlaylist(channelId);
                        } else if (mRegisteredChannels.containsKey(channelId)) {
                            LOG.d(TAG, "Channel is already registered. Serving playlist.");
                            servePlaylist(channelId);
                        } else {
                            LOG.e(TAG, "Channel ID is missing. Registration cancelled.");
                        }
                        break;
                    }
                    case PLAYLIST_UNREGISTER: {
                        if (channelId != INVALID_CHANNEL_ID) {
                            LOG.d(TAG, "Channel %d was unregistered.", channelId);
                            unregister(channelId);
                            checkIfServiceShouldStop();
                        } else {
                            LOG.e(TAG, "Channel ID is missing. Unregistration cancelled.");
                        }
                        break;
                    }
                    case PLAYLIST_REFRESH: {
                        // Tested before the registration check, so history refreshes even though
                        // it is never put in mRegisteredChannels.
                        if (channelId == HISTORY_CHANNEL) {
                            LOG.d(TAG, "History channel is preparing to refresh.", channelId);
                            updateHistoryFeed();
                        } else if (channelId != INVALID_CHANNEL_ID
                                && mRegisteredChannels.containsKey(channelId)) {
                            LOG.d(TAG, "Channel %d is preparing to refresh.", channelId);
                            serveUpdatedPlaylist(channelId);

                        } else if (!mRegisteredChannels.containsKey(channelId)) {
                            LOG.d(TAG, "Intent received for unregistered channel. Alarm deactivated.");
                            PendingIntent request = PendingIntent.getService(this, extras.getInt(REQUEST_CODE_PARAM, BatteryGovernor.getUniqueRequestCode()), intent, 0);
                            mBatteryGovernor.terminatePollingIntent(TAG, request);
                            checkIfServiceShouldStop();

                        } else {
                            LOG.e(TAG, "Channel ID is missing. Unable to refresh.");
                        }
                        break;
                    }
                    default: {
                        LOG.e(TAG, "Invalid command code received: %d", command);
                        break;
                    }
                }
            }
        } else if (intent != null && intent.getExtras() != null) {
            // If we're not ready, then we should minimize our loading footprint
            Bundle extras = intent.getExtras();
            int command = extras.getInt(COMMAND_PARAM, -1 /*invalid command Id*/);
            int channelId = extras.getInt(CHANNEL_PARAM, INVALID_CHANNEL_ID);

            // While not ready, unregister is still honoured so alarms can be cancelled. Any other
            // command waits for the first config, which replays it.
            if (command == PLAYLIST_UNREGISTER) {
                if (channelId != INVALID_CHANNEL_ID) {
                    LOG.d(TAG, "Channel %d was unregistered.", channelId);
                    unregister(channelId);
                    checkIfServiceShouldStop();
                } else {
                    LOG.e(TAG, "Channel ID is missing. Unregistration cancelled.");
                    // With nothing registered yet and a bad unregister, there is no work left, so
                    // the service stops.
                    stopSelf();
                }
            } else {
                LOG.d(TAG, "Command Received: Service is offline. Queued until the config arrives.");
                mQueuedRequests.add(intent);
            }

        } else {
            // Reached with a null intent, which is what a START_STICKY restart delivers, or with
            // an intent lacking extras. There is no command to run, so the service stops.
            stopSelf();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (CommBus.getInstance().isRegistered(this)) {
            CommBus.getInstance().unregister(this);
        }

        // The bus is static and outlives this instance, so sticky events are cleared here rather
        // than left for the next start.
        if (sBus != null) {
            sBus.removeAllStickyEvents();
        }
        // Locks on the same monitor as doWorkOnResults, so no subscription is added while this
        // loop cancels them.
        synchronized (this) {
            for (Subscription subscription : mSubscriptions.values()) {
                subscription.unsubscribe();
            }
            mSubscriptions.clear();
        }
        super.onDestroy();
    }

    /**
     * Three cases. The first config marks the service ready, builds the client, loads intervals
     * and replays the queue. A later config rebuilds the client and intervals, though existing
     * alarms keep their old intervals because only register reads them. A null config sends
     * further non-unregister commands back to the queue.
     */
    public void onEvent(AppConfigEvent appConfig) {
        AppConfig config = appConfig.getUpdatedConfig();
        if (config != null && !mIsReady) {
            LOG.d(TAG, "Service is now ready. Dequeuing events");
            mIsReady = true;
            mMetaClient = NFLNowApiClient.buildNFLMetaDataClient();
            loadPollingFrequencies(appConfig);
            // Each queued intent goes back through startService, so onStartCommand handles it
            // again, now on the ready path.
            for (Intent request : mQueuedRequests) {
                startService(request);
            }
            mQueuedRequests.clear();
        } else if (config != null) {
            mMetaClient = NFLNowApiClient.buildNFLMetaDataClient();
            loadPollingFrequencies(appConfig);
        } else {
            mIsReady = false;
        }
    }

    /**
     * Intervals are stored in ms. A config poll frequency of 60 gives 60000. The catch blocks
     * cover a missing endpoint section anywhere in the chain and fall back to 30000.
     */
    private void loadPollingFrequencies(@NonNull AppConfigEvent appConfig) {
        mPersonalizedFeedPollingInterval = DEFAULT_PERSONALIZED_POLL_SECS * ONE_SECOND;
        LOG.d(TAG, "Personalized Feed Polling set to: %d ms", mPersonalizedFeedPollingInterval);
        try {
            mNationalFeedPollingInterval = appConfig.getUpdatedConfig().getEndpointsConfig().getNationalFeedEndpoint().getPollFrequency() * ONE_SECOND;
            LOG.d(TAG, "National Feed Polling set to: %d ms", mNationalFeedPollingInterval);
        } catch (NullPointerException e) {
            mNationalFeedPollingInterval = DEFAULT_PERSONALIZED_POLL_SECS * ONE_SECOND;
            LOG.e(TAG, "Unable to load national feed polling frequency! Setting to %d ms", mNationalFeedPollingInterval);
        }

        try {
            mChannelPollingInterval = appConfig.getUpdatedConfig().getEndpointsConfig().getChannelVideosEndpoint().getPollFrequency() * ONE_SECOND;
            LOG.d(TAG, "Channel Polling set to: %d ms", mChannelPollingInterval);
        } catch (NullPointerException e) {
            mChannelPollingInterval = DEFAULT_PERSONALIZED_POLL_SECS * ONE_SECOND;
            LOG.e(TAG, "Unable to load channel polling frequency! Setting to %d ms", mChannelPollingInterval);
        }
    }

    /**
     * Runs only on the ready path, where the intervals have been loaded. The refresh intent
     * carries its own request code so a later stray refresh can rebuild the matching
     * PendingIntent.
     */
    private void register(int channelId) {
        Intent periodicIntent = new Intent(this, NowChannelService.class);
        periodicIntent.putExtra(CHANNEL_PARAM, channelId);
        periodicIntent.putExtra(COMMAND_PARAM, PLAYLIST_REFRESH);
        int requestCode = BatteryGovernor.getUniqueRequestCode();
        periodicIntent.putExtra(REQUEST_CODE_PARAM, requestCode);
        PendingIntent request = PendingIntent.getService(this, requestCode, periodicIntent, 0);
        // Channel -1 uses the personalized interval and channel 1 the national one. Every other
        // id, live and history included, uses the channel interval.
        mBatteryGovernor.monitorPollingIntent(TAG, request, (channelId == PERSONALIZED_FEED_CHANNEL_ID ?
                mPersonalizedFeedPollingInterval : (channelId == NATIONAL_FEED_CHANNEL_ID) ?
                        mNationalFeedPollingInterval : mChannelPollingInterval));
        
        mRegisteredChannels.put(channelId, request);
    }

    /**
     * Missing entries are tolerated, so unregistering an unknown or already-removed channel is
     * harmless.
     */
    private void unregister(int channelId) {
        Subscription subscription = mSubscriptions.remove(channelId);
        if (subscription != null) {
            subscription.unsubscribe();
        }

        PendingIntent request = mRegisteredChannels.remove(channelId);
        if (request != null) {
            mBatteryGovernor.terminatePollingIntent(TAG, request);
        }
    }

    private void checkIfServiceShouldStop() {
        LOG.d(TAG, "Registered Channels: %d", mRegisteredChannels.size());
        LOG.d(TAG, "Active Subscriptions: %d", mSubscriptions.size());

        // Only registered channels decide shutdown; active subscriptions are logged but not
        // counted.
        if (mRegisteredChannels.size() == 0) {
            LOG.d(TAG, "Stopping service. No channels are registered.");
            stopSelf();
        }
    }

    /**
     * Serves a channel from the database on an io thread. A cached playlist's stored ids are
     * replayed through the full pipeline under that playlist's own unique id, so
     * UpdateCachedPlaylist keeps adding to the same stored playlist.
     */
    private void servePlaylist(final int channelId) {
        final NowDBHelper dbHelper = new NowDBHelper(this);
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                try {
                    NFLPlaylist playlist = dbHelper.findPlaylistByIdentifier(String.valueOf(channelId));
                    if (playlist != null) {
                        LOG.d(TAG, "Found cached playlist for channel: %d", channelId);
                        doWorkOnResults(Observable.from(playlist.getPlaylistVideoIdentifiers()).map(new ConvertToNFLVideo()),channelId, playlist.getUniqueId());
                        // Signals only that the pipeline was subscribed: doWorkOnResults runs
                        // asynchronously, and its own errors never reach PlaylistLoadObserver.
                        subscriber.onCompleted();
                    } else {
                        // A missing cache entry is reported as an error so that
                        // PlaylistLoadObserver falls back to fetching from the source.
                        subscriber.onError(new BadRequestException());
                    }
                } catch (Exception all) {
                    subscriber.onError(all);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new PlaylistLoadObserver(channelId));
    }

    private void serveUpdatedPlaylist(final int channelId) {
        LOG.d(TAG, "Attempting to refresh channel id: %d", channelId);
        // Only the personalized id has its own client. The national feed and all other ids go
        // through the channel client.
        if (channelId == PERSONALIZED_FEED_CHANNEL_ID) {
            updatePersonalizedFeed();
        } else {
            updateChannelFeed(channelId);
        }
    }

    private void updateChannelFeed(final int channelId) {
        final NFLNowApiClient channelClient = NFLNowApiClient.buildNFLChannelClient();
        // mMetaClient is null until a config has been loaded, and FetchMetaDataFunc needs it, so
        // the fetch is skipped without it.
        if (channelClient != null && mMetaClient != null) {
            Observable.create(new Observable.OnSubscribe<Void>() {
                @Override
                public void call(Subscriber<? super Void> subscriber) {
                    try {
                        NowChannelService.this.doWorkOnResults(channelClient.getChannelVideos(
                                channelId, 1, -1), channelId);
                        subscriber.onCompleted();
                    } catch (Exception all) {
                        subscriber.onError(all);
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .subscribe(new GenericErrorObserver("Unable to update channel."));
        } else {
            LOG.e(TAG, "Unable to build NFL API client.");
        }
    }

    private void updateHistoryFeed() {
        final HistoryHelper history = new HistoryHelper(this);
        // History ids come from local storage, but a metadata client is still needed for any video
        // missing from the cache.
        if (mMetaClient != null) {
            Observable.create(new Observable.OnSubscribe<Void>() {
                @Override
                public void call(Subscriber<? super Void> subscriber) {
                    try {
                        NowChannelService.this.doWorkOnResults(history.getHistoricalVideos(), HISTORY_CHANNEL);
                        subscriber.onCompleted();
                    } catch (Exception all) {
                        subscriber.onError(all);
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .subscribe(new GenericErrorObserver("Unable to update history."));
        } else {
            LOG.e(TAG, "Unable to build NFL API client.");
        }
    }

    private void updatePersonalizedFeed() {
        final NFLNowApiClient peClient = NFLNowApiClient.buildNFLPersonalizedClient();
        if (peClient != null && mMetaClient != null) {
            Observable.create(new Observable.OnSubscribe<Void>() {
                @Override
                public void call(Subscriber<? super Void> subscriber) {
                    try {
                        NowChannelService.this.doWorkOnResults(
                                peClient.getPersonalizedFeed(), PERSONALIZED_FEED_CHANNEL_ID);
                        subscriber.onCompleted();
                    } catch (Exception all) {
                        subscriber.onError(all);
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .subscribe(new GenericErrorObserver("Unable to update personalized."));
        } else {
            LOG.e(TAG, "Unable to build NFL API client.");
        }
    }

    /**
     * Each fresh fetch gets a new random playlist id, never -1. Because it differs from the stored
     * one, the first batch starts a new cached playlist, and receivers can tell loads apart by the
     * id carried in each event.
     */
    private void doWorkOnResults(@NonNull Observable<NFLVideo> workToDo, int channelId) {
        Random rng = new Random(System.currentTimeMillis());
        long uniqueId = rng.nextLong();
        while (uniqueId == -1) {
            uniqueId = rng.nextLong();
        }
        doWorkOnResults(workToDo, channelId, uniqueId);
    }

    /**
     * Synchronized so that replacing a channel's subscription happens atomically. The previous
     * load is unsubscribed first, so it stops writing and posting before the new one starts.
     */
    private synchronized void doWorkOnResults(@NonNull Observable<NFLVideo> workToDo, int channelId, long uniqueId) {
        if (mSubscriptions.containsKey(channelId)) {
            mSubscriptions.remove(channelId).unsubscribe();
        }
        Observable<NFLVideo> withMetaData = workToDo.map(new FetchMetaDataFunc());
        // Metadata lookup and storage run per video, and only then are videos grouped into lists
        // of BUFFER_PLAYLIST_SIZE for the playlist update and the event.
        Observable<List<NFLVideo>> caching = withMetaData.map(new StashMetaData()).buffer(BUFFER_PLAYLIST_SIZE);
        Observable<List<NFLVideo>> withUpdatedPlaylist = caching.map(new UpdateCachedPlaylist(channelId, uniqueId));
        // On an error, RetryFunc decides whether the chain is re-subscribed from workToDo.
        Subscription subscription = withUpdatedPlaylist.retry(new RetryFunc(NowChannelService.this, true))
                .observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).subscribe(new UpdateObservers(uniqueId, channelId));
        // Kept so that unregister, onDestroy or the channel's next load can cancel it.
        mSubscriptions.put(channelId, subscription);
    }

    /**
     * Returns null instead of throwing when a video has no id or its metadata cannot be loaded, so
     * one bad video does not end the stream. The nulls pass through StashMetaData and are dropped
     * in UpdateCachedPlaylist.
     */
    private final class FetchMetaDataFunc implements Func1<NFLVideo, NFLVideo> {
        /**
         * Gets the meta data for an NFL video. This may hit the local cache or the meta data API
         * client.
         * @param video The skeleton NFL video representation.
         */
        @Override
        public @Nullable NFLVideo call(NFLVideo video) {
            if (video.getVideoIdentifier() == null) {
                video = null;
            } else {
                NowDBHelper dbHelper = new NowDBHelper(NowChannelService.this);
                // A cached video wins over the network and replaces the incoming skeleton
                // entirely.
                NFLVideo cachedVideo = dbHelper.findVideoByIdentifier(video.getVideoIdentifier());
                if (cachedVideo == null) {
                    LOG.d(TAG, "Cache miss for video with id %s", video.getVideoIdentifier());
                    // Blocking network call, acceptable here because the pipeline runs on
                    // Schedulers.io().
                    VideoMetaData metaData = mMetaClient.getVideoMetaDataSync(video.getVideoIdentifier());
                    if (metaData != null) {
                        video.setMetaData(metaData);
                    } else {
                        LOG.d(TAG, "Failed to load meta data for video with id %s", video.getVideoIdentifier());
                        video = null;
                    }
                } else {
                    LOG.d(TAG, "Found video in cache with id %s", cachedVideo.getVideoIdentifier());
                    video = cachedVideo;
                }
            }
            return video;
        }
    }

    /**
     * Writes each resolved video to the database, so the next load of the same id is a cache hit
     * in FetchMetaDataFunc.
     */
    private final class StashMetaData implements Func1<NFLVideo, NFLVideo> {
        /**
         * Caches an NFLVideo for later use - if the model is valid.
         * @param video The model to be cached.
         */
        @Override
        public NFLVideo call(@Nullable NFLVideo video) {
            if (video != null) {
                NowDBHelper dbHelper = new NowDBHelper(NowChannelService.this);
                dbHelper.insert(video);
            }

            return video;
        }
    }

    /**
     * Merges each batch into the stored playlist for the channel. Example: the stored playlist has
     * id 42 and a new load uses id 77. The first batch finds 42 != 77, builds playlist 77 with its
     * 4 videos and inserts it. The second batch finds 77 and adds its videos to it.
     */
    private final class UpdateCachedPlaylist implements Func1<List<NFLVideo>, List<NFLVideo>> {
        private String mChannelId;
        private long mPlaylistId;

        public UpdateCachedPlaylist(int channelId, long playlistUniqueId) {
            mChannelId = String.valueOf(channelId);
            mPlaylistId = playlistUniqueId;
        }

        @Override
        public List<NFLVideo> call(List<NFLVideo> playlist) {
            NowDBHelper dbHelper = new NowDBHelper(NowChannelService.this);
            NFLPlaylist cachedPlaylist = dbHelper.findPlaylistByIdentifier(mChannelId);
            if (cachedPlaylist == null || cachedPlaylist.getUniqueId() != mPlaylistId) {
                cachedPlaylist = new NFLPlaylist(mPlaylistId, (mChannelId == null) ? 0 : Integer.parseInt(mChannelId));
            }

            // List.remove(Object) drops one occurrence per call, so the loop repeats until every
            // null from FetchMetaDataFunc is gone. The same list is returned, so events never
            // carry nulls, though a batch can end up empty.
            while (playlist.contains(null)) {
                playlist.remove(null);
            }
            cachedPlaylist.addVideos(playlist);
            dbHelper.insert(cachedPlaylist);
            return playlist;
        }
    }

    /**
     * Static, so it holds no reference to the service. It posts every batch, so one load yields
     * several events sharing one channel id and one unique id.
     */
    private static final class UpdateObservers extends NetworkAwareObserver<List<NFLVideo>> {
        private final long mUniqueId;
        private final int mChannelId;

        public UpdateObservers(long uniqueId, int channelId) {
            mUniqueId = uniqueId;
            mChannelId = channelId;
        }

        @Override
        public void onCompleted() {}

        @Override
        public void onNext(List<NFLVideo> videoList) {
            if (sBus != null) {
                sBus.post(new StreamedNFLPlaylistEvent(videoList, mChannelId, mUniqueId));
            } else {
                LOG.e(TAG, "Eventbus is unavailable: null");
            }
        }
    }

    /**
     * Turns any failure to serve from the cache into a fetch from the channel's own source.
     */
    private final class PlaylistLoadObserver extends NetworkAwareObserver<Void> {
        private final int mChannelId;

        private PlaylistLoadObserver(int channelId) {
            mChannelId = channelId;
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            // No cached playlist could be served, so fetch it from its source instead
            if (mChannelId == PERSONALIZED_FEED_CHANNEL_ID) {
                LOG.d(TAG, "Cache miss for playlist with channel id: %d", mChannelId);
                updatePersonalizedFeed();
            } else if (mChannelId == HISTORY_CHANNEL) {
                LOG.d(TAG, "Loading the history channel");
                updateHistoryFeed();
            } else {
                LOG.d(TAG, "Cache miss for playlist with channel id: %d", mChannelId);
                updateChannelFeed(mChannelId);
            }
        }

        @Override
        public void onNext(Void aVoid) {

        }
    }

    /**
     * Wraps stored id strings as skeleton videos so cached playlists go through the same metadata
     * pipeline as fresh fetches.
     */
    private static final class ConvertToNFLVideo implements Func1<String, NFLVideo> {
        @Override
        public NFLVideo call(String s) {
            NFLVideo video = new NFLVideo();
            video.setVideoIdentifier(s);
            return video;
        }
    }
}
