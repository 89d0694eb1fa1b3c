package com.callerix.now.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.callerix.now.util.Logger;

/**
 * The class receives push notification from GCM.  It starts an intent service to process the
 * notification.
 *
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "GCM:" + GcmBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d(TAG, "receive GCM intent");
        // Hand the notification extras over to GcmIntentService.
        Intent serviceIntent = new Intent(context, GcmIntentService.class);
        // Extras are forwarded as they are; GcmIntentService ignores any intent without a "msg"
        // extra.
        Bundle extras = intent.getExtras();
        serviceIntent.putExtras(extras);
        context.startService(serviceIntent);
        // Marks the broadcast as handled for any later receivers.
        setResultCode(Activity.RESULT_OK);
    }
}
