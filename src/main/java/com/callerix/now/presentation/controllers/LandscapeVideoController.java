/*
 * Sets the control options for landscape video. Zoom in posts one navigation event on the shared
 * bus. If the queue supplies an ad bumper navigation, that event is posted; otherwise a Chromecast
 * or full-screen video event is chosen by whether casting is connected. Skipping, next/previous
 * swipes, scrubbing and voting are on, the rundown is off, and the other callbacks do nothing.
 */
package com.callerix.now.presentation.controllers;

import com.callerix.now.chromecast.VideoCaster;
import com.callerix.now.common.CommBus;
import com.callerix.now.data.playlists.controller.QueueMaster;
import com.callerix.now.events.navigation.ChromeCastVideoNavigationEvent;
import com.callerix.now.events.navigation.FullScreenVideoNavigationEvent;
import com.callerix.now.events.navigation.NavigationEvent;
import com.callerix.now.util.Logger;
import com.callerix.now.widgets.VideoControls;

/**
 * Landscape Video controller configuration.
 *
 */

public final class LandscapeVideoController implements VideoControls.OnGeneralControlsListener {

    private static final String TAG = LandscapeVideoController.class.getSimpleName();

    @Override
    public void onZoomIn(VideoControls view) {

        // A non-null bumper event takes priority, so the cast check and its log are skipped while
        // the queue returns one.
        NavigationEvent event = QueueMaster.getInstance().getCurrentAdBumperNavigationEvent();

        if (event == null) {
            boolean usingChromecast = VideoCaster.isConnected();
            Logger.d(TAG, "Navigate to Chromecast is %b", usingChromecast);

            // Clicking the zoom button will always navigate to the appropriate full
            // screen video page depending on whether Chromecasting is being used.
            if (usingChromecast) {
                event = new ChromeCastVideoNavigationEvent();
            } else {
                event = new FullScreenVideoNavigationEvent();
            }
        }

        // event is never null here, because the branch above assigns it whenever the bumper lookup
        // returns null.
        CommBus.getInstance().post(event);
    }

    @Override
    public void onZoomOut(VideoControls view) {
    }

    @Override
    public void onShare(VideoControls view) {
    }

    @Override
    public void onWhy(VideoControls view) {

    }

    @Override
    public void onQuality(VideoControls view) {

    }

    @Override
    public boolean isSkipEnabled(VideoControls view) {
        return true;
    }

    @Override
    public boolean isRundownEnabled(VideoControls view) {
        return false;
    }

    @Override
    public boolean isNextAndPreviousSwipeEnabled(VideoControls view) {
        return true;
    }

    @Override
    public boolean canScrub(VideoControls view) {
        return true;
    }

    @Override
    public boolean canVote(VideoControls view) {
        return true;
    }
}
