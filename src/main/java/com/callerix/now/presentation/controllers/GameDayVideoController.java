/*
 * Sets the control options for game day video. Zooming out posts a full-screen game day navigation
 * event on the shared bus, while zoom in, share, why and quality do nothing. Skipping and
 * scrubbing are allowed; the rundown, next/previous swipes and voting are turned off.
 */
package com.callerix.now.presentation.controllers;

import com.callerix.now.common.CommBus;
import com.callerix.now.events.navigation.FullScreenGameDayVideoNavigationEvent;
import com.callerix.now.widgets.VideoControls;

/**
 * Game day Video controller configuration.
 *
 */

public final class GameDayVideoController implements VideoControls.OnGeneralControlsListener {

    private static final String TAG = GameDayVideoController.class.getSimpleName();

    @Override
    public void onZoomIn(VideoControls view) {
    }

    @Override
    public void onZoomOut(VideoControls view) {
        // Only posts the event; a subscriber on the bus performs the navigation.
        CommBus.getInstance().post(new FullScreenGameDayVideoNavigationEvent());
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
        return false;
    }

    @Override
    public boolean canScrub(VideoControls view) {
        return true;
    }

    @Override
    public boolean canVote(VideoControls view) {
        return false;
    }
}
