// Stand-in for the Cast Companion Library 1.x OnVideoCastControllerListener (the library is not
// served): what the user does on a full-screen cast controller.
package com.google.sample.castcompanionlibrary.cast.player;

import android.view.View;
import android.widget.SeekBar;

import com.google.android.gms.cast.MediaTrack;
import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import java.util.List;

public interface OnVideoCastControllerListener {
    void onStopTrackingTouch(SeekBar seekBar);
    void onStartTrackingTouch(SeekBar seekBar);
    void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);
    void onPlayPauseClicked(View v)
            throws CastException, TransientNetworkDisconnectionException, NoConnectionException;
    void onConfigurationChanged();
    void onTracksSelected(List<MediaTrack> tracks);
}
