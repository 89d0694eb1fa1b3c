/*
 * Sets the control options for portrait video and holds the orientation listener weakly. Zoom in
 * posts the queue's ad bumper navigation event if there is one, else a Chromecast or full-screen
 * video event chosen by cast connection. Only when it builds that event itself does it also lock
 * orientation to landscape. The listener then treats the device as landscape, and its next handled
 * reading clears the lock instead of notifying the display updater. Skipping, swipes and scrubbing
 * are on; the rundown and voting are off.
 */
package com.callerix.now.presentation.controllers;

import com.callerix.now.chromecast.VideoCaster;
import com.callerix.now.common.CommBus;
import com.callerix.now.data.playlists.controller.QueueMaster;
import com.callerix.now.events.navigation.ChromeCastVideoNavigationEvent;
import com.callerix.now.events.navigation.FullScreenVideoNavigationEvent;
import com.callerix.now.events.navigation.NavigationEvent;
import com.callerix.now.presentation.common.OnOrientationChangeListener;
import com.callerix.now.widgets.VideoControls;

import java.lang.ref.WeakReference;

/**
 * Portrait Video controller configuration.
 *
 */

public final class PortraitVideoController implements VideoControls.OnGeneralControlsListener {

    private WeakReference<OnOrientationChangeListener> mOrientationListener;

    public PortraitVideoController(OnOrientationChangeListener listener) {
        mOrientationListener = new WeakReference<>(listener);
    }

    @Override
    public void onZoomIn(VideoControls view) {
        NavigationEvent event = QueueMaster.getInstance().getCurrentAdBumperNavigationEvent();

        if (event == null) {
            if(!VideoCaster.isConnected()) {
                event = new FullScreenVideoNavigationEvent();
            } else {
                event = new ChromeCastVideoNavigationEvent();
            }

            if (mOrientationListener != null) {
                OnOrientationChangeListener listener = mOrientationListener.get();
                if(listener != null) {
                    // The static method sets the shared lock and this listener's own orientation
                    // state together. The lock is static, so it applies to every listener
                    // instance.
                    OnOrientationChangeListener.setTemporaryOrientationLock(listener, false);
                }
            }
        }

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
        return false;
    }

}
