package com.callerix.now.widgets;

import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.callerix.now.models.Video;

/**
 * Interface for the player wrapper
 * These need to be able to show and play stateful objects
 * based on the state of the VideoControls to which they are
 * attached
 *
 */
public interface VideoPlayer {

    /**
     * Start or resume the player
     */
    void resumeVideo();

    /**
     * Progress through the current video
     *
     * @return progress
     */
    int getProgress();

    /**
     * Transitions video controls from one state to another
     * according to the implementation of the player
     *
     * @param container the container to transition to
     * @param controls the video controls to use
     * @param resume whether to resume playback
     */
    void transitionTo(ViewGroup container, VideoControls controls, boolean resume);

    /**
     * True if player is closed and controls do not control a player
     *
     * @return true for closed or mini videos
     */
    public boolean isPlayerClosed();

    /**
     * May return null, so callers must check it before use.
     */
    @Nullable
    public Video getCurrentVideo();

}
