package com.callerix.now.presentation.browser;

import android.support.annotation.Nullable;

import com.callerix.now.data.playlists.controller.QueueMaster;
import com.callerix.now.presentation.controllers.LandscapeVideoController;
import com.callerix.now.widgets.VideoControls;
import com.callerix.now.widgets.VideoPlayer;

/**
 * Fire TV variant of the tablet browser, steered only by the DPAD.
 */
public class FireTVHelper extends TabletHelper {

    /**
     * Skips TabletHelper.onAttach and its super call, so only the landscape controller is set up.
     */
    @Override
    public void onAttach(@Nullable VideoPlayer videoPlayer) {
        mVideoController = new LandscapeVideoController();
    }

    @Override
    public void updateUIDuringOnloader(boolean showLoading) {
        // There is no UI to update
    }

    @Nullable
    @Override
    public VideoControls.OnGeneralControlsListener getVideoControlsListener() {
        return null; // We don't want to use anything besides DPAD controls.
    }

    /**
     * Does not call super.onResume, so playback is not re-enabled here.
     */
    @Override
    public void onResume() {
        // There are no related videos or channels to cause a video to play instantly upon
        // entering the activity. So lets also prevent videos from playing automatically.
        QueueMaster.getInstance().allowPlayback(false);
    }
}
