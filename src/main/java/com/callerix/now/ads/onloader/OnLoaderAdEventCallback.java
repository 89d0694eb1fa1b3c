/*
 * Turns the end of an ad session, whether it completes or fails, into a RestoreAfterAdEvent on the
 * CommBus, but only after onLoaded has marked the ad as loaded.
 */
package com.callerix.now.ads.onloader;

import com.callerix.now.ads.VideoAdSession;
import com.callerix.now.common.CommBus;
import com.callerix.now.events.navigation.RestoreAfterAdEvent;

/**
 *
 * Define callbacks that will be fired for VideoAd sessions.
 *
 */
public class OnLoaderAdEventCallback extends VideoAdSession.AdEventCallback {
    /**
     * This starts false, so a completion or error that arrives before onLoaded posts nothing.
     */
    private boolean mLoaded;
    @Override
    public void onComplete() {
        restoreAfterAd();

    }

    @Override
    public void onError() {
        restoreAfterAd();
    }

    @Override
    public void onLoaded() {
        mLoaded = true;
    }

    private void restoreAfterAd() {
        // Only restore if previously loaded.
        if (mLoaded) {
            CommBus.getInstance().post(new RestoreAfterAdEvent());
        }
    }
};
