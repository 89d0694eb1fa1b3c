// Stand-in for the Cast Companion Library 1.x VideoIntentReceiver (the library is not served):
// the cast notification's play/pause and stop actions reach VideoCastManager here.
package com.google.sample.castcompanionlibrary.remotecontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

public class VideoIntentReceiver extends BroadcastReceiver {
    public static final String ACTION_TOGGLE_PLAYBACK = "com.google.sample.castcompanionlibrary.action.toggleplayback";
    public static final String ACTION_STOP = "com.google.sample.castcompanionlibrary.action.stop";
    private static final String TAG = "VideoIntentReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        VideoCastManager manager = VideoCastManager.getInstance();
        if (manager == null) {
            return;
        }
        try {
            // Only these two actions are handled, so a media button broadcast does nothing here;
            // the library's receiver also toggles playback on a play/pause key.
            if (ACTION_TOGGLE_PLAYBACK.equals(intent.getAction())) {
                manager.togglePlayback();
            } else if (ACTION_STOP.equals(intent.getAction())) {
                manager.disconnect();
            }
        } catch (Exception e) {
            Log.w(TAG, "Cast action failed: " + intent.getAction(), e);
        }
    }
}
