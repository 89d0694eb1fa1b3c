package com.callerix.now.presentation.live;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.callerix.now.data.playlists.controller.QueueMaster;
import com.callerix.now.presentation.factory.variants.UIHelper;
import com.callerix.now.widgets.VideoPlayer;

/*
 * Note we are not calling super on anything, nor adding listeners for cast changes.
 */
public class PhoneHelper implements UIHelper {
    public PhoneHelper() {
    } // End of constructor


    @Override
    public void onCreateView(@NonNull View rootView) {
        // Nothing
    } // End of onCreateView(View)


    /**
     * Blocks queue playback on every resume. No method in this class allows it again, so it stays
     * blocked after pause until other code re-enables it.
     */
    @Override
    public void onResume() {
        // Can't playback queue while we are here
        QueueMaster.getInstance().allowPlayback(false);
    } // End of onResume()


    @Override
    public void onPause() {
        // Nothing
    } // End of onPause()


    @Override
    public void onDestroy() {
        // Nothing
    } // End of onDestroy()


    @Override
    public void onAttach(@Nullable VideoPlayer videoPlayer) {
        // Nothing
    } // End of onAttach(VideoPlayer)

} // End of class
