package com.callerix.now.presentation.factory.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.callerix.now.R;
import com.callerix.now.chromecast.VideoCaster;
import com.callerix.now.common.CommBus;
import com.callerix.now.data.playlists.controller.QueueMaster;
import com.callerix.now.events.video.ForwardEvent;
import com.callerix.now.fragments.video.VideoPlayerFragment;
import com.callerix.now.util.Logger;
import com.callerix.now.widgets.VideoPlayer;

import java.lang.ref.WeakReference;

/**
 Captures the common functionality for the ChromeCast

 */
public abstract class GameDayCastHelper extends AdAwareHelper {

    private static final String TAG = GameDayCastHelper.class.getSimpleName();

    /**
     * Created in onAttach and cleared in onDestroy. onResume and onPause dereference mCaster, so
     * they must run between those two.
     */
    private ChromecastVideoController mCastController;
    private VideoCastManager mCaster;

    //Layouts
    private WeakReference<ViewGroup> mVideoContainer;
    private WeakReference<ViewGroup> mVideoLayout;
    private WeakReference<ViewGroup> mChromecastLayout;

    private FragmentManager mFragManager;

    /** {@inheritDoc} */
    @Override
    public void onAttach(@Nullable VideoPlayer player) {
        // The parent throws on a null player before any cast setup happens.
        super.onAttach(player);

        mCastController = new ChromecastVideoController();
        mCaster = VideoCaster.getInstance();
    }

    /** {@inheritDoc} */
    @Override
    public void onCreateView(@NonNull View view) {
        super.onCreateView(view);

        //Find the layouts that will be toggled.
        ViewGroup videoContainer =
                (ViewGroup) view.findViewById(R.id.game_day_video_container);

        ViewGroup videoLayout =
                (ViewGroup) view.findViewById(R.id.game_day_video_layout);

        ViewGroup chromecastLayout =
                (ViewGroup) view.findViewById(R.id.game_day_chromecast_container);

        //Keep WeakRefs to these layouts for later.
        mVideoContainer = new WeakReference<>(videoContainer);
        mVideoLayout = new WeakReference<>(videoLayout);
        mChromecastLayout = new WeakReference<>(chromecastLayout);
    }

    /** Keeps the manager used to find the Chromecast fragment. */
    public void onCreateFragments(@NonNull FragmentManager manager) {
        // Must be called before useChromeCastMiniPlayer runs, either from onResume while connected
        // or from the connect callback. Otherwise mFragManager is null.
        mFragManager = manager;
    }

    /**
     Listens for connections to Chromecast.
     {@inheritDoc}
     */
    @Override
    public void onResume() {
        //Register for connection listener.
        mCaster.addVideoCastConsumer(mCastController);

        // Failures in the connection check or the layout switch are logged at info level and
        // swallowed, so resume still completes.
        try {
            //If already connected, switch to the Chromecast layout.
            if(VideoCaster.isConnected()) {
                useChromeCastMiniPlayer(true);
            }
        } catch (Exception ex) {
            Logger.i(TAG, ex);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onPause() {
        // Pairs with the registration in onResume, so connection callbacks only arrive while
        // resumed.
        mCaster.removeVideoCastConsumer(mCastController);
        super.onPause();
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroy() {
        // Clearing these means calling onResume or onPause after onDestroy throws.
        mFragManager = null;
        mCaster = null;
        mCastController = null;
        super.onDestroy();
    }

    /**
     If a cast exists, will attempt to cast video. This code isolates
     the try/catch exception.

     @return True, if a cast session was active and the video was cast. False, otherwise.
     */
    protected boolean castIfConnected() {
        // castCurrentVideo runs only while connected. The result is false if the player was
        // collected or casting threw.
        return VideoCaster.isConnected() && castCurrentVideo();
    }

    //Transitions the content to the larger or smaller Mini player,
    //depending if Chromecast is available or not.
    //
    //@param useChromecastMiniPlayer - If true, uses the ChromecastMiniPlayer
    //                                 Otherwise, uses the smaller layout.
    private void useChromeCastMiniPlayer(boolean useChromecastMiniPlayer) {
        //Visibilities for the layouts.
        int videoVisiblity = View.VISIBLE;
        // The video layout becomes GONE when casting. The Chromecast layout is only INVISIBLE
        // otherwise, so it keeps its space.
        int chromecastVisibility = View.INVISIBLE;

        //Big chromecast layout.
        if(useChromecastMiniPlayer) {
            videoVisiblity = View.GONE;
            chromecastVisibility = View.VISIBLE;
        }

        //Attempt to find Chromecast Fragment.
        Fragment chromecastFrag =
                mFragManager.findFragmentByTag("Chromecast");

        //Make the Chromecast fragment visible.
        if(chromecastFrag != null && chromecastFrag.isHidden() && useChromecastMiniPlayer) {
            // A show or hide is committed only when the fragment's state differs. This runs
            // whether or not the layouts below are still available.
            mFragManager.beginTransaction().show(chromecastFrag).commit();

        //Hide the Chromecast fragment.
        } else if(chromecastFrag != null && chromecastFrag.isVisible() && !useChromecastMiniPlayer) {
            mFragManager.beginTransaction().hide(chromecastFrag).commit();
        }

        //Retrieve the player.
        VideoPlayerFragment player = (VideoPlayerFragment) mVideoPlayer.get();
        //Retrieve the layouts to switch between.
        ViewGroup videoLayout = mVideoLayout.get();
        ViewGroup chromecastLayout = mChromecastLayout.get();
        //Retrieve the player container.
        ViewGroup playerContainer = mVideoContainer.get();

        //Null check before switching layouts.
        if(chromecastLayout != null &&
                videoLayout != null &&
                player != null &&
                playerContainer != null) {

            // Visibilities and the player move change only when all four references are still
            // alive.
            videoLayout.setVisibility(videoVisiblity);
            chromecastLayout.setVisibility(chromecastVisibility);

            //Entering Chromecast.
            if(useChromecastMiniPlayer) {
                Logger.d(TAG, "Entering Chromecast mode.");
                // A null container takes the player out of every on-screen container while
                // casting.
                player.transitionTo(null, mVideoControls, true);

            //Leaving Chromecast and returning to video.
            } else {
                Logger.d(TAG, "Leaving Chromecast mode.");
                player.transitionTo(playerContainer, mVideoControls, false);

                //Navigate away from the cast item. We may currently be on it.
                CommBus.getInstance().post(new ForwardEvent());
            }
        }
    }

    /**
     Attempts to cast the video. If it fails in any way, then it
     won't allow the casting process to continue.

     @return True, if casting was successful.
     */
    private boolean castCurrentVideo() {
        boolean castSuccess = false;

        try {
            //Cast from the player's current position.
            VideoPlayerFragment player = (VideoPlayerFragment) mVideoPlayer.get();
            if(player != null) {
                // Casting starts from the local playback position.
                QueueMaster.getInstance().castCurrentVideo(player.getProgress());
                castSuccess = true;
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex, "Unable to cast video.");
            // After any failure, stops and disconnects so casting does not continue.
            disconnectAndStop();
        }

        return castSuccess;
    }

    /** Stops any video currently playing and disconnects from the caster. */
    private void disconnectAndStop() {
        try {
            if(mCaster.isRemoteMediaLoaded()) {
                // Stop is only attempted when remote media is loaded. Its failure is logged, and
                // the disconnect still runs.
                mCaster.stop();
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex, "Unable to stop video.");
        }

        // This sits outside the try. It is called from castCurrentVideo's catch block, so an
        // exception here propagates to that method's caller.
        mCaster.disconnect();
    }

    /**
     Listens for changes in the casting connection. Switches between
     views based on status.

     */
    private final class ChromecastVideoController extends VideoCastConsumerImpl {

        /** {@inheritDoc} */
        @Override
        public void onApplicationConnected(ApplicationMetadata appMetadata,
                                           final String sessionId, boolean wasLaunched) {
            super.onApplicationConnected(appMetadata, sessionId, wasLaunched);
            Logger.d(TAG, "Chromecast application connected.");

            // The layout switches before casting. The cast result is ignored here.
            useChromeCastMiniPlayer(true);
            castCurrentVideo();
        }

        /** {@inheritDoc} */
        @Override
        public void onDisconnected() {
            super.onDisconnected();
            Logger.d(TAG, "Chromecast application disconnected.");

            // Restores the local layout first, then tells QueueMaster that casting ended.
            useChromeCastMiniPlayer(false);
            QueueMaster.getInstance().onEndCast();
        }
    }
}
