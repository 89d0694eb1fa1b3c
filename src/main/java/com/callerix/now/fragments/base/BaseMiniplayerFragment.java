/*
 * Base for fragments that host the shared video player in a small "mini" container. On each resume
 * it finds the activity's mini controls, moves the player into this fragment's mini container, and
 * registers a controls listener. The listener's capability queries all default to false and its
 * actions do nothing. Subclasses change the listener through getControlsListener, or change how it
 * is attached by overriding setVideoControlsListener.
 */
package com.callerix.now.fragments.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.callerix.now.R;
import com.callerix.now.util.Logger;
import com.callerix.now.util.Util;
import com.callerix.now.widgets.VideoControls;
import com.callerix.now.widgets.VideoPlayer;

/**
 * Base fragment that provides common functionality for fragments that have miniplayer functions.
 *
 */
public abstract class BaseMiniplayerFragment extends BaseFragment implements VideoControls.OnGeneralControlsListener {

    private static final String TAG = "BaseMiniplayerFragment";


    /**
     * This method allows custom fragments to implement their own controls listeners.
     * @param controlsListener
     */
    public void setVideoControlsListener(@NonNull VideoControls videoControls, @Nullable VideoControls.OnGeneralControlsListener controlsListener) {
        Logger.d(TAG, "Using default video controls implementation.");
        videoControls.setOnGeneralControlListener(controlsListener);
    }

    @Nullable
    protected VideoControls getMiniplayerControlsWidget() {
        VideoControls videoControls = null;
        // The controls are searched in the whole activity layout, not in this fragment's view.
        View videoControlsView = getActivity().findViewById(R.id.mini_video_controls);
        if (videoControlsView != null) {
            Logger.d(TAG, "Received Video Controls");
            videoControls = (VideoControls)videoControlsView;
            // Each time the controls are found, this fragment is registered as their listener as a
            // side effect of the lookup.
            setVideoControlsListener(videoControls, this);
        } else if (!Util.isPhoneMode(getActivity())) {
            Logger.e(TAG, "Video Controls were null!");
        }
        return videoControls;
    }

    @Nullable
    public ViewGroup getMiniplayerContainer() {
        ViewGroup miniplayerContainer = null;
        // Returns null when the fragment has no view yet or its layout lacks the mini container
        // id.
        if(getView() != null && getView().findViewById(R.id.mini_video_container) != null) {
            miniplayerContainer = (ViewGroup) getView().findViewById(R.id.mini_video_container);
        }
        return miniplayerContainer;
    }

    @Override
    public void onResume() {
        super.onResume();
        // whenever the user goes back to this fragment, the player shall be moved to the mini player again
        VideoPlayer player = getVideoPlayer();
        VideoControls controls = getMiniplayerControlsWidget();
        // The move happens only when both a player and controls exist; the container passed on may
        // still be null.
        if (controls != null && player != null) {
            player.transitionTo(getMiniplayerContainer(), controls, false);
            // This replaces the listener set during the lookup with the overridable one, which is
            // this fragment unless a subclass overrides the hook.
            setVideoControlsListener(controls, getControlsListener());
        }
    }

    /**
     * Override point for the listener attached on resume.
     */
    public VideoControls.OnGeneralControlsListener getControlsListener() {
        return this;
    }

    @Override
    public void onZoomIn(VideoControls controls) {

    }

    @Override
    public void onZoomOut(VideoControls controls) {

    }

    /**
     * Every capability query in this class returns false, so the mini controls offer no skip,
     * rundown, swipe, scrub or voting by default.
     */
    @Override
    public boolean isSkipEnabled(VideoControls controls) {
        return false;
    }

    @Override
    public boolean isRundownEnabled(VideoControls controls) {
        return false;
    }

    @Override
    public boolean isNextAndPreviousSwipeEnabled(VideoControls controls) {
        return false;
    }

    @Override
    public boolean canScrub(VideoControls controls) {
        return false;
    }

    @Override
    public void onWhy(VideoControls widget) {

    }

    @Override
    public void onQuality(VideoControls widget) {

    }

    @Override
    public void onShare(VideoControls controls) {

    }

    @Override
    public boolean canVote(VideoControls widget) {
        return false;
    }

}
