package com.callerix.now.ads.preroll;

import com.callerix.now.ads.VideoAdSession;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.common.CommBus;
import com.callerix.now.events.ads.AdBumperEvent;
import com.callerix.now.events.navigation.PreRollAdNavigationEvent;
import com.callerix.now.events.navigation.RestoreAfterAdEvent;
import com.callerix.now.util.Logger;

/**
 * PreRollAdEventCallback is the callback when preroll video playback occurs. It handles
 * responding to the change in events.
 */
public class PreRollAdEventCallback extends VideoAdSession.AdEventCallback {

    private static final String TAG = "PreRollAdEventCallback";

    /**
     * Set only by onLoaded. If the ad completes or fails before it loaded, no restore is posted.
     */
    private boolean mLoaded;
    private String mChannel;

    /**
     * Creates an event listener and keeps track of the associated channel that originally caused it
     * to be spawned. This is used so we can restore that channel.
     * @param channel the original channel that caused an Ad to occur.
     */
    public PreRollAdEventCallback(String channel) {
        mChannel = channel;
    }

    @Override
    public void onComplete() {
        restoreAfterAd();
    }

    @Override
    public void onError() {
        Logger.d(TAG, "An error has occurred in playback.");
        restoreAfterAd();
    }

    private void restoreAfterAd() {
        Logger.d(TAG, "Attempting to restore Ad. Loaded Status is: %b", mLoaded);

        if(mLoaded) {
            // The analytics restore page is set before the restore event is posted.
            AnalyticEventWatcher.getInstance().setVideoRestorePageFromChannel(mChannel);
            CommBus.getInstance().post(new RestoreAfterAdEvent());
        }
    }

    @Override
    public void onLoaded() {
        mLoaded = true;
        // The navigation event carries the originating channel inside the bumper event.
        CommBus.getInstance().post(new AdBumperEvent(new PreRollAdNavigationEvent(mChannel)));
    }
}
