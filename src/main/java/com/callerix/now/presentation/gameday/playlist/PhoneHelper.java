/*
 * Gives the phone Game Day playlist screen its cast setup while skipping PhoneCastHelper's own
 * lifecycle code. onAttach ignores the player it is given. onResume does not call super: it
 * fetches the VideoCaster singleton, registers a PhoneChromecastVideoController as a cast consumer
 * and hides the video layout, so no inline player shows on phone.
 */
package com.callerix.now.presentation.gameday.playlist;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.callerix.now.chromecast.VideoCaster;
import com.callerix.now.presentation.factory.base.PhoneCastHelper;
import com.callerix.now.presentation.factory.variants.GameDayPlaylistUIHelper;
import com.callerix.now.widgets.VideoPlayer;

/**
 * This class will provide the UI functions and display values to the fragment
 * that displays the video playlist for the Game Day module
 */
public class PhoneHelper extends PhoneCastHelper implements GameDayPlaylistUIHelper {

    // =============================================================================================
    // Initialization
    // =============================================================================================

    @Override
    public void onAttach(@Nullable VideoPlayer videoPlayer) {
        // Intentionally does not call super
    }

    // =============================================================================================
    // Life Cycle
    // =============================================================================================

    @Override
    public void onResume() {
        // These assignments fill the inherited cast fields directly because super.onResume() is
        // skipped.
        mCaster = VideoCaster.getInstance();
        // A new controller is built and added on every resume, so each resume registers a separate
        // instance with the caster.
        mCastController = new PhoneChromecastVideoController();
        mCaster.addVideoCastConsumer(mCastController);

        ViewGroup videoContainer = mVideoLayout.get();
        // The layout reference can be empty once its view is gone, so hiding is skipped in that
        // case.
        if (videoContainer != null) {
            videoContainer.setVisibility(View.GONE);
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
