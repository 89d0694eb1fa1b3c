/*
 * Coordinates playback of one channel playlist at a time, reacting to events on the shared CommBus
 * and posting events back to start videos, ads and casting. A queue is loaded with
 * loadPlaylistQueue, prepared with activate (which creates the history, ad schedule and onloader
 * helpers once), and paused with deactivate or released with unloadPlayListQueue and destroy. Each
 * request for the next video runs an AsyncTask that waits in the background until the queue has a
 * current video. On the main thread it then chooses among an onloader ad, a preroll ad, a rundown
 * video, or the video itself, played locally or sent to a connected Chromecast. The mCanPlay flag
 * gates every playback path and is cleared while an ad runs.
 */
package com.callerix.now.data.playlists.controller;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.callerix.now.ads.AdAwarePlayListQueue;
import com.callerix.now.ads.preroll.PreRollAdEventCallback;
import com.callerix.now.ads.preroll.PreRollAdSchedule;
import com.callerix.now.chromecast.VideoCaster;
import com.callerix.now.common.CommBus;
import com.callerix.now.data.listeners.RundownBarUpdateListener;
import com.callerix.now.data.playlists.EmptyPlaylistQueue;
import com.callerix.now.data.playlists.ads.OnloaderQueueController;
import com.callerix.now.data.playlists.ads.OnloaderUpdateListener;
import com.callerix.now.data.playlists.ads.PrerollUpdateListener;
import com.callerix.now.data.playlists.base.AbstractPlaylistQueue;
import com.callerix.now.data.playlists.base.PlayListQueue;
import com.callerix.now.data.playlists.base.RundownAwarePlayListQueue;
import com.callerix.now.data.playlists.chromecast.ChromecastReceiveMessage;
import com.callerix.now.data.playlists.chromecast.ChromecastSendMessage;
import com.callerix.now.db.now.HistoryHelper;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.events.AppConfigEvent;
import com.callerix.now.events.EntitlementsEvent;
import com.callerix.now.events.ads.AdModeNotificationEvent;
import com.callerix.now.events.navigation.AdBumperNavigationEvent;
import com.callerix.now.events.navigation.ChromeCastVideoNavigationEvent;
import com.callerix.now.events.playlist.ChannelListUpdateEvent;
import com.callerix.now.events.playlist.PlayNowEvent;
import com.callerix.now.events.playlist.PlaylistEmptyEvent;
import com.callerix.now.events.video.BackEvent;
import com.callerix.now.events.video.ForwardEvent;
import com.callerix.now.events.video.VideoChangeEvent;
import com.callerix.now.events.video.VideoStartedEvent;
import com.callerix.now.events.video.player.PlayVideoEvent;
import com.callerix.now.events.video.player.VideoErrorEvent;
import com.callerix.now.models.RundownVideo;
import com.callerix.now.models.Video;
import com.callerix.now.sync.identity.Me;
import com.callerix.now.util.Logger;
import com.callerix.now.util.Lumberjack;
import com.callerix.now.widgets.AdAwareQueueController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the mediator between the activity holding the class, and the playlist
 * for a given channel. It functions based off of the CommBus and is used by activities
 * to communicate to the playlist.
 */
public final class QueueMaster implements AdAwareQueueController {

    /* Constants */
    private static final int COMMBUS_PRIORITY = 1;
    /**
     * Polling interval, in milliseconds, used by the background loops while the queue has no
     * current video.
     */
    private static final long ONE_SEC = 1000;

    /* Singleton */
    private static QueueMaster sMasterOfTheQueue = null;

    /* Utility */
    private static final Lumberjack LOG = new Lumberjack(false);

    /* No-Op queue */
    private static final EmptyPlaylistQueue NO_OP_QUEUE = new EmptyPlaylistQueue();
    /**
     * A single shared event instance, posted at most once per fetch attempt when the queue turns
     * out to be empty.
     */
    private static final PlaylistEmptyEvent PLAYLIST_EMPTY = new PlaylistEmptyEvent();

    /* Preroll Tracking */
    private boolean mPrerollPlaying = false;

    /* Helpers */
    /** Manages the sending/receiving of Chromecast casting data. */
    private VideoCastManager mCaster;
    /** Save playback history for the user. */
    private HistoryHelper mHistoryHelper;
    /** Last *confirmed* video played. */
    private Video mLastVideo;
    /** Handles pre-roll ad display tracking. */
    private PreRollAdSchedule mPreRollAdSchedule;
    /** Current job handling fetches of the next video. */
    private AsyncTask<Void, Void, NFLVideo> mPlayVideoTask;
    /** Current ad bumper navigation event. */
    private AdBumperNavigationEvent mCurrentAdBumperNavEvent;
    /** Current onloader ad controller. */
    private OnloaderQueueController mOnloaderController;
    /** Handles the preroll visibility state changes. */
    private PrerollUpdateListener mPrerollListener;

    /* Playlists */
    /** PlayList Queue being pulled from and updated. Never null: Use constant NO_OP_QUEUE. */
    private AdAwarePlayListQueue<NFLVideo> mPlaylistQueue;

    /* Playback Permission */
    private boolean mCanPlay = true;

    /* One-off Special Ad Controls */
    private boolean mAdForced = false;


    /* Constructors */

    private QueueMaster() {
        // The queue starts as the placeholder so that methods can call it without null checks; the
        // caster is fetched once and kept.
        mPlaylistQueue = NO_OP_QUEUE;
        mCaster = VideoCaster.getInstance();
    }

    /* Singleton Access */

    /**
     * Creates the sole QueueMaster instance.
     * @return The QueueMaster singleton.
     */
    public static QueueMaster getInstance() {
        // Lazy creation with no locking: the first call creates the instance and every later call
        // returns it, so all callers share one queue and one set of helpers.
        if(sMasterOfTheQueue == null) {
            sMasterOfTheQueue = new QueueMaster();
        }
        return sMasterOfTheQueue;
    }

    /* Initialization */

    /**
     * Activates the playlist to begin playback.
     * @param context Required context for subroutines.
     * @return True if the queue was successfully activated, else false.
     */
    public boolean activate(@NonNull Context context) {
        // setup lazily builds the helpers and registers on the CommBus before the queue is told to
        // start its updates.
        boolean activated = false;
        if(mPlaylistQueue != null) {
            setup(context);
            mPlaylistQueue.doUpdates(true);
            activated = true;
        } else {
            LOG.d("QueueMaster", "Queue is already active, or no queue is loaded!");
        }
        return activated;
    }

    /**
     * Activates the playlist to begin playback, and updates listeners.
     * @param context Required context for subroutines.
     * @param rundownListener Handles rundown update data receipt.
     * @return True if the queue was successfully activated, else false.
     */
    public boolean activate(@NonNull Context context, @Nullable RundownBarUpdateListener rundownListener) {
        boolean activated = false;
        if(mPlaylistQueue != null) {
            setup(context);
            // The rundown listener is attached only to AbstractPlaylistQueue instances; for other
            // queue types it is ignored without notice.
            if(rundownListener != null && mPlaylistQueue instanceof AbstractPlaylistQueue) {
                ((AbstractPlaylistQueue) mPlaylistQueue).setRundownUpdateListener(rundownListener);
            }
            mPlaylistQueue.doUpdates(true);
            activated = true;
        } else {
            LOG.d("QueueMaster", "Queue is already active, or no queue is loaded!");
        }
        return activated;
    }

    /**
     * Stops the playlist.
     * @return True if the queue was successfully deactivated, else false.
     */
    public boolean deactivate() {
        // Deactivation unregisters from the bus, stops updates and cancels any fetch, but keeps
        // mPlaylistQueue loaded so a later activate resumes the same queue.
        boolean deactivated = false;
        if(mPlaylistQueue != null) {
            LOG.v("QueueMaster", "Deactivating: %s", mPlaylistQueue);
            if(CommBus.getInstance().isRegistered(this)) {
                CommBus.getInstance().unregister(this);
            }
            mPlaylistQueue.doUpdates(false);
            if(mPlaylistQueue instanceof AbstractPlaylistQueue) {
                ((AbstractPlaylistQueue) mPlaylistQueue).clearQueueUpdateListener();
            }
            if(mPlayVideoTask != null) {
                // cancel(true) interrupts the background thread, which ends the one-second sleep
                // in the fetch loop.
                mPlayVideoTask.cancel(true);
            }
            deactivated = true;
        } else {
            LOG.d("QueueMaster", "Queue is already deactivated, or no queue is loaded!");
        }
        return deactivated;
    }

    /**
     * Being active means being registered on the CommBus: setup and loadPlaylistQueue register,
     * deactivate and unloadPlayListQueue unregister.
     */
    public boolean isActive() {
        return CommBus.getInstance().isRegistered(this);
    }

    /**
     * Assigns the provided PlayListQueue to use internally within the activity.
     * @param playlist The PlayListQueue to load up.
     * @param immediatePlay If true, playback will start immediately.
     */
    public void loadPlaylistQueue(@NonNull AdAwarePlayListQueue<NFLVideo> playlist, boolean immediatePlay) {
        // Loading the same queue again while it is loaded does nothing, leaving mCanPlay, the
        // running fetch and mLastVideo untouched.
        if(playlist.equals(mPlaylistQueue) && playlist.isLoaded()) {
            return;
        }
        // A newly loaded queue always starts with playback allowed, which lifts any block left by
        // an ad on the previous queue.
        mCanPlay = true;
        // Unloading resets the queue to the placeholder and unregisters from the bus, so the
        // registration below is needed before any event reaches this instance.
        unloadPlayListQueue();
        LOG.d("Battery", "Loading New Queue: %d", playlist.getChannel());
        mPlaylistQueue = playlist;

        if(!mPlaylistQueue.isLoaded()) {
            LOG.v("QueueMaster", "Loading: %s", mPlaylistQueue);
            mPlaylistQueue.load();
        }
        if(!CommBus.getInstance().isRegistered(this)) {
            CommBus.getInstance().register(this, COMMBUS_PRIORITY);
        }
        // Without immediatePlay nothing plays until a PlayNowEvent, ForwardEvent or other trigger
        // calls playNextInQueue.
        if(immediatePlay) {
            playNextInQueue();
        }
    }

    /**
     * Unloads the queue only if it reports loaded, then drops bus registration, switches to the
     * placeholder, cancels a pending fetch and forgets the last video.
     */
    private void unloadPlayListQueue() {
        if(mPlaylistQueue != null) {
            LOG.d("Battery", "Unloading Previous Queue: %d", mPlaylistQueue.getChannel());
            if (mPlaylistQueue.isLoaded()) {
                LOG.v("QueueMaster", "Unloading: %s", mPlaylistQueue);
                mPlaylistQueue.unload();
            }
            if(CommBus.getInstance().isRegistered(this)) {
                CommBus.getInstance().unregister(this);
            }
            mPlaylistQueue = NO_OP_QUEUE;
            if (mPlayVideoTask != null) {
                mPlayVideoTask.cancel(true);
            }
            mLastVideo = null;
        }
    }

    /**
     * Unloads and clears all data inside QueueMaster.
     */
    public void destroy() {
        // After destroy the next activate recreates the history helper, ad schedule and onloader
        // controller through setup.
        unloadPlayListQueue();
        mLastVideo = null;
        mPreRollAdSchedule = null;
        mCurrentAdBumperNavEvent = null;
        if (mPlayVideoTask != null && !mPlayVideoTask.isCancelled()) {
            mPlayVideoTask.cancel(true);
        }
        // The onloader controller is destroyed and nulled so that setup builds a fresh one.
        if(mOnloaderController != null) {
            mOnloaderController.destroy();
            mOnloaderController = null;
        }
        mHistoryHelper = null;
    }

    /**
     * Sets whether or not QueueMaster is allowed to play videos.
     * @param canPlay If true, QueueMaster may play the next video.
     */
    @Override
    public void allowPlayback(boolean canPlay) {
        // This flag is checked by playNextInQueue, playVideo and the play, forward and back
        // handlers; the ad branches set it to false and restoreAfterAdPlayback sets it back.
        mCanPlay = canPlay;
    }

    /**
     * Sets the rundown update listener, creating a channel for rundown updates
     * to be sent from the playlist to this activity.
     * @param rundownUpdateListener The rundown update listener @see com.callerix.now.data.listeners.RundownBarUpdateListener
     */
    public void setRundownUpdateListener(@NonNull RundownBarUpdateListener rundownUpdateListener) {
        if(mPlaylistQueue instanceof AbstractPlaylistQueue) {
            ((AbstractPlaylistQueue)mPlaylistQueue).setRundownUpdateListener(rundownUpdateListener);
        }
    }

    /**
     * Removes the rundown update listener, terminating the channel previously assigned. After
     * calling this method, no rundown updates will be sent from the playlist to this activity.
     */
    public void clearRundownUpdateListener() {
        if(mPlaylistQueue instanceof  AbstractPlaylistQueue) {
            ((AbstractPlaylistQueue)mPlaylistQueue).clearRundownUpdateListener();
        }
    }

    /**
     * The controller exists only after setup has run, so a listener passed before activate is
     * dropped.
     */
    public void setOnLoaderUpdateListener(@Nullable OnloaderUpdateListener onloaderUpdateListener) {
        if(mOnloaderController != null) {
            mOnloaderController.setOnloaderUpdateListener(onloaderUpdateListener);
        }
    }

    public void setPrerollUpdateListener(@Nullable PrerollUpdateListener prerollUpdateListener) {
        mPrerollListener = prerollUpdateListener;
    }

    /* Ad Events */

    public void onEvent(AppConfigEvent configEvent) {
        // Config and entitlement changes both make the schedule re-read its ad interval; before
        // setup there is no schedule and the event is ignored.
        if (mPreRollAdSchedule != null) {
            mPreRollAdSchedule.updateAdInterval();
        }
    }

    public void onEvent(EntitlementsEvent event) {
        if (mPreRollAdSchedule != null) {
            mPreRollAdSchedule.updateAdInterval();
        }
    }

    /* History Helper */

    private void insertVideoHistory(@NonNull NFLVideo nflVideo) {
        // History can only be saved after setup created the helper; before that the video is only
        // logged as not saved.
        if(mHistoryHelper != null) {
            mHistoryHelper.markWatched(nflVideo);
        } else {
            LOG.e("QueueMaster", "Failed to save history.");
        }
    }

    /* Setup Helper */

    private void setup(@NonNull Context context) {
        // Each helper is created once and then kept across activations; history and schedule
        // receive the application context, which outlives the calling activity.
        if (mHistoryHelper == null) {
            mHistoryHelper = new HistoryHelper(context.getApplicationContext());
        }
        if (mPreRollAdSchedule == null) {
            mPreRollAdSchedule = PreRollAdSchedule.getInstance(context.getApplicationContext());
        }
        if(mOnloaderController == null) {
            mOnloaderController = new OnloaderQueueController(context);
        }
        if (!CommBus.getInstance().isRegistered(this)) {
            CommBus.getInstance().register(this, COMMBUS_PRIORITY);
        }
    }

    public void onEventMainThread(VideoChangeEvent vidChange) {
        // Adds the runtime of the video that was just replaced to the preroll schedule, but only
        // while playback is allowed and the queue is registered for preload ads, so time spent
        // during a blocked state is not counted.
        if(mCanPlay && mPreRollAdSchedule!=null && vidChange.getPreviousVideo() != null
                && vidChange.getPreviousVideo().getRunTime() != null && mPlaylistQueue.isRegisteredForPreloadAd() ) {
            mPreRollAdSchedule.addVideoWatchedTime(vidChange.getPreviousVideo().getRunTime().intValue());
            LOG.d("QueueMaster", "Video has been swapped out. Time left till next ad: %d seconds", mPreRollAdSchedule.getTimeLeftTillAd());
        }
    }

    public void onEventMainThread(VideoStartedEvent videoStartedEvent) {

        // History is written only for NFLVideo instances and only when Me.getMe() returns a user.
        if (videoStartedEvent.getStartedVideo() instanceof NFLVideo) {
            if(Me.getMe() != null) {
                insertVideoHistory((NFLVideo) videoStartedEvent.getStartedVideo());
            }
        }
    }

    /**
     * Clears any data collected on the stopped commercial, and restarts playback.
     */
    private void restoreAfterAdPlayback() {
        // The ad branches return before advance(), so the fetch started here gets the same current
        // video the ad was shown in front of.
        mCurrentAdBumperNavEvent = null;
        allowPlayback(true);
        playNextInQueue();
    }

    private boolean isTimeForPreRollAd(NFLVideo video) {
        // Because && binds tighter than ||, this reads as (video and schedule present, queue
        // registered, schedule says it is time, video allows preroll) || mAdForced.
        return !(video == null || mPreRollAdSchedule == null || !mPlaylistQueue.isRegisteredForPreloadAd()) && (mPreRollAdSchedule.isTimeForAd() && !video.getNoPreroll()) || mAdForced;
    }

    private boolean isTimeForRundownAd() {
        // Only a RundownAwarePlayListQueue can ask for a rundown video; any other queue type
        // returns false.
        return mPlaylistQueue instanceof RundownAwarePlayListQueue &&
                ((RundownAwarePlayListQueue)mPlaylistQueue).isTimeForRundownVideo();
    }

    private void notifyPrerollListeners() {
        if(mPrerollListener != null) {
            LOG.d("QueueMaster", "Notifying listeners that a preroll is coming visible.");
            // Sends the current flag: true right after a preroll is posted, false when a video is
            // played without any ad in the non-cast path.
            mPrerollListener.onPrerollVisibilityUpdate(mPrerollPlaying);
        }
    }

    public boolean isOnloaderAdVisible() {
        // Returns false before setup has created the controller.
        return mOnloaderController != null && mOnloaderController.isOnloaderAdUp();
    }

    public boolean isPrerollAdUp() {
        return mPrerollPlaying;
    }

    public void onEventMainThread(AdModeNotificationEvent adModeNotificationEvent) {
        // Ad states 3 and 4 end the ad playback.
        switch (adModeNotificationEvent.getAdState()) {
            case AdModeNotificationEvent.FINISHED:
            case AdModeNotificationEvent.ERROR:
                // FINISHED and ERROR both end the ad and resume the queue; every other ad state is
                // ignored here.
                restoreAfterAdPlayback();
                break;
            default:
                break;
        }
    }

    public void forceAdNextVideo() {
        // The flag makes isTimeForPreRollAd true on the next fetch and is cleared when that
        // preroll is launched.
        mAdForced = true;
    }

    /* Handling Video Events */

    public void onEventMainThread(VideoErrorEvent error) {
        // The failed video was already advanced past when it was started, so playNextInQueue moves
        // on to the following one.
        if (!isActive()) {
            LOG.d("QueueMaster", "[ERROR EVENT] Queue Not Active!");
            return;
        }
        LOG.d("QueueMaster", "Failed to play video. Moving on.");
        playNextInQueue();
    }

    public void onEventMainThread(@NonNull PlayNowEvent playEvent) {
        if (!isActive()) {
            LOG.d("QueueMaster", "[PLAY EVENT] Queue Not Active!");
            return;
        }
        if(mCanPlay) {
            // The requested video is promoted in the queue, then either played directly at an
            // offset or fetched through the normal path.
            Video vidToPlay = playEvent.getVideoToPlay();
            Logger.v("QueueMaster", "Promoting video in: %s", mPlaylistQueue);
            mPlaylistQueue.promote((NFLVideo) vidToPlay);
            int timeToSeek = playEvent.getProgress();
            // With progress above zero the video is posted straight to the player with its seek
            // offset, skipping ad checks, advance() and the mLastVideo update; the pending fetch
            // is cancelled first so it cannot post a different video afterwards.
            if (timeToSeek > 0 && mCanPlay) {
                cancelPreviousAttempt();
                CommBus.getInstance().post(new PlayVideoEvent(vidToPlay, timeToSeek));
            } else {
                playNextInQueue();
            }
        }
    }

    public void onEventMainThread(ForwardEvent forwardEvent) {
        if (!isActive()) {
            LOG.d("QueueMaster", "[SKIP EVENT] Queue Not Active!");
            return;
        }
        if(mCanPlay) {
            playNextInQueue();
        }
    }

    public void onEventMainThread(BackEvent backEvent) {
        if (!isActive()) {
            LOG.d("QueueMaster", "[BACK EVENT] Queue Not Active!");
            return;
        }
        if(mCanPlay) {
            LOG.v("QueueMaster", "Backtracking: %s", mPlaylistQueue);
            // After a video plays, advance() has already moved current() one step past it: with
            // video 5 playing, current is 6, one backtrack gives 5 (the same video) and a second
            // gives 4, the previous video.
            mPlaylistQueue.backtrack();
            mPlaylistQueue.backtrack();
            playNextInQueue();
        }
    }

    /* Playback Helpers */

    private void playVideo(Video videoToPlay) {
        // Every local play request passes through this gate, so nothing is posted while playback
        // is blocked.
        if(mCanPlay) {
            CommBus.getInstance().post(new PlayVideoEvent(videoToPlay));
        }
    }

    private void cancelPreviousAttempt() {
        // Cancelling only a task that is not already cancelled avoids cancelling it twice; a
        // finished task is cancelled harmlessly.
        if (mPlayVideoTask != null && !mPlayVideoTask.isCancelled()) {
            LOG.d("QueueMaster", "Cancelling previous attempt to load video.");
            mPlayVideoTask.cancel(true);
        }
    }

    private void playNextInQueue() {
        // Playback is refused while blocked by an ad or while only the placeholder queue is
        // loaded.
        if(!mCanPlay) {
            LOG.d("QueueMaster", "Unable to play next video. Playback blocked.");
            return;
        } else if(mPlaylistQueue instanceof EmptyPlaylistQueue) {
            LOG.d("QueueMaster", "No playlist queue loaded. Playback not ready.");
            return;
        }
        cancelPreviousAttempt();
        LOG.d("QueueMaster", "Beginning new attempt to load next video.");
        // Each attempt gets a new task stored in mPlayVideoTask so that later calls, unloading and
        // destroy can cancel it.
        mPlayVideoTask = new AsyncTask<Void, Void, NFLVideo>() {

            @Override
            protected
            @Nullable
            NFLVideo doInBackground(Void... nothing) {
                NFLVideo video;
                boolean notified = false;
                LOG.v("QueueMaster", "Grabbing current video from: %s", mPlaylistQueue);
                // Polls current() once per second until the queue yields a video or the task is
                // cancelled.
                do {
                    video = mPlaylistQueue.current();
                    if(video == null) {
                        if(!notified) {
                            notified = true;
                            // The empty-playlist event is posted once per attempt, not once per
                            // poll.
                            CommBus.getInstance().post(PLAYLIST_EMPTY);
                        }
                        try {
                            Thread.sleep(ONE_SEC);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                } while(video == null && !isCancelled());
                return video;
            }

            @Override
            protected void onPostExecute(@Nullable NFLVideo video) {
                if (video != null) {
                    // Ad and rundown decisions are made only when not casting; while a cast is
                    // connected the video goes straight to the cast path below.
                    if (!VideoCaster.isConnected()) {
                        // Checks run in a fixed order: onloader ad first, then preroll, then
                        // rundown; the first that applies wins.
                        if (mOnloaderController.isTimeForOnloaderAd(video)) {
                            LOG.d("QueueMaster", "Onloader Time!");
                            // Playback is blocked and the method returns before advance(), so the
                            // queue still holds this video for after the ad.
                            allowPlayback(false);
                            mOnloaderController.launchOnloaderAd(video);
                            return;
                        } else if (isTimeForPreRollAd(video)) {
                            //If time to preroll, fire event now.
                            LOG.d("QueueMaster", "Preroll Time!");
                            allowPlayback(false);
                            mAdForced = false;
                            // Starting a preroll restarts the watched-time count and consumes a
                            // forced ad, so neither triggers another preroll on the next fetch.
                            mPreRollAdSchedule.resetVideoWatchedTime();
                            String adTag = mPreRollAdSchedule.getAdTag(video);
                            // Ad state 2 starts the ad playback.
                            AdModeNotificationEvent adEvent = new AdModeNotificationEvent(AdModeNotificationEvent.STARTED,
                                    adTag, new PreRollAdEventCallback(mPlaylistQueue.getChannelIdString()));
                            CommBus.getInstance().post(adEvent);
                            // The flag is set before notifying so listeners receive true.
                            mPrerollPlaying = true;
                            notifyPrerollListeners();
                            return;
                        } else if (isTimeForRundownAd()) {
                            LOG.d("QueueMaster", "Rundown video time!");
                            RundownVideo rundownVid = new RundownVideo();
                            // A rundown video with an empty URL is skipped and the queue video
                            // plays in its place; a rundown that plays also returns before
                            // advance().
                            if (!TextUtils.isEmpty(rundownVid.getVideoUrl())) {
                                playVideo(rundownVid);
                                return;
                            } else {
                                LOG.d("QueueMaster", "Video URL was null!");
                            }
                        } else {
                            // Reached only when no ad or rundown applies, which is the only place
                            // the preroll flag is cleared.
                            mPrerollPlaying = false;
                            notifyPrerollListeners();
                        }
                    }
                    //Video check passed. Advance queue and play the video.
                    LOG.d("QueueMaster", "Next video found. Proceeding in the playlist.");
                    LOG.v("QueueMaster", "Advancing: %s", mPlaylistQueue);
                    // Advancing before playback leaves current() on the following video, which
                    // BackEvent and VideoErrorEvent rely on.
                    mPlaylistQueue.advance();
                    if(mCaster != null && mCaster.isConnected()) {
                        try {
                            startCast(video, 0);
                        } catch (Exception e) {
                            LOG.e("QueueMaster", e);
                            mCaster.disconnect();
                            playVideo(video);
                        }
                    } else {
                        playVideo(video);
                    }
                    // Recorded after either the cast or the local path so castCurrentVideo can
                    // resume it.
                    mLastVideo = video;
                }
            }
        };
        mPlayVideoTask.execute();
    }

    /* DataActivity-Specific Communication */

    public boolean isPlaylistInQueueMaster(@NonNull PlayListQueue queue) {
        // Matches either the same queue object or any queue for the same channel id.
        return mPlaylistQueue == queue || mPlaylistQueue.getChannel() == queue.getChannel();
    }

    @NonNull
    public String getActiveChannelName() {
        // Resolves the display name from the loaded queue's channel id; with the placeholder this
        // is the placeholder's channel.
        return ChannelListUpdateEvent.resolveChannelName(mPlaylistQueue.getChannel());
    }

    @Override
    public void requestRundownRefresh() {
        // Only AbstractPlaylistQueue supports refreshing the rundown; other queue types just log.
        if(mPlaylistQueue instanceof AbstractPlaylistQueue) {
            ((AbstractPlaylistQueue)mPlaylistQueue).requestRundownRefresh();
        } else {
            LOG.d("QueueMaster", "Not supported.");
        }
    }

    @Nullable
    public Video lastPlayedVideo() {
        return mLastVideo;
    }

    /* Ad Activity-Specific Communication */

    public boolean isAnyPlaylistLoaded() {
        // The placeholder counts as nothing loaded.
        return mPlaylistQueue != NO_OP_QUEUE && mPlaylistQueue != null;
    }

    @Override
    @Nullable
    public AdBumperNavigationEvent getCurrentAdBumperNavigationEvent() {
        return mCurrentAdBumperNavEvent;
    }

    /**
     * Kept until restoreAfterAdPlayback or destroy clears it.
     */
    public void setCurrentAdBumperNavigationEvent(@NonNull AdBumperNavigationEvent adNavEvent) {
        mCurrentAdBumperNavEvent = adNavEvent;
    }

    @Override
    @NonNull
    public PlayListQueue getLoadedPlayListQueue() {
        return mPlaylistQueue;
    }

    /*-----------Chromecast Communication --------------------------*/

    /**
     * Moves the loaded queue to the video last reported by the Chromecast, or advances it
     * if nothing was reported.
     */
    public void onEndCast() {
        // Uses the last message received from the Chromecast to keep the local queue in step with
        // what the receiver played.
        ChromecastReceiveMessage currentReceiveMessage = VideoCaster.getLastData();
        if (currentReceiveMessage != null) {
            // Moves the queue to the video with the reported CMS id and its reported progress.
            getLoadedPlayListQueue().forwardTo(currentReceiveMessage.getCurrentlyPlaying().getCmsId(), currentReceiveMessage.getCurrentlyPlaying().getProgress());
        } else {
            getLoadedPlayListQueue().advance();
        }
    }


    /**
     * Loads and casts playback to connected cast device. Cast MUST be connected for this to do
     * anything.
     *
     * @param video The video to cast.
     * @param position Position to start casting from.
     */
    private void startCast(NFLVideo video, int position) {
        // Does nothing unless the caster is connected; callers fall back on their own when it
        // throws.
        if (mCaster != null && mCaster.isConnected()) {
            try {
                ChromecastSendMessage chromecastSendMessage = new ChromecastSendMessage(Me.getMe());
                chromecastSendMessage.add(video);
                // Asks the queue for nine following videos; whatever array comes back is sent
                // along with the current video unless it is empty.
                List<NFLVideo> nextList = Arrays.asList(mPlaylistQueue.next(9));
                if (!nextList.isEmpty()) {
                    chromecastSendMessage.addList(new ArrayList<>(nextList));
                }
                // The start position travels as a string, and the "replace" action is set on the
                // message sent to the receiver.
                chromecastSendMessage.setPlayerInfo(video.getVideoIdentifier(), Integer.toString(position));
                chromecastSendMessage.setQueueAction("replace");
                Gson gson = new Gson();
                // The message is serialized with Gson and then parsed into a JSONObject, which
                // loadMedia sends as custom data.
                String jsonPayload = gson.toJson(chromecastSendMessage);
                LOG.d("QueueMaster", "JSON Sent: %s", jsonPayload);

                // Load your media
                mCaster.loadMedia(video.getCastMediaInfo(getActiveChannelName()), true, position, new JSONObject(jsonPayload));
                // nav to cast activity.
                CommBus.getInstance().post(new ChromeCastVideoNavigationEvent(video.isLive() ? false : true));
            } catch (Exception e) {
                // Any failure while building or loading the cast is passed to the caller, which
                // drops the cast session.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Casts the last played video from the given position, or the current video of the queue
     * from the start if no video was played yet.
     *
     * @param position Video position to start casting from.
     */
    public void castCurrentVideo(final int position) {
        // Any pending fetch is cancelled so it cannot start local playback while casting begins.
        if (mPlayVideoTask != null && !mPlayVideoTask.isCancelled())  {
            LOG.d("QueueMaster", "Cancelling previous attempt to load video.");
            mPlayVideoTask.cancel(true);
        }
        mPlayVideoTask = new AsyncTask<Void, Void, NFLVideo>() {

            @Override
            protected
            @Nullable
            NFLVideo doInBackground(Void... nothing) {
                NFLVideo video;
                boolean notified = false;
                LOG.v("QueueMaster", "Grabbing current video from: %s", mPlaylistQueue);
                do {
                    // Same wait as in playNextInQueue: poll each second and post the empty event
                    // once until a video appears.
                    video = mPlaylistQueue.current();
                    if(video == null) {
                        if(!notified) {
                            notified = true;
                            CommBus.getInstance().post(PLAYLIST_EMPTY);
                        }
                        try {
                            Thread.sleep(ONE_SEC);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                } while(video == null && !isCancelled());
                return video;
            }

            @Override
            protected void onPostExecute(@Nullable NFLVideo video) {
                try {
                    // The background result only serves as a wait; the cast uses mLastVideo at the
                    // given position if it has an identifier, otherwise current() from 0, and a
                    // failure drops the cast without local playback.
                    if (mLastVideo != null  && mLastVideo.getVideoIdentifier() != null) {
                        startCast((NFLVideo)mLastVideo, position);
                    } else {
                        startCast(mPlaylistQueue.current(), 0);
                    }
                } catch (Exception e) {
                    LOG.e("QueueMaster", e);
                    mCaster.disconnect();
                }
            }
        };
        mPlayVideoTask.execute();
    }
}
