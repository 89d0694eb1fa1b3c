package com.callerix.now.analytics.omniture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adobe.mobile.Analytics;

/**
 * A Broadcast Receiver listening to GooglePlay INSTALL_REFERRER
 * broadcast Intents.
 * <p/>
 * GooglePlay Broadcasts the referrer Intent after a non-organic App Download.
 * Adobe Analytics then uses this intent to provide us vital tracking data.
 * <p/>
 * In order for this class to work, it must be registered in the application AndroidManifest as
 * a Receiver as well as a Receiver Intent-Filter matching the Intent INSTALL_REFERRER
 */
public class GPBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context c, Intent i) {
        // The Intent goes to the Adobe SDK without an action check, so any Intent delivered here
        // is passed on. Only the manifest intent-filter limits what arrives.
        Analytics.processReferrer(c, i);
    }
}
