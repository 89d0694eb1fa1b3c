/*
 * Wraps an IMA AdEvent and exposes only its type, which getAdStatus reads from the stored event on
 * each call.
 */
package com.callerix.now.events.ads;

import android.support.annotation.NonNull;

import com.google.ads.interactivemedia.v3.api.AdEvent;

public class AdStatusUpdateEvent {

    private AdEvent mAdEvent;

    public AdStatusUpdateEvent(@NonNull AdEvent adEvent) {
        mAdEvent = adEvent;
    }

    public AdEvent.AdEventType getAdStatus() {
        return mAdEvent.getType();
    }
}
