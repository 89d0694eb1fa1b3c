/*
 * Minimal casting hook for a video screen: onCreateView shows the route button only when casting
 * is available, and onResume registers a fresh consumer that onPause removes. When a receiver app
 * connects, the consumer hands the local player's position to the queue so playback continues
 * there. On disconnect it tells the queue casting ended. Availability events toggle the route
 * button. This helper never moves or hides the player views.
 */
package com.callerix.now.presentation.factory.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.MediaRouteButton;
import android.view.View;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.callerix.now.R;
import com.callerix.now.chromecast.VideoCaster;
import com.callerix.now.data.playlists.controller.QueueMaster;
import com.callerix.now.presentation.factory.variants.UIHelper;
import com.callerix.now.util.Logger;
import com.callerix.now.widgets.VideoPlayer;

import java.lang.ref.WeakReference;

public abstract class VideoCastHelper implements UIHelper {
    private static final String TAG = "VideoCastHelper";
    protected WeakReference<VideoPlayer> mVideoPlayer;
    private VideoCastManager mCaster;
    private WeakReference<MediaRouteButton> mCastButton;
    private VideoChromecastConsumer mCastController;

    @Override
    public void onResume() {
        // Subscribe to casting events.
        mCaster = VideoCaster.getInstance();
        mCastController = new VideoChromecastConsumer();
        mCaster.addVideoCastConsumer(mCastController);
    }

    @Override
    public void onPause() {
        // The guard makes onPause a no-op before onResume has run or after onDestroy has cleared
        // the manager.
        if (mCaster != null) {
            mCaster.removeVideoCastConsumer(mCastController);
        }
    }

    @Override
    public void onDestroy() {
        // Both are dropped here, and the next onResume builds a new consumer.
        mCaster = null;
        mCastController = null;
    }

    @Override
    public void onAttach(@Nullable VideoPlayer videoPlayer) {
        // A null player still gets a weak reference, so get() returns null and the callbacks skip
        // the hand-off.
        mVideoPlayer = new WeakReference<>(videoPlayer);
    }

    @Override
    public void onCreateView(@NonNull View rootView) {
        // Chromecast button.
        MediaRouteButton castButton = (MediaRouteButton) rootView.findViewById(R.id.media_route_button);
        mCastButton = new WeakReference<>(castButton);
        // The button is removed from the layout (GONE) when casting is unavailable, rather than
        // just hidden.
        mCastButton.get().setVisibility(VideoCaster.isCastAvailable() ? View.VISIBLE : View.GONE);

    }

    private void castCurrentVideo() {
        try {
            if (mVideoPlayer.get() != null) {
                // Continue playing chromecast at the same point where the phone player stopped.
                QueueMaster qMaster = QueueMaster.getInstance();
                qMaster.castCurrentVideo(mVideoPlayer.get().getProgress());
            } else {
                QueueMaster qMaster = QueueMaster.getInstance();
                qMaster.castCurrentVideo(0);
                Logger.e(TAG, "Unable to cast video at current progress.");
            }
        } catch (Exception e) {
            Logger.e(TAG, e, "Unable to cast video.");
        }
    }

    private final class VideoChromecastConsumer extends VideoCastConsumerImpl {
        @Override
        public void onApplicationConnected(ApplicationMetadata appMetadata,
                                           String sessionId, boolean wasLaunched) {
            super.onApplicationConnected(appMetadata, sessionId, wasLaunched);
            // No cast is sent if onAttach never ran or the player has been collected.
            if ((mVideoPlayer != null) && (mVideoPlayer.get() != null)) {
                QueueMaster qMaster = QueueMaster.getInstance();
                qMaster.castCurrentVideo(mVideoPlayer.get().getProgress());
            }
        }

        @Override
        public void onCastAvailabilityChanged(boolean castPresent) {
            super.onCastAvailabilityChanged(castPresent);
            // The field check only covers onCreateView not having run; the button itself is read
            // through get().
            if (mCastButton != null) {
                mCastButton.get().setVisibility(
                        (castPresent && VideoCaster.isCastAvailable()) ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onDisconnected() {
            super.onDisconnected();
            QueueMaster queueMaster = QueueMaster.getInstance();
            queueMaster.onEndCast();
            Logger.d(TAG, "Chromecast application disconnected.");
        }
    }
}
