package com.callerix.now.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.callerix.now.activities.MainActivity;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.events.navigation.ScreenProperties;
import com.callerix.now.rules.entitlement.GcmEntitlementRules;
import com.callerix.now.util.Logger;

/**
 * Receives the tap on a push notification: logs it and opens {@link MainActivity} on the screen
 * the notification names, flagged as coming from a push so its entitlement rules apply.
 */
public class ClientNotificationBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = ClientNotificationBroadcastReceiver.class.getSimpleName();
    private static final String CAMPAIGN_EXTRAS_KEY = "campaign";
    private static final String TIMESTAMP_EXTRAS_KEY = "timestamp";

    /**
     * Builds the notification's content intent for this receiver.
     *
     * @param props The screen to open, or null for locations without a screen.
     */
    public static Intent constructIntent(String campaign, String timestamp, ScreenProperties props,
                                         String location, String detail) {
        Intent intent = new Intent(NflNowApplication.instance(), ClientNotificationBroadcastReceiver.class);
        intent.putExtra(CAMPAIGN_EXTRAS_KEY, campaign);
        intent.putExtra(TIMESTAMP_EXTRAS_KEY, timestamp);
        if (props != null) {
            intent.putExtra(MainActivity.NAVIGATION_PROPERTIES, props);
        }
        intent.putExtra(GcmEntitlementRules.LOCATION_EXTRAS_KEY, location);
        intent.putExtra(GcmEntitlementRules.DETAIL_EXTRAS_KEY, detail);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d(TAG, "Notification clicked, location %s",
                intent.getStringExtra(GcmEntitlementRules.LOCATION_EXTRAS_KEY));
        AnalyticEventWatcher.getInstance().logNotificationClicked(intent.getStringExtra(CAMPAIGN_EXTRAS_KEY),
                intent.getStringExtra(TIMESTAMP_EXTRAS_KEY));

        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.putExtras(intent);
        mainIntent.putExtra(GcmEntitlementRules.GCM_FLAG_EXTRAS_KEY, true);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(mainIntent);
    }
}
