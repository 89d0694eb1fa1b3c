// Stand-in for the Cast Companion Library 1.x VideoCastManager (the library is not served). Its
// route chooser lists one device, the stand-in TV (StandInTv), found once a screen of the app
// shows: a cast button's click, or onDeviceSelected(DEVICE_NAME), connects to it, and the click
// (or onDeviceSelected(null), or disconnect()) ends the session again. loadMedia, play, pause,
// seek and stop drive the TV, and the consumers hear of each change on the main thread, in the
// library's order. While media is loaded the mini controllers show it, and the cast notification
// does while no screen of the app is visible. Nothing goes over the network.
package com.google.sample.castcompanionlibrary.cast;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ActionProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.app.MediaRouteButton;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.sample.castcompanionlibrary.cast.tracks.TracksPreferenceManager;
import com.google.sample.castcompanionlibrary.notification.VideoCastNotificationService;
import com.google.sample.castcompanionlibrary.widgets.MiniController;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class VideoCastManager implements Handler.Callback, MiniController.OnMiniControllerChangedListener {
    public static final int FEATURE_NOTIFICATION = 4;
    public static final int FEATURE_CAPTIONS_PREFERENCE = 16;
    /** The name of the one device the route chooser lists. */
    public static final String DEVICE_NAME = "Stand-in TV";

    private static final int MSG_DEVICE_FOUND = 1;
    private static final int MSG_CONNECTED = 2;
    private static final int MSG_STATUS = 3;
    private static final int MSG_BUFFERED = 4;
    private static final int MSG_ENDED = 5;
    private static final int MSG_DISCONNECTED = 6;
    /** Not a message: the metadata callback, made with MSG_STATUS. */
    private static final int CALL_METADATA = 7;

    private static VideoCastManager sInstance;

    private final List<VideoCastConsumerImpl> mConsumers = new ArrayList<>();
    private final Set<MiniController> mMiniControllers = new HashSet<>();
    private Context mContext;
    private Handler mHandler;
    private String mApplicationId;
    private Class<?> mTargetActivity;
    private int mFeatures;
    private StandInTv mTv;
    private boolean mDeviceFound;
    /** The selected device, null when none; connected once its receiver application runs. */
    private String mDeviceName;
    private boolean mConnected;
    private String mSessionId;
    private boolean mAutoplay;
    private int mUiCounter;
    private boolean mNotificationShown;
    private double mVolume;

    /** The route chooser: a click picks the stand-in TV, or stops casting while one is picked. */
    private final View.OnClickListener mRouteChooser = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onDeviceSelected(mDeviceName == null ? DEVICE_NAME : null);
        }
    };

    private VideoCastManager() {}

    /**
     * Sets the manager up for the application. The manager lives as long as the class; a new
     * application (a new process) starts it with no session, consumers or mini controllers. The
     * stand-in TV's receiver takes data messages on any channel, so the namespace is not kept.
     */
    public static synchronized VideoCastManager initialize(Context context, String applicationId,
            Class<?> targetActivity, String dataNamespace) {
        Context app = context.getApplicationContext();
        if (sInstance == null) {
            sInstance = new VideoCastManager();
        }
        if (sInstance.mContext != app) {
            sInstance.start(app);
        }
        sInstance.mApplicationId = applicationId;
        sInstance.mTargetActivity = targetActivity;
        return sInstance;
    }

    /** The manager, or null before {@link #initialize}. */
    public static VideoCastManager getInstance() {
        return sInstance;
    }

    private void start(Context context) {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper(), this);
        mConsumers.clear();
        mMiniControllers.clear();
        mTv = new StandInTv();
        mFeatures = 0;
        mDeviceFound = false;
        mDeviceName = null;
        mConnected = false;
        mUiCounter = 0;
        mNotificationShown = false;
        mVolume = 0.5;
    }

    public void enableFeatures(int features) {
        mFeatures |= features;
    }

    public boolean isFeatureEnabled(int feature) {
        return (mFeatures & feature) == feature;
    }

    public Class<?> getTargetActivity() {
        return mTargetActivity;
    }

    public void addVideoCastConsumer(VideoCastConsumerImpl consumer) {
        if (consumer != null && !mConsumers.contains(consumer)) {
            mConsumers.add(consumer);
        }
    }

    public void removeVideoCastConsumer(VideoCastConsumerImpl consumer) {
        mConsumers.remove(consumer);
    }

    public void addMediaRouterButton(MediaRouteButton button) {
        if (button != null) {
            button.setOnClickListener(mRouteChooser);
        }
    }

    public MenuItem addMediaRouterButton(Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        ActionProvider provider = item != null ? MenuItemCompat.getActionProvider(item) : null;
        if (provider instanceof MediaRouteActionProvider) {
            ((MediaRouteActionProvider) provider).setRouteChooser(mRouteChooser);
        }
        return item;
    }

    /** A screen of the app shows; the first one starts discovery, which finds the stand-in TV. */
    public void incrementUiCounter() {
        mUiCounter++;
        if (!mDeviceFound && !mHandler.hasMessages(MSG_DEVICE_FOUND)) {
            mHandler.sendEmptyMessage(MSG_DEVICE_FOUND);
        }
        updateNotification();
    }

    public void decrementUiCounter() {
        mUiCounter--;
        updateNotification();
    }

    /** Picks a device as the route chooser does: connects to it, or with null ends the session. */
    public void onDeviceSelected(String deviceName) {
        if (deviceName == null) {
            disconnect();
        } else if (mDeviceName == null) {
            mDeviceName = deviceName;
            mHandler.sendEmptyMessage(MSG_CONNECTED);
        }
    }

    /** No session outlives the manager, so there is never an earlier one to resume. */
    public void reconnectSessionIfPossible(Context context, boolean showDialog) {
    }

    public void disconnect() {
        if (mDeviceName == null) {
            return;
        }
        boolean wasConnected = mConnected;
        mDeviceName = null;
        mConnected = false;
        for (int what = MSG_CONNECTED; what <= MSG_ENDED; what++) {
            mHandler.removeMessages(what);
        }
        mTv.unload();
        updateMiniControllers();
        updateNotification();
        if (wasConnected) {
            mHandler.sendEmptyMessage(MSG_DISCONNECTED);
        }
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mDeviceName != null && !mConnected;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    private void checkConnectivity() throws TransientNetworkDisconnectionException, NoConnectionException {
        if (isConnecting()) {
            throw new TransientNetworkDisconnectionException("Still connecting to " + mDeviceName);
        }
        if (!mConnected) {
            throw new NoConnectionException("No cast device connected");
        }
    }

    public void loadMedia(MediaInfo media, boolean autoPlay, int position)
            throws TransientNetworkDisconnectionException, NoConnectionException {
        loadMedia(media, autoPlay, position, null);
    }

    /** Loads media with the sender's custom data; it buffers, then plays or stays paused. */
    public void loadMedia(MediaInfo media, boolean autoPlay, int position, JSONObject customData)
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        mHandler.removeMessages(MSG_BUFFERED);
        mHandler.removeMessages(MSG_ENDED);
        mTv.load(media, customData, position);
        mAutoplay = autoPlay;
        reportStatus(true);
        mHandler.sendEmptyMessage(MSG_BUFFERED);
    }

    public void play() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        mTv.play();
        scheduleEnd();
        reportStatus(false);
    }

    public void play(int position) throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        mTv.seek(position);
        play();
    }

    public void pause() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        mTv.pause();
        scheduleEnd();
        reportStatus(false);
    }

    public void seek(int position) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        mTv.seek(position);
        scheduleEnd();
        reportStatus(false);
    }

    public void stop() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        mTv.stop();
        scheduleEnd();
        reportStatus(false);
    }

    public void togglePlayback() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        if (isRemoteMoviePlaying()) {
            pause();
        } else {
            play();
        }
    }

    /** Sends a message on the receiver's data channel. */
    public void sendDataMessage(String message) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        if (mTv.onMessage(message)) {
            reportStatus(true);
        }
    }

    /** The stand-in TV offers no tracks, so there is nothing to switch on. */
    public void setActiveTrackIds(long[] trackIds) {
    }

    /** The stand-in TV draws captions in its own style. */
    public void setTextTrackStyle(TextTrackStyle style) {
    }

    public TracksPreferenceManager getTracksPreferenceManager() {
        return new TracksPreferenceManager(mContext);
    }

    public MediaInfo getRemoteMediaInformation() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return mTv.getMedia();
    }

    public boolean isRemoteMediaLoaded() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return mTv.hasMedia() && mTv.getState() != MediaStatus.PLAYER_STATE_IDLE;
    }

    public boolean isRemoteMoviePlaying() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return mTv.getState() == MediaStatus.PLAYER_STATE_PLAYING || mTv.getState() == MediaStatus.PLAYER_STATE_BUFFERING;
    }

    public boolean isRemoteStreamLive() throws TransientNetworkDisconnectionException, NoConnectionException {
        MediaInfo media = getRemoteMediaInformation();
        return media != null && media.getStreamType() == MediaInfo.STREAM_TYPE_LIVE;
    }

    public long getCurrentMediaPosition() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return mTv.getPosition();
    }

    public long getMediaDuration() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return mTv.getDuration();
    }

    /** A MediaStatus.PLAYER_STATE_* value; idle while not connected. */
    public int getPlaybackStatus() {
        return mConnected ? mTv.getState() : MediaStatus.PLAYER_STATE_IDLE;
    }

    public int getIdleReason() {
        return mTv.getIdleReason();
    }

    /** Volume keys set the TV's volume by the step while connected; true when handled. */
    public boolean onDispatchVolumeKeyEvent(KeyEvent event, double step) {
        int code = event.getKeyCode();
        if (!mConnected || (code != KeyEvent.KEYCODE_VOLUME_UP && code != KeyEvent.KEYCODE_VOLUME_DOWN)) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            double volume = mVolume + (code == KeyEvent.KEYCODE_VOLUME_UP ? step : -step);
            mVolume = Math.max(0, Math.min(1, volume));
        }
        return true;
    }

    public void addMiniController(MiniController mini) {
        if (mini != null && mMiniControllers.add(mini)) {
            mini.setOnMiniControllerChangedListener(this);
            updateMiniControllers();
        }
    }

    public void removeMiniController(MiniController mini) {
        if (mMiniControllers.remove(mini)) {
            mini.setOnMiniControllerChangedListener(null);
        }
    }

    @Override
    public void onPlayPauseClicked(View v) throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        togglePlayback();
    }

    /** Opens the app's cast screen: the target activity given to {@link #initialize}. */
    @Override
    public void onTargetActivityInvoked(Context context) {
        context.startActivity(new Intent(context, mTargetActivity));
    }

    private void updateMiniControllers() {
        MediaInfo media = mConnected ? mTv.getMedia() : null;
        for (MiniController mini : mMiniControllers) {
            mini.setVisibility(media != null ? View.VISIBLE : View.GONE);
            if (media != null) {
                mini.setTitle(media.getMetadata() != null ? media.getMetadata().getString(MediaMetadata.KEY_TITLE) : null);
                mini.setPlaybackStatus(mTv.getState());
            }
        }
    }

    /** Shows the cast notification while media is loaded and no screen of the app shows. */
    private void updateNotification() {
        boolean show = mConnected && mTv.hasMedia() && mUiCounter <= 0 && isFeatureEnabled(FEATURE_NOTIFICATION);
        Intent service = new Intent(mContext, VideoCastNotificationService.class);
        if (show) {
            mContext.startService(service);
        } else if (mNotificationShown) {
            mContext.stopService(service);
        }
        mNotificationShown = show;
    }

    /** Ends the media after the time it has left, while it plays. */
    private void scheduleEnd() {
        mHandler.removeMessages(MSG_ENDED);
        long remaining = mTv.getRemaining();
        if (remaining >= 0) {
            mHandler.sendEmptyMessageDelayed(MSG_ENDED, remaining);
        }
    }

    /** The receiver reports its status; with metadata when the media or its custom data changed. */
    private void reportStatus(boolean metadataChanged) {
        mHandler.obtainMessage(MSG_STATUS, metadataChanged ? 1 : 0, 0).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_DEVICE_FOUND:
                mDeviceFound = true;
                callConsumers(MSG_DEVICE_FOUND);
                break;
            case MSG_CONNECTED:
                mConnected = true;
                mSessionId = UUID.randomUUID().toString();
                callConsumers(MSG_CONNECTED);
                break;
            case MSG_BUFFERED:
                if (mTv.getState() == MediaStatus.PLAYER_STATE_BUFFERING) {
                    if (mAutoplay) {
                        mTv.play();
                    } else {
                        mTv.pause();
                    }
                    scheduleEnd();
                    onStatus(false);
                }
                break;
            case MSG_ENDED:
                mTv.finish();
                onStatus(false);
                break;
            case MSG_STATUS:
                onStatus(msg.arg1 == 1);
                break;
            case MSG_DISCONNECTED:
                callConsumers(MSG_DISCONNECTED);
                break;
            default:
                return false;
        }
        return true;
    }

    private void onStatus(boolean metadataChanged) {
        if (metadataChanged) {
            callConsumers(CALL_METADATA);
        }
        callConsumers(MSG_STATUS);
        updateMiniControllers();
        updateNotification();
    }

    /** Makes one callback to every consumer, skipping any an earlier call in the round removed. */
    private void callConsumers(int callback) {
        for (VideoCastConsumerImpl consumer : new ArrayList<>(mConsumers)) {
            if (!mConsumers.contains(consumer)) {
                continue;
            }
            switch (callback) {
                case MSG_DEVICE_FOUND:
                    consumer.onCastAvailabilityChanged(true);
                    break;
                case MSG_CONNECTED:
                    consumer.onApplicationConnected(new ApplicationMetadata(mApplicationId), mSessionId, true);
                    break;
                case CALL_METADATA:
                    consumer.onRemoteMediaPlayerMetadataUpdated();
                    break;
                case MSG_STATUS:
                    consumer.onRemoteMediaPlayerStatusUpdated();
                    break;
                default:
                    consumer.onDisconnected();
                    break;
            }
        }
    }
}
