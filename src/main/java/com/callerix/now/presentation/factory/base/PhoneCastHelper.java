/*
 * Ties a phone screen's video views to cast session events. onCreateView keeps weak references to
 * the video container, layout and host Activity and builds the portrait controller. onResume
 * registers a fresh consumer with the shared cast manager and hides the local layout if a session
 * is already live, and onPause unregisters that same consumer. When a receiver app connects, the
 * consumer pulls the player out of its container and hands the current local position to the queue
 * so the receiver resumes there. On disconnect it restores the layout, puts the player back in the
 * mini player and tells the queue casting ended.
 */
package com.callerix.now.presentation.factory.base;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.callerix.now.R;
import com.callerix.now.chromecast.VideoCaster;
import com.callerix.now.data.playlists.controller.QueueMaster;
import com.callerix.now.fragments.video.VideoPlayerFragment;
import com.callerix.now.presentation.common.OnOrientationChangeListener;
import com.callerix.now.presentation.controllers.PortraitVideoController;
import com.callerix.now.presentation.factory.variants.UIHelper;
import com.callerix.now.util.Logger;
import com.callerix.now.widgets.VideoControls;
import com.callerix.now.widgets.VideoPlayer;
import com.callerix.now.widgets.videocontrols.general.VideoControlsWidget;

import java.lang.ref.WeakReference;

public abstract class PhoneCastHelper implements UIHelper {
    private static final String TAG = "PhoneCastHelper";
    private PortraitVideoController mVideoController;
    /**
     * Views and the Activity are held weakly so this helper does not keep them alive, and every
     * get() may return null once they are collected.
     */
    protected WeakReference<Activity> mContext;
    protected OnOrientationChangeListener mOrientationListener;
    protected VideoCastManager mCaster;
    protected WeakReference<VideoPlayer> mVideoPlayer;
    protected WeakReference<ViewGroup> mVideoContainer;
    protected WeakReference<ViewGroup> mVideoLayout;
    protected VideoControls mVideoControls;
    protected PhoneChromecastVideoController mCastController;

    @Override
    public void onCreateView(@NonNull View rootView) {
        // Get the views.
        ViewGroup videoContainerView = (ViewGroup) rootView.findViewById(R.id.mini_player);
        ViewGroup videoLayout = (ViewGroup) rootView.findViewById(R.id.video_layout);
        mVideoContainer = new WeakReference<>(videoContainerView);
        mVideoLayout = new WeakReference<>(videoLayout);
        mVideoControls = (VideoControls) rootView.findViewById(R.id.video_controls);

        // Grab a reference to the Activity from the view's context.
        TextView view = (TextView) rootView.findViewById(R.id.channel_name);
        // The Activity comes from the channel-name view's context, so that view must exist and its
        // context must be an Activity, or this cast throws.
        mContext = new WeakReference<>((Activity) view.getContext());

        Context context = mContext.get();
        // The orientation listener and portrait controller are built only while the Activity is
        // still reachable, so both can stay null.
        if (context != null) {
            mOrientationListener = new OnOrientationChangeListener(context);
            mVideoController = new PortraitVideoController(mOrientationListener);
        }
    }

    @Override
    public void onResume() {
        // Subscribe to casting events.
        mCaster = VideoCaster.getInstance();
        // A new consumer is made on each resume, and onPause removes exactly this instance;
        // onPause also relies on onResume having set mCaster.
        mCastController = new PhoneChromecastVideoController();
        mCaster.addVideoCastConsumer(mCastController);

        try {
            VideoPlayer videoPlayer = mVideoPlayer.get();
            ViewGroup videoLayout = mVideoLayout.get();
            // Are we in the middle of casting?
            if (VideoCaster.isConnected() && (videoPlayer != null)) {
                // Same move as on connect: the player leaves its container and the local layout is
                // hidden while the receiver plays.
                videoPlayer.transitionTo(null, null, true);
                videoLayout.setVisibility(View.GONE);
            } else {
                videoLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // We won't be able to reach the receiver right now.
            Logger.d(TAG, "Can't reach receiver");
        }
    }

    @Override
    public void onPause() {
        // Unsubscribe from casting events.
        mCaster.removeVideoCastConsumer(mCastController);
    }

    private void castCurrentVideo() {
        try {
            // Continue playing chromecast at the same point where the phone player stopped.
            QueueMaster qMaster = QueueMaster.getInstance();
            // The local progress is the start position, so a player stopped at 42000 resumes on
            // the receiver at 42000.
            qMaster.castCurrentVideo(mVideoPlayer.get().getProgress());
        } catch (Exception e) {
            Logger.e(TAG, e, "Unable to cast video.");
            // If handing off fails, remote playback is stopped and the session is dropped rather
            // than left half started.
            disconnectAndStop();
        }
    }

    private void disconnectAndStop() {
        // Stop remote playback if anything is loaded, then always disconnect.
        try {
            if (mCaster.isRemoteMediaLoaded()) {
                mCaster.stop();
            }
        } catch (Exception e) {
            Logger.e(TAG, e, "Unable to stop video.");
        }
        mCaster.disconnect();
    }

    /**
     * Returns 0 when the player has been collected, so callers always get a usable position.
     */
    protected int getVideoCurrentPosition() {
        VideoPlayerFragment player = (VideoPlayerFragment)mVideoPlayer.get();
        return player != null ? player.getProgress() : 0;
    }

    @Override
    public void onDestroy() {
        // Once these are cleared, getVideoControlsListener returns null and onDisplayUpdate needs
        // onCreateView to run again first.
        mOrientationListener = null;
        mVideoController = null;
        mVideoControls = null;
    }

    @Nullable
    public VideoControls.OnGeneralControlsListener getVideoControlsListener() {
        return mVideoController;
    }

    public void onDisplayUpdate(boolean portrait) {
        // Only landscape triggers zoom-in; portrait updates do nothing here.
        if (!portrait) {
            mVideoController.onZoomIn(null);
        }
    }

    public final class PhoneChromecastVideoController extends VideoCastConsumerImpl {
        @Override
        public void onApplicationConnected(ApplicationMetadata appMetadata,
                                           String sessionId, boolean wasLaunched) {
            super.onApplicationConnected(appMetadata, sessionId, wasLaunched);
            Logger.d(TAG, "Chromecast application connected.");
            mVideoPlayer.get().transitionTo(null, null, true);
            mVideoLayout.get().setVisibility(View.GONE);
            castCurrentVideo();
        }

        @Override
        public void onCastAvailabilityChanged(boolean castPresent) {
            super.onCastAvailabilityChanged(castPresent);
            // The button is shown only when both this event and VideoCaster report casting as
            // available, and only for controls of the widget type.
            if ((mVideoControls != null) && (mVideoControls instanceof VideoControlsWidget)) {
                ((VideoControlsWidget) mVideoControls).showCastButton(
                        (castPresent && VideoCaster.isCastAvailable()));
            }
        }

        @Override
        public void onDisconnected() {
            super.onDisconnected();
            mVideoLayout.get().setVisibility(View.VISIBLE);
            // Unlike the connect path, the player goes back into the mini-player container with
            // its controls and without full screen.
            mVideoPlayer.get().transitionTo(mVideoContainer.get(), mVideoControls, false);
            QueueMaster queueMaster = QueueMaster.getInstance();
            queueMaster.onEndCast();
            Logger.d(TAG, "Chromecast application disconnected.");
        }
    }
}
