package com.callerix.now.presentation.gameday.playlist;

import com.callerix.now.presentation.controllers.LandscapeVideoController;
import com.callerix.now.presentation.factory.base.TabletCastHelper;
import com.callerix.now.presentation.factory.variants.GameDayPlaylistUIHelper;

/**
 * This class will provide the UI functions and display values to the fragment
 * that displays the video playlist for the Game Day module
 */
public class TabletHelper extends TabletCastHelper implements GameDayPlaylistUIHelper {

    // =============================================================================================
    // Initialization
    // =============================================================================================


    // =============================================================================================
    // Life Cycle
    // =============================================================================================

    @Override
    public void onResume() {
        // The base resume runs first and the controls listener is set after it, so the landscape
        // listener set here is the one left in place.
        super.onResume();
        // With no controls there is nothing to set. When there are controls, a new
        // LandscapeVideoController is created on each resume.
        if (mVideoControls != null) {
            // Use the landscape controls listener
            mVideoControls.setOnGeneralControlListener(new LandscapeVideoController());
        }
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


}
