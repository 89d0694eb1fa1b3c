package com.callerix.now.analytics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.conviva.ConvivaContentInfo;
import com.conviva.LivePass;
import com.lanlaza.nexplayerengine.NexPlayer;
import com.callerix.now.api.nflnow.model.metadata.CdnData;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.util.Logger;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Video Tracker for Conviva.
 */
public final class ConvivaVideoTracker {
    private static final String TAG = "ConvivaVideoTracker";

    /**
     * Normal flow is INITIALIZED -> PREPARED -> STARTED -> PAUSED <-> RESUMED -> STOPPED. reset()
     * moves to RESET, and only prepare() leads back to PREPARED.
     */
    private final static int INITIALIZED_STATE = 0;
    private final static int PREPARED_STATE = 1;
    private final static int STARTED_STATE = 2;
    private final static int STOPPED_STATE = 3;
    private final static int PAUSED_STATE = 4;
    private final static int RESUMED_STATE = 5;
    private final static int RESET_STATE = -1;
    private final static String PLAYER_NAME = "NFL-Now Android";

    @SuppressFBWarnings("UuF")
    private int mCurrentSessionId;

    /**
     * Guards every LivePass call so each transition happens only from its allowed states.
     */
    private int mCurrentState;

    private boolean mIsLivePassInitialized = false;

    private ConvivaContentInfo mCurrentContentInfo;

    /** Singleton instance. */
    private static ConvivaVideoTracker sInstance;

    /**
     * @return singleton instance of the conviva tracker.
     */
    public static ConvivaVideoTracker getInstance(@NonNull Context ctx) {
        if(sInstance == null) {
            sInstance = new ConvivaVideoTracker(ctx.getApplicationContext());
        }

        // A failed LivePass init is retried on every getInstance call until it succeeds.
        if(!sInstance.mIsLivePassInitialized) {
            sInstance.initLivePass(ctx.getApplicationContext());
        }

        return sInstance;
    }

    private ConvivaVideoTracker(@NonNull Context context) {
        initLivePass(context);
    }

    private void initLivePass(@NonNull Context context) {
        try {
            LivePass.init("CONVIVA_CUSTOMER_KEY_PLACEHOLDER", context);
            LivePass.toggleTraces(false);
            // The flag is set only if both init and toggleTraces return without throwing.
            mIsLivePassInitialized = true;
        } catch (Exception e) {
            Logger.d(TAG, e, "Failed to init LivePass");
        }

        // Set state to initialized.
        mCurrentState = INITIALIZED_STATE;
    }

    /**
     * Creates a map for the custom tags to be used for Conviva metadata.
     *
     * @return the Conviva custom tags.
     */
    private Map<String, String> createCustomTags(@NonNull NFLVideo video) {
        Map<String, String> customTags = new HashMap<>();
        customTags.put("playerVersion", "1.4.4-210");
        // Run time is sent as its decimal string.
        customTags.put("clipDuration", String.valueOf(video.getRunTime()));

        if (!TextUtils.isEmpty(video.getType())) {
            customTags.put("clipType", video.getType());
        }

        if (!TextUtils.isEmpty(video.getEvents())) {
            customTags.put("event",video.getEvents());
        }

        if (!TextUtils.isEmpty(video.getPersons())) {
            customTags.put("persons", video.getPersons());
        }

        if (!TextUtils.isEmpty(video.getPlayers())) {
            customTags.put("players", video.getPlayers());
        }

        if (video.getTvShow() != null && !TextUtils.isEmpty(video.getTvShow().getName())) {
            customTags.put("show", video.getTvShow().getName());
        }

        customTags.put("streamProtocol", "HLS");

        if (!TextUtils.isEmpty(video.getTeams())) {
            customTags.put("teams",video.getTeams());
        }

        if (!TextUtils.isEmpty(video.getTopics())) {
            customTags.put("topics",video.getTopics());
        }

        if (!TextUtils.isEmpty(video.getSeason())) {
            customTags.put("year", video.getSeason());
        }

        if (!TextUtils.isEmpty(video.getSubType())) {
            customTags.put("highlightType", video.getSubType());
        }

        if (!TextUtils.isEmpty(video.getPrimaryChannel())) {
            customTags.put("primaryChannel", video.getPrimaryChannel());
        }

        if (!TextUtils.isEmpty(video.getEntitlement())) {
            customTags.put("userType", video.getEntitlement());
        }

        if (!TextUtils.isEmpty(video.getContentProvider())) {
            customTags.put("source", video.getContentProvider());
        }

        return customTags;
    }

    /**
     * Creates a Conviva Content Info for the content to be tracked.
     * @param video the NFL video.
     * @return the newly created ConvivaContent item.
     */
    private ConvivaContentInfo createContentInfo(@NonNull NFLVideo video) {
        String assetName = createAssetName(video);
        CdnData cdnData = video.getCdnData();
        ConvivaContentInfo convivaMetadata = new ConvivaContentInfo(assetName, createCustomTags(video));
        // The CDN name is fixed regardless of cdnData.
        convivaMetadata.defaultReportingCdnName = "AKAMAI";

        if(cdnData != null) {
            convivaMetadata.streamUrl = cdnData.getVideoUrl();
            convivaMetadata.isLive = cdnData.isLive();
        } else {
            Logger.e(TAG, "CdnData was null. Using defaults.");
            // Without cdnData the content is reported as not live with an empty stream URL.
            convivaMetadata.streamUrl = "";
            convivaMetadata.isLive = false;
        }

        convivaMetadata.playerName = PLAYER_NAME;

        return convivaMetadata;
    }

    private String createAssetName(@NonNull NFLVideo video) {
        String videoId = TextUtils.isEmpty(video.getVideoIdentifier()) ? "" : video.getVideoIdentifier();
        String headline = TextUtils.isEmpty(video.getShortHeadline()) ? "" : video.getShortHeadline();
        // For id "abc" and headline "Top plays" this gives "[abc] Top plays"; if both are empty it
        // gives "[] ".
        return MessageFormat.format("[{0}] {1}", videoId, headline);
    }

    /**
     * Prepares the content for playback. This function must be called _before_
     * tracking is started.
     * @param video the content to prepare to track.
     */
    public void prepare(@NonNull NFLVideo video) {
        Logger.d(TAG, "Preparing");
        // If LivePass is not initialized, this does nothing. The state then never reaches
        // PREPARED, so startTracking stays a no-op.
        if(mIsLivePassInitialized) {
            mCurrentContentInfo = createContentInfo(video);
            mCurrentState = PREPARED_STATE;
        }
    }

    /**
     * Both an initialized LivePass and prepared content are required. stopTracking and reset clear
     * the content, which disables every report until the next prepare.
     */
    private boolean isTrackerReady() {
        return mIsLivePassInitialized && (mCurrentContentInfo != null);
    }

    /**
     * Resets the tracker back to a default state and drops the current content item.
     */
    public void reset() {
        Logger.d(TAG, "resetting the tracker");
        // This does not call cleanupSession; only stopTracking ends a LivePass session.
        mCurrentState = RESET_STATE;
        mCurrentContentInfo = null;
    }


    /**
     * Called when playback has started after initial pause, or a new playback event occurs.
     * @param player the nex player containing the video.
     */
    public void startTracking(@NonNull NexPlayer player) {
        // A session is created only from PREPARED, so a repeated start without a new prepare is
        // ignored.
        if(isTrackerReady() && mCurrentState == PREPARED_STATE) {
            try {
                Logger.d(TAG, "creating session");
                mCurrentSessionId = LivePass.createSession(player, mCurrentContentInfo);
                // Reached only if createSession did not throw; on failure the state stays PREPARED
                // and a later call can retry.
                mCurrentState = STARTED_STATE;
            } catch (Exception e) {
                Logger.e(TAG, e, "Unable to start tracking");
            }
        }
    }

    /**
     * Called when playback has paused. Pauses monitoring of the current session.
     */
    public void pauseTracking() {
        // Pausing is allowed only from STARTED or RESUMED; any other state is ignored.
        if (isTrackerReady() && ((mCurrentState == STARTED_STATE) || (mCurrentState == RESUMED_STATE))) {
            try {
                Logger.d(TAG, "Pausing monitor");
                LivePass.pauseMonitor(mCurrentSessionId);
                mCurrentState = PAUSED_STATE;
            } catch (Exception e) {
                Logger.e(TAG, e, "Unable to pause tracking");
            }
        }
    }

    /**
     * Called when resuming from a pause, not a new event.
     * @param player the nex player containing the video.
     */
    public void resumeTracking(@NonNull NexPlayer player) {
        // Resuming is allowed only from PAUSED, so it never creates a new session.
        if ((isTrackerReady()) && (mCurrentState == PAUSED_STATE)) {
            try {
                Logger.d(TAG, "resuming monitor");
                LivePass.resumeMonitor(mCurrentSessionId, player);
                mCurrentState = RESUMED_STATE;
            } catch (Exception e) {
                Logger.e(TAG, e, "Unable to resume tracking");
            }
        }
    }

    /**
     * Cleanups the current session and resets the current content item.
     */
    public void stopTracking() {
        // This runs at most once per prepared item and is not wrapped in try. An exception from
        // cleanupSession reaches the caller and leaves the state unchanged.
        if (isTrackerReady() && mCurrentState != STOPPED_STATE) {
            Logger.d(TAG, "cleaning up session");
            LivePass.cleanupSession(mCurrentSessionId);
            mCurrentContentInfo = null;
            mCurrentState = STOPPED_STATE;
        }
    }

    public void reportFatalError(String error) {
        // Reports use the last created session id.
        if (isTrackerReady()) {
            // 1 reports the error as fatal.
            LivePass.reportError(mCurrentSessionId, error, 1);
        }
    }

    public void reportWarning(String warning) {
        if (isTrackerReady()) {
            // 0 reports the error as a warning.
            LivePass.reportError(mCurrentSessionId, warning, 0);
        }
    }
}
