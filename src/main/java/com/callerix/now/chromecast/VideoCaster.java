package com.callerix.now.chromecast;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.callerix.now.activities.base.ChromecastTargetActivity;
import com.callerix.now.api.config.model.ChromecastConfig;
import com.callerix.now.common.CommBus;
import com.callerix.now.data.playlists.chromecast.ChromecastReceiveMessage;
import com.callerix.now.events.AppConfigEvent;
import com.callerix.now.util.Logger;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.sample.castcompanionlibrary.widgets.MiniController;

/**
 * The app's holder of the Cast Companion Library's {@link VideoCastManager}. {@link #init} sets
 * the manager up once for the app; the receiver application and its data channel come from the
 * config's chromecast section, which can also turn casting off. It keeps the last status the
 * receiver reported ({@link #getLastData()}) and shows the phone's mini controller while the full
 * cast screen is not up.
 */
public final class VideoCaster {
    private static final String TAG = VideoCaster.class.getSimpleName();
    /** The receiver used until the config names one: the Cast SDK's default media receiver. */
    private static final String DEFAULT_APP_ID = "CC1AD845";
    /** The receiver's data channel until the config names one. */
    private static final String DEFAULT_NAMESPACE = "urn:x-cast:com.callerix.now";

    private static VideoCaster sInstance;

    private final Context mContext;
    private final VideoCastManager mCastManager;
    /** The config's chromecast "enabled" flag; the config arrives on another thread. */
    private volatile boolean mEnabled = true;
    private boolean mCastAvailable;
    private ChromecastReceiveMessage mLastData;
    private MiniController mMiniController;
    private boolean mMiniControllerEnabled = true;

    private VideoCaster(@NonNull Context context) {
        mContext = context;
        mCastManager = VideoCastManager.initialize(context, DEFAULT_APP_ID,
                ChromecastTargetActivity.class, DEFAULT_NAMESPACE);
        mCastManager.enableFeatures(VideoCastManager.FEATURE_NOTIFICATION
                | VideoCastManager.FEATURE_CAPTIONS_PREFERENCE);
        mCastManager.addVideoCastConsumer(new CastConsumer());
    }

    /**
     * Sets casting up for the application; called once from its onCreate.
     *
     * @param context Any context of the application.
     * @return The caster.
     */
    @NonNull
    public static synchronized VideoCaster init(@NonNull Context context) {
        if (sInstance != null) {
            CommBus.getInstance().unregister(sInstance);
        }
        sInstance = new VideoCaster(context.getApplicationContext());
        // The sticky config, when there is one already, is applied right here.
        CommBus.getInstance().registerSticky(sInstance);
        return sInstance;
    }

    /**
     * Applies the config's chromecast section: the receiver application, its data channel and
     * whether casting is offered at all.
     */
    public void onEvent(@NonNull AppConfigEvent event) {
        ChromecastConfig config = event.getUpdatedConfig() != null
                ? event.getUpdatedConfig().getChromecastConfig() : null;
        if (config == null) {
            return;
        }
        mEnabled = config.isEnabled();
        if (config.getAppId() != null) {
            VideoCastManager.initialize(mContext, config.getAppId(), ChromecastTargetActivity.class,
                    config.getChannel() != null ? config.getChannel() : DEFAULT_NAMESPACE);
        }
        Logger.d(TAG, "Receiver %s, casting enabled: %b", config.getAppId(), mEnabled);
    }

    @NonNull
    public static VideoCastManager getInstance() {
        return sInstance.mCastManager;
    }

    /** The manager, setting casting up first if the application has not yet. */
    @NonNull
    public static VideoCastManager getInstance(@NonNull Context context) {
        if (sInstance == null) {
            init(context);
        }
        return getInstance();
    }

    public static boolean isConnected() {
        return getInstance().isConnected();
    }

    /** True while the receiver has media playing, paused or buffering. */
    public static boolean isRemoteMediaLoaded() {
        try {
            return getInstance().isRemoteMediaLoaded();
        } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
            return false;
        }
    }

    /** True once a cast device was found, unless the config turned casting off. */
    public static boolean isCastAvailable() {
        return sInstance.mEnabled && sInstance.mCastAvailable;
    }

    /**
     * The remote player's state (a MediaStatus.PLAYER_STATE_* value). Also takes in the
     * receiver's latest status for {@link #getLastData()}.
     */
    public static int getPlaybackStatus() {
        sInstance.refreshLastData();
        return getInstance().getPlaybackStatus();
    }

    /**
     * The last status the receiver reported, its current video's progress set to the remote
     * position. It outlives the session, so the local queue can go on where the TV was.
     *
     * @return The status, or null when none came in this session.
     */
    @Nullable
    public static ChromecastReceiveMessage getLastData() {
        sInstance.refreshLastData();
        return sInstance.mLastData;
    }

    /** The media on the receiver, with its status as custom data; null when none. */
    @Nullable
    public static MediaInfo getLoadedMediaInfo() {
        try {
            return getInstance().getRemoteMediaInformation();
        } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
            return null;
        }
    }

    /**
     * Hands the activity's mini controller to the manager, which shows it while media is loaded.
     * A null controller (a layout without one, or not set yet) is ignored.
     */
    public static void addMiniController(@Nullable MiniController mini, @NonNull Activity activity) {
        if (mini == null) {
            return;
        }
        Logger.d(TAG, "Mini controller of %s added", activity.getClass().getSimpleName());
        sInstance.mMiniController = mini;
        if (sInstance.mMiniControllerEnabled) {
            getInstance().addMiniController(mini);
        }
    }

    /** Hides the mini controller (false) while the full cast screen shows, or lets it show again. */
    public static void setMiniControllerEnabled(boolean enabled) {
        sInstance.mMiniControllerEnabled = enabled;
        MiniController mini = sInstance.mMiniController;
        if (mini == null) {
            return;
        }
        if (enabled) {
            getInstance().addMiniController(mini);
        } else {
            getInstance().removeMiniController(mini);
            mini.setVisibility(View.GONE);
        }
    }

    /** Lets go of the destroyed activity's mini controller; the cast session itself goes on. */
    public static void destroy() {
        if (sInstance.mMiniController != null) {
            getInstance().removeMiniController(sInstance.mMiniController);
            sInstance.mMiniController = null;
        }
    }

    /** Reads the receiver's status from the custom data of the media it reports. */
    private void refreshLastData() {
        try {
            MediaInfo media = mCastManager.isConnected() ? mCastManager.getRemoteMediaInformation() : null;
            if (media != null && media.getCustomData() != null) {
                ChromecastReceiveMessage data = ChromecastReceiveMessage.from(media.getCustomData());
                if (data.getCurrentlyPlaying() != null) {
                    data.getCurrentlyPlaying().setProgress((int) mCastManager.getCurrentMediaPosition());
                }
                mLastData = data;
            }
        } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
            Logger.d(TAG, "Receiver status not read: %s", e.getMessage());
        }
    }

    /** Follows the cast device's availability and the receiver's status. */
    private final class CastConsumer extends VideoCastConsumerImpl {
        @Override
        public void onCastAvailabilityChanged(boolean castPresent) {
            mCastAvailable = castPresent;
        }

        @Override
        public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
            Logger.d(TAG, "Casting to %s", mCastManager.getDeviceName());
            // A new session: the last one's status no longer applies.
            mLastData = null;
        }

        @Override
        public void onRemoteMediaPlayerStatusUpdated() {
            refreshLastData();
        }
    }
}
