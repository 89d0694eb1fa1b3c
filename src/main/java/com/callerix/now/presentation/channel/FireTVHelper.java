package com.callerix.now.presentation.channel;

import android.support.annotation.Nullable;

import com.callerix.now.data.playlists.controller.QueueMaster;
import com.callerix.now.widgets.VideoControls;

/**
 * Tablet helper variant for FireTV that keeps playback disabled on resume
 * and provides no video controls listener.
 */
public class FireTVHelper extends TabletHelper {


    @Override
    public void updateUIDuringOnloader(boolean onloaderState) {
    }

    @Override
    public void onResume() {
        QueueMaster.getInstance().allowPlayback(false);
    }

    @Nullable
    @Override
    public VideoControls.OnGeneralControlsListener getVideoControlsListener() {
        // No controls listener is supplied on FireTV.
        return null;
    }
}
