/*
 * Registers itself as the general controls listener of a VideoControls and turns every attempted
 * action into one onActionBlocked callback on the registered listener. Action callbacks such as
 * zoom, share, why and quality only report the block. Capability queries report it and answer
 * false. The exception is isSkipEnabled, which answers true without reporting anything when skip
 * was allowed at registration. Registering again replaces the earlier listener and flag.
 */
package com.callerix.now.widgets;

/**
 *  This class provides a way for simplifying the usage of attempted actions on video controls
 *  that are blocked.
 *  To use this class, the parent class should create a new ActionBlockedProxy and call
 *  setOnActionBlockedListener(listener,controls) on it in order to perform action when a user
 *  attempts to perform a blocked action.
 */

public class ActionBlockedProxy implements VideoControls.OnGeneralControlsListener {

    private OnActionBlockedListener mListener;
    private boolean mAllowSkip;

    /**
     * The two-argument form always keeps skip blocked.
     */
    public void setOnActionBlockedListener(OnActionBlockedListener listener, VideoControls controls) {
        setOnActionBlockedListener(listener, controls, false);
    }

    public void setOnActionBlockedListener(OnActionBlockedListener listener, VideoControls controls, boolean allowSkip) {
        mListener = listener;
        mAllowSkip = allowSkip;

        // With null controls the listener and flag are still stored, but no widget is wired to
        // call this proxy.
        if (controls != null) {
            controls.setOnGeneralControlListener(this);
        }
    }


    public void onActionBlocked(VideoControls widget) {
        callOnActionBlocked(widget);
    }

    @Override
    public void onZoomIn(VideoControls widget) {
        callOnActionBlocked(widget);
    }

    @Override
    public void onZoomOut(VideoControls widget) {
        callOnActionBlocked(widget);
    }

    @Override
    public void onShare(VideoControls widget) {
        // The listener's own onShare is never called from this class, so sharing is reported
        // through onActionBlocked like every other action.
        callOnActionBlocked(widget);
    }

    @Override
    public void onWhy(VideoControls widget) {
        callOnActionBlocked(widget);
    }

    @Override
    public void onQuality(VideoControls widget) {
        callOnActionBlocked(widget);
    }

    @Override
    public boolean isSkipEnabled(VideoControls widget) {
        // When skip is allowed, this query returns true and the listener hears nothing.
        if (mAllowSkip) {
            return true;
        } else {
            callOnActionBlocked(widget);
            return false;
        }
    }

    @Override
    public boolean isRundownEnabled(VideoControls widget) {
        callOnActionBlocked(widget);
        return false;
    }

    @Override
    public boolean isNextAndPreviousSwipeEnabled(VideoControls widget) {
        callOnActionBlocked(widget);
        return false;
    }

    @Override
    public boolean canScrub(VideoControls widget) {
        callOnActionBlocked(widget);
        return false;
    }

    @Override
    public boolean canVote(VideoControls widget) {
        callOnActionBlocked(widget);
        return false;
    }

    private void callOnActionBlocked(VideoControls widget) {
        // Without a listener the block is silent, but the capability queries still return false.
        if (mListener != null) {
            mListener.onActionBlocked(widget);
        }
    }


    public interface OnActionBlockedListener {
        void onActionBlocked(VideoControls controls);
        void onShare(VideoControls controls);
    }
}
