/*
 * Adapts the History tablet helper for Fire TV by turning off parts of what TabletHelper sets up.
 * onResume skips the parent's resume chain and only stops QueueMaster playback. No controls
 * listener is handed out, and the onloader hook does nothing. Video selection, header creation and
 * filter handling come from TabletHelper unchanged.
 */
package com.callerix.now.presentation.history;

import android.support.annotation.Nullable;

import com.callerix.now.data.playlists.controller.QueueMaster;
import com.callerix.now.widgets.VideoControls;

public class FireTVHelper extends TabletHelper {


    // =============================================================================================
    // Initialization
    // =============================================================================================


    // =============================================================================================
    // Life Cycle
    // =============================================================================================

    /**
     * Disallows playback of the queue. Does not call super.
     */
    @Override
    public void onResume() {
        // With super skipped, TabletCastHelper's resume setup never runs for this subclass, and
        // playback stays blocked unless other code allows it again.
        QueueMaster.getInstance().allowPlayback(false);
    }


    // =============================================================================================
    // Events
    // =============================================================================================


    // =============================================================================================
    // Data Management
    // =============================================================================================


    // =============================================================================================
    // Common Handlers
    // =============================================================================================

    @Nullable
    @Override
    public VideoControls.OnGeneralControlsListener getVideoControlsListener() {
        // Null replaces the LandscapeVideoController that the inherited onAttach still creates, so
        // the controls get no general listener on Fire TV.
        return null;
    }

    @Override
    public void updateUIDuringOnloader(boolean isVisible) {
        // Intentionally empty so the UI is never hidden during the onloader
    }
}
