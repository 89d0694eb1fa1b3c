/*
 * Tablet casting UI built on AdAwareHelper that switches between a local mini player and a cast
 * panel with vote buttons, a thumbnail and a buffering indicator. onAttach creates a main-thread
 * handler, the consumer and the cast manager, so it must run before onResume, and onCreateView
 * must run before it too for the weak view references to exist. While resumed, the consumer is
 * registered and a self-reposting task refreshes the seek bar from the remote position. Connecting
 * enters cast mode, sends the local position to the queue and restarts that task. Disconnecting
 * stops the task, returns to the mini player and tells the queue casting ended. The vote buttons
 * post thumbs events carrying the remote position and the video now playing.
 */
package com.callerix.now.presentation.factory.base;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.callerix.now.R;
import com.callerix.now.chromecast.VideoCaster;
import com.callerix.now.common.CommBus;
import com.callerix.now.common.PicLoader;
import com.callerix.now.data.playlists.chromecast.NFLVideoCast;
import com.callerix.now.data.playlists.controller.QueueMaster;
import com.callerix.now.events.video.ForwardEvent;
import com.callerix.now.events.video.ThumbsDownEvent;
import com.callerix.now.events.video.ThumbsUpEvent;
import com.callerix.now.fragments.video.VideoPlayerFragment;
import com.callerix.now.util.Lumberjack;
import com.callerix.now.widgets.VideoPlayer;

import java.lang.ref.WeakReference;

/**
 * Chromecast mini-player widget for tablets.
 */
public abstract class TabletCastHelper extends AdAwareHelper {
    private static final String TAG = TabletCastHelper.class.getSimpleName();
    private static final Lumberjack LOG = new Lumberjack(false);
    /**
     * The poll runs once every 1000 ms, and ONESECOND_IN_MS/10L gives the 100 ms delay before the
     * first tick.
     */
    private static final long ONESECOND_IN_MS = 1000L;
    private WeakReference<ImageView> mThumbnail;
    private WeakReference<ViewGroup> mMiniPlayerLayout;
    private WeakReference<ViewGroup> mVotingLayout;
    private WeakReference<ViewGroup> mBufferLayout;
    private VideoCastManager mCaster;
    private ChromecastVideoController mCastController;
    /**
     * This single handler carries only the seek-bar task, so clearing all of its callbacks stops
     * polling.
     */
    private Handler mHandler;

    @Override
    public void onAttach(@Nullable VideoPlayer videoPlayer) {
        super.onAttach(videoPlayer);
        // Need this to do simple stuff asynchronously.
        mHandler = new Handler(Looper.getMainLooper());
        mCastController = new ChromecastVideoController();
        mCaster = VideoCaster.getInstance();
    }

    @Override
    public void onCreateView(@NonNull View rootView) {
        super.onCreateView(rootView);
        ViewGroup miniPlayer = (ViewGroup) rootView.findViewById(R.id.mini_video_container);
        ViewGroup votingLayout = (ViewGroup) rootView.findViewById(R.id.thumbs_layout);
        ViewGroup bufferLayout = (ViewGroup)rootView.findViewById(R.id.buffering_layout);
        ImageView thumbnail = (ImageView) rootView.findViewById(R.id.image_thumb);
        ImageButton thumbsUp = (ImageButton) rootView.findViewById(R.id.thumbs_up);
        ImageButton thumbsDown = (ImageButton) rootView.findViewById(R.id.thumbs_down);
        mMiniPlayerLayout = new WeakReference<>(miniPlayer);
        mVotingLayout = new WeakReference<>(votingLayout);
        mThumbnail = new WeakReference<>(thumbnail);
        mBufferLayout = new WeakReference<>(bufferLayout);
        // Vote listeners are attached only when the layout has both buttons, and one listener
        // class serves both by checking the view id.
        if ((thumbsUp != null) && (thumbsDown != null)) {
            thumbsUp.setOnClickListener(new VoteOnClick());
            thumbsDown.setOnClickListener(new VoteOnClick());
        }
    }

    @Override
    public void onResume() {
        mCaster.addVideoCastConsumer(mCastController);
        // The timer is started before the connection check and then stopped again when not
        // connected, so polling continues only if a session is live at resume.
        restartProgressTimer();
        try {
            if (VideoCaster.isConnected()) {
                useChromeCastMiniPlayer(true);
                if (mCaster.isRemoteMediaLoaded()) {
                    // Metadata is refreshed only when media is already loaded on the receiver;
                    // otherwise the metadata callback fills it in later.
                    updateCastMetaData();
                }
            } else {
                stopProgressTimer();
            }
        } catch (Exception e) {
            // Failures here are only logged, and the UI stays as it was.
            LOG.i(TAG,e);
        }
    }

    @Override
    public void onPause() {
        mCaster.removeVideoCastConsumer(mCastController);
        // Stopping the timer keeps the reposting task from running while paused.
        stopProgressTimer();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mCaster = null;
        mCastController = null;
        super.onDestroy();
    }

    protected boolean castIfConnected() {
        // Short-circuit: nothing is cast when not connected. True means the player was present and
        // the hand-off threw nothing.
        return (VideoCaster.isConnected() && castCurrentVideo());
    }

    /**
     * Configure the UI depending on whether casting is active or not.
     * @param cast true for casting mode; false for disconnected mode.
     */
    private void useChromeCastMiniPlayer(boolean cast) {
        // Casting hides the mini player (GONE) and shows voting; otherwise the mini player shows
        // and voting becomes INVISIBLE, which keeps its space in the layout.
        int miniPlayerVisiility = cast? View.GONE : View.VISIBLE;
        int votingLayoutVisibility = cast? View.VISIBLE : View.INVISIBLE;
        ViewGroup miniPlayerLayout = mMiniPlayerLayout.get();
        ViewGroup votingLayout = mVotingLayout.get();
        VideoPlayerFragment videoPlayer = (VideoPlayerFragment)mVideoPlayer.get();
        // If any weakly held view is gone, nothing changes, and no ForwardEvent is posted.
        if ((miniPlayerLayout == null) || (votingLayout == null) ||
            (videoPlayer == null)) {
            return;
        }
        miniPlayerLayout.setVisibility(miniPlayerVisiility);
        votingLayout.setVisibility(votingLayoutVisibility);
        if (cast) {
            LOG.d(TAG, "Entering Chromecast mode.");
            // Let the video controls sort themselves out.
            mVideoControls.setCastMode(true);
            // Force the player to play in full screen.
            videoPlayer.transitionTo(null, mVideoControls, true);
        } else {
            LOG.d(TAG, "Leaving Chromecast mode.");
            mVideoControls.setCastMode(false);
            // Go back to the mini player.
            videoPlayer.transitionTo(miniPlayerLayout, mVideoControls, false);
            // Notify listeners that local playback resumes.
            CommBus.getInstance().post(new ForwardEvent());
        }
    }

    private void updateCastProgress() {
        try {
            // Remote duration and position are narrowed from long to int to drive the seek bar.
            mVideoControls.setMax((int) mCaster.getMediaDuration());
            mVideoControls.setProgress((int) mCaster.getCurrentMediaPosition());
            ViewGroup bufferingLayout = mBufferLayout.get();
            ViewGroup castingLayout = mVotingLayout.get();
            int state = VideoCaster.getPlaybackStatus();
            // Buffering shows the buffering layout in place of the voting layout, and any other
            // state swaps them back; both views must be present to change either.
            if (state == MediaStatus.PLAYER_STATE_BUFFERING) {
                if ((bufferingLayout != null) && (castingLayout != null)) {
                    bufferingLayout.setVisibility(View.VISIBLE);
                    castingLayout.setVisibility(View.INVISIBLE);
                }
            } else {
                if ((bufferingLayout != null) && (castingLayout != null)) {
                    bufferingLayout.setVisibility(View.INVISIBLE);
                    castingLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            LOG.e(TAG, e, "Unable to update UI.");
            // Any failure while reading remote state ends the session.
            disconnectAndStop();
        }
    }

    private void updateCastMetaData() {
        try {
            MediaInfo info = mCaster.getRemoteMediaInformation();
            // Propagate the metadata to the controls.
            mVideoControls.setCastData(info);

            // Set thumbnail image.
            ImageView imageView = mThumbnail.get();
            if (imageView != null) {
                // Only the first image is used. Missing metadata or images lands in the
                // NullPointerException branch, while an empty image list throws a different
                // exception and is logged as an error.
                String url = info.getMetadata().getImages().get(0)
                        .getUrl().toString();
                PicLoader.loadImage(url,imageView);
            }
        } catch(NullPointerException e) {
            LOG.d(TAG, "No metadata available. Ignoring.");
        } catch (Exception e) {
            LOG.e(TAG, e);
        }
    }

    private boolean castCurrentVideo() {
        boolean returnValue = false;
        try {
            // Continue playing chromecast at the same point where the phone player stopped.
            LOG.d(TAG, "Starting cast.");
            VideoPlayerFragment videoPlayer = (VideoPlayerFragment)mVideoPlayer.get();
            // If the player is gone, nothing is cast and false is returned without disconnecting.
            if (videoPlayer != null) {
                QueueMaster qMaster = QueueMaster.getInstance();
                qMaster.castCurrentVideo(videoPlayer.getProgress());
                returnValue = true;
            }
        } catch (Exception e) {
            LOG.e(TAG, e, "Unable to cast video.");
            disconnectAndStop();
        }
        return returnValue;
    }

    private void disconnectAndStop() {
        // Stop remote playback if anything is loaded, then always disconnect.
        try {
            if (mCaster.isRemoteMediaLoaded()) {
                mCaster.stop();
            }
        } catch (Exception e) {
            LOG.e(TAG, e, "Unable to stop video.");
        }
        mCaster.disconnect();
    }

    /**
     * Passing null removes every callback and message on this handler, including any pending
     * UpdateSeekbarTask.
     */
    private void stopProgressTimer() {
        // Wipe the slate clean.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void restartProgressTimer() {
        // Wipe the slate clean.
        stopProgressTimer();
        // Restart timer task.
        mHandler.postDelayed(new UpdateSeekbarTask(), ONESECOND_IN_MS/10L);
    }

    /**
     * Static, so it keeps no reference to the helper and reads all state through VideoCaster.
     */
    private static final class VoteOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int position;
            try {
                // The position is read first; if it can't be read, casting has ended and the vote
                // is dropped.
                position = (int) VideoCaster.getInstance().getCurrentMediaPosition();
            } catch (Exception e) {
                LOG.e(TAG, e);
                            /* Nothing to do! We were trying to vote, now we aren't casting.
                             * Just forget vote and die gracefully.
                             */
                return;
            }
            // The voted video is looked up by the index currently playing on the receiver, taken
            // from the last cast data.
            int index = VideoCaster.getLastData().getCurrentlyPlaying().getVideoIndex();
            NFLVideoCast video = VideoCaster.getLastData().getVideos()
                    .get(index);
            // Any view other than thumbs_up counts as a down vote.
            if (v.getId() == R.id.thumbs_up) {
                CommBus.getInstance().post(new ThumbsUpEvent(video, position));
            } else {
                CommBus.getInstance().post(new ThumbsDownEvent(video, position));
            }
        }
    }

    private final class UpdateSeekbarTask implements Runnable {

        @Override
        public void run() {
            // Both branches reschedule, so the task keeps ticking while disconnected and only
            // refreshes progress when connected, until stopProgressTimer clears it.
            if (!VideoCaster.isConnected()) {
                onComplete();
            } else {
                updateCastProgress();
                onComplete();
            }
        }

        private void onComplete() {
            mHandler.postDelayed(this, ONESECOND_IN_MS);
        }
    }

    private final class ChromecastVideoController extends VideoCastConsumerImpl {
        @Override
        public void onApplicationConnected(ApplicationMetadata appMetadata,
                                           String sessionId, boolean wasLaunched) {
            super.onApplicationConnected(appMetadata, sessionId, wasLaunched);
            LOG.d(TAG, "Chromecast application connected.");
            // The UI switches to cast mode before the hand-off, and polling restarts after it.
            useChromeCastMiniPlayer(true);
            castCurrentVideo();
            restartProgressTimer();
        }

        @Override
        public void onDisconnected() {
            super.onDisconnected();
            LOG.d(TAG, "Chromecast application disconnected.");
            // Polling stops before the UI reverts, so no late tick rewrites the cast progress.
            stopProgressTimer();
            useChromeCastMiniPlayer(false);
            QueueMaster queueMaster = QueueMaster.getInstance();
            queueMaster.onEndCast();
        }

        @Override
        public void onRemoteMediaPlayerStatusUpdated() {
            super.onRemoteMediaPlayerStatusUpdated();
            VideoCaster.getPlaybackStatus();
            updateCastProgress();
        }

        @Override
        public void onRemoteMediaPlayerMetadataUpdated() {
            try {
                MediaInfo mediaInfo = VideoCaster.getInstance()
                        .getRemoteMediaInformation();
                // A null media info means nothing remains to play; the UI is left unchanged.
                if (mediaInfo != null) {
                    updateCastMetaData();
                } else {
                    // Nothing left to play; no action needed.
                    LOG.w(TAG, "No content left to play.");
                }
            } catch (TransientNetworkDisconnectionException e) {
                LOG.e(TAG, "Failed to update the metadata due to network issues", e);
            } catch (NoConnectionException e) {
                LOG.e(TAG, "Failed to update the metadata. No network connection.", e);
            }
        }
    }
}
