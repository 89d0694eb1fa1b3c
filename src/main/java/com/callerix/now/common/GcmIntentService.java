/*
 * Turns a push message's extras into a posted notification. Tapping it fires a broadcast intent
 * built by ClientNotificationBroadcastReceiver, which carries the campaign, timestamp, location
 * and detail, plus the screen properties of a navigation event for most locations. Messages
 * without a msg key, or with a usable url, post nothing. The location string picks the navigation
 * event; for a channel location the detail is looked up as a channel id in CommBus's sticky
 * channel list. If no list is there yet, the request is kept in fields and the service registers
 * on CommBus and starts polling; it posts on the next channel list update, then stops polling and
 * unregisters.
 */
package com.callerix.now.common;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.callerix.now.R;
import com.callerix.now.api.nflnow.model.channel.ChannelPayload;
import com.callerix.now.events.navigation.ChannelBrowserNavigationEvent;
import com.callerix.now.events.navigation.ChannelContentNavigationEvent;
import com.callerix.now.events.navigation.FeedbackNavigationEvent;
import com.callerix.now.events.navigation.GameDayNavigationEvent;
import com.callerix.now.events.navigation.HistoryNavigationEvent;
import com.callerix.now.events.navigation.LiveNavigationEvent;
import com.callerix.now.events.navigation.NavigationEvent;
import com.callerix.now.events.navigation.ScreenProperties;
import com.callerix.now.events.navigation.SettingsNavigationEvent;
import com.callerix.now.events.playlist.ChannelListUpdateEvent;
import com.callerix.now.rules.entitlement.GcmEntitlementRules;
import com.callerix.now.services.NFLPollingService;
import com.callerix.now.util.Logger;

import java.util.Locale;

/**
 * This class handles push notifications sent from GCM.  It process the incoming notification,
 * takes the required action, and sends out an intent.
 *
 */
public class GcmIntentService extends IntentService {
    private static final String TAG = "GCM:" + GcmIntentService.class.getSimpleName();
    private static void logd(String s, Object... args) { Logger.d(TAG, s, args); }

    /**
     * Every notification is posted with this same ID, so a new push replaces one still showing
     * instead of adding another.
     */
    public static final int NOTIFICATION_ID = 1;
    private static final String MESSAGE_KEY = "msg";
    private static final String URL_KEY = "url";
    public static final String GCM_TAG = "GCM:";

    private static final String DEEP_LINK_LOCATION_KEY = "deepLinkLocation";
    private static final String DEEP_LINK_DETAIL_KEY = "deepLinkDetail";
    private static final String INTERNAL_CAMPAIGN_KEY = "internalCampaign";
    private static final String CAMPAIGN_DATE_KEY = "campaignDate";
    /**
     * A value equal to this literal text is treated by isValid like a missing one.
     */
    private static final String NULL = "null";

    private NotificationManager mNotificationManager;
    /**
     * This flag and the fields below hold one pending channel deep link between determineChannel
     * and onEventMainThread; a second pending request overwrites the first.
     */
    private boolean mCheckForChannel = false;
    private String mMsg;
    private String mCampaign;
    private String mTimestamp;
    private String mLocation;
    private String mDetail;
    private String mChannelId;

    /**
     * IntentService uses the name given here for its worker thread.
     */
    public GcmIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, one intent at a time; keys missing from the
        // extras reach sendNotification as null.
        Bundle extras = intent.getExtras();
        logd("Data string " + intent.getDataString());
        if (extras != null && extras.containsKey(MESSAGE_KEY)) {
            logd("Extras %s ", extras.toString());
            sendNotification(extras.getString(MESSAGE_KEY),
                             extras.getString(URL_KEY),
                             extras.getString(DEEP_LINK_LOCATION_KEY),
                             extras.getString(DEEP_LINK_DETAIL_KEY),
                             extras.getString(INTERNAL_CAMPAIGN_KEY),
                             extras.getString(CAMPAIGN_DATE_KEY));
        }
        else {
            logd("Intent extras are null or msg key not found");
        }
    }

    /*
       A deep link intent is only built when the message carries no url.
     */
    private void sendNotification(String msg, String url, String deepLinkLocation,
                                  String deepLinkDetail, String campaign, String timestamp) {

        // Kept in a field because sendIntent reads it, including when onEventMainThread calls it
        // later, which relies on this method having run first.
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
        String message = msg;
        Intent intent = null;

        // A missing, empty or "null" location becomes DEFAULT, so a deep link attempt always has a
        // location to parse.
        if (!isValid(deepLinkLocation)) {
            deepLinkLocation = GcmEntitlementRules.Location.DEFAULT.toString();
        }

        // Only a message without a usable url gets an intent; with a url the intent stays null and
        // no notification is posted.
        if (!isValid(url)) {
            Logger.d(TAG, "Construct intent for deep linking");
            intent = constructDeepLinkIntent(message, deepLinkLocation, deepLinkDetail, campaign,
                    timestamp);
        }

        // A null intent also results from an unmatched location, an absent or unmatched channel
        // detail, or a channel lookup that is still waiting.
        if (intent != null) {
            sendIntent(intent, msg);
        }
    }

    private boolean isValid(String value) {
        // Examples: null, "" and "null" give false; "live" gives true.
        return !TextUtils.isEmpty(value) && !value.equals(NULL);
    }

    private void sendIntent(Intent intent, String msg) {
        // FLAG_ONE_SHOT lets this pending intent be sent only once, so a tap delivers the
        // broadcast a single time.
        PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0, intent,
                                                                 PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.nfl_shield_small)
                .setContentTitle(getString(R.string.push_notification_title))
                .setStyle(new NotificationCompat.BigTextStyle()
                .bigText(msg))
                .setAutoCancel(true)
                .setContentText(msg);

        mBuilder.setContentIntent(contentIntent);
        Logger.d(TAG, "Posting notification for msg %s", msg);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    private Intent constructDeepLinkIntent(String msg, String location,
                                           String detail, String campaign, String timestamp) {
        Logger.d(TAG, "Navigate to deep link from notification location %s detail %s", location,
                detail);
        Intent intent = null;
        // Locale.ROOT keeps upper-casing independent of the device language, so "live" always
        // becomes "LIVE" and matches the enum name.
        String upperLocation = location.toUpperCase(Locale.ROOT);
        try {
            // valueOf throws for a name that matches no constant; the catch below logs it and the
            // method returns null.
            GcmEntitlementRules.Location locationEnum = GcmEntitlementRules.Location.valueOf(upperLocation);
            switch (locationEnum) {
                case CHANNEL:
                    // May return null; when the channel list is not available yet, the pending
                    // state it sets lets onEventMainThread post later.
                    intent = determineChannel(msg, campaign, timestamp, upperLocation, detail);
                    break;

                // MYCHANNEL and DEFAULT both open the channel browser event's screen.
                case MYCHANNEL: // Fall through, same as the default location
                case DEFAULT:
                    intent = constructMainActivityIntentWithNavEvent(new ChannelBrowserNavigationEvent(),
                            campaign, timestamp, upperLocation, detail);
                    break;

                case LIVE:
                    intent = constructMainActivityIntentWithNavEvent(new LiveNavigationEvent(),
                            campaign, timestamp, upperLocation, detail);
                    break;

                case SETTINGS:
                    intent = constructMainActivityIntentWithNavEvent(new SettingsNavigationEvent(),
                            campaign, timestamp, upperLocation, detail);
                    break;

                case HISTORY:
                    intent = constructMainActivityIntentWithNavEvent(new HistoryNavigationEvent(),
                            campaign, timestamp, upperLocation, detail);
                    break;

                case HIGHLIGHTS:
                    intent = constructMainActivityIntentWithNavEvent(new GameDayNavigationEvent(),
                            campaign, timestamp, upperLocation, detail);
                    break;

                case FEEDBACK:
                    intent = constructMainActivityIntentWithNavEvent(new FeedbackNavigationEvent(),
                            campaign, timestamp, upperLocation, detail);
                    break;

                // These locations pass null screen properties, only the campaign, timestamp,
                // location and detail.
                case RATINGS:
                case REGISTRATION:
                case UPGRADE_TO_PREMIUM:
                    intent = ClientNotificationBroadcastReceiver.constructIntent(campaign,
                            timestamp, null, upperLocation, detail);
                    break;

                // Reached only by a constant of the enum not listed above; the intent stays null.
                default:
                    Logger.w(TAG, "Unexpected location '%s', sent via push notification!!",
                            upperLocation);
                    break;
            }
        } catch(Exception e) {
            Logger.d(TAG, "Server sent invalid Location '%s'", upperLocation);
        }

        return intent;
    }

    private Intent determineChannel(String msg, String campaign, String timestamp,
                                    String location, String detail) {
        Intent intent = null;
        // A channel link without a detail yields no intent.
        if (null != detail) {
            try {
                // getChannel returns null when no channel list has been posted yet, and throws
                // when a list exists but holds no channel with this id; only the first case waits
                // for data.
                ChannelPayload channel = getChannel(detail);
                if (channel != null) {
                    intent = constructMainActivityIntentWithNavEvent(new ChannelContentNavigationEvent(channel),
                            campaign, timestamp, location, detail);
                } else {
                    /**
                     * Channel information isn't available yet. Remember the request and wait
                     * for a channel list update from the CommBus; when it arrives, the deep
                     * link intent is sent from there.
                     */
                    logd("Channel information not available, waiting for data");
                    mCheckForChannel = true;
                    mMsg = msg;
                    mChannelId = detail;
                    mCampaign = campaign;
                    mTimestamp = timestamp;
                    mLocation = location;
                    mDetail = detail;
                    // Checked first so that a second waiting push does not register the service
                    // twice.
                    if (!CommBus.getInstance().isRegistered(this)) {
                        CommBus.getInstance().register(this);
                    }

                    // Polling is started so that a channel list update gets posted;
                    // onEventMainThread stops it again.
                    startService(NFLPollingService.getStartPollingIntent());
                }
            }
            catch(UnableToFindChannelException utfce) {
                // An unmatched id is only logged, and the push produces no notification.
                Logger.e(TAG, utfce.getMessage());
            }
        }
        return intent;
    }

    private Intent constructMainActivityIntentWithNavEvent(NavigationEvent event,
                                                           String campaign,
                                                           String timestamp,
                                                           String location,
                                                           String detail) {
        // The event's screen properties go into the broadcast intent alongside the push data.
        ScreenProperties props = event.getScreenProperties(this);
        logd("props class %s", props.fragmentClass.getName());
        return ClientNotificationBroadcastReceiver.constructIntent(campaign, timestamp, props,
                                                                   location, detail);
    }

    /*
     * STATIC methods
     */

    private static class UnableToFindChannelException extends Exception {
        public UnableToFindChannelException(String channelId) {
            super("Unable to find channel with id " + channelId);
        }
    }

    /**
     * Reads the channel list from the last sticky ChannelListUpdateEvent on CommBus, without
     * waiting for a new one.
     */
    private static ChannelPayload getChannel(String channelKey)
                                    throws UnableToFindChannelException {
        ChannelListUpdateEvent channelUpdateEvent = CommBus.getInstance()
                .getStickyEvent(ChannelListUpdateEvent.class);
        ChannelPayload channelPayload = null;
        if (channelUpdateEvent == null) {
            // Leave channelPayload at null
        } else {
            channelPayload = getChannel(channelKey, channelUpdateEvent);
        }
        return channelPayload;
    }

    private static ChannelPayload getChannel(String channelKey, ChannelListUpdateEvent event)
            throws UnableToFindChannelException {
        // Returns the first channel whose id string equals the key exactly; for example, key "12"
        // does not match id "012".
        ChannelPayload[] channels = event.getChannels().getChannelList();

        for (ChannelPayload payload : channels) {
            if (payload.getChannelIdString().equals(channelKey)) {
                logd("found Channel with deep link detail matching %s",
                        payload.getChannelIdString());
                return payload;
            }
        }
        logd("unable to find channel payload using deep link detail '%s'", channelKey);
        throw new UnableToFindChannelException(channelKey);
    }

    /**
     * Called through CommBus for each ChannelListUpdateEvent while the service is registered; does
     * nothing unless a channel deep link is pending.
     */
    public void onEventMainThread(@NonNull ChannelListUpdateEvent event) {
        if (mCheckForChannel) {
            logd("onEventMainThread - using channel id %s", mChannelId);
            try {
                ChannelPayload channel = getChannel(mChannelId, event);
                // Cleared only on a match; either way the service stops polling and unregisters
                // below, so it reacts to one update per waiting push.
                mCheckForChannel = false;
                Intent intent = constructMainActivityIntentWithNavEvent(
                        new ChannelContentNavigationEvent(channel),
                        mCampaign, mTimestamp, mLocation, mDetail);
                // Posts with the message kept from the original push, using the manager stored
                // earlier by sendNotification.
                sendIntent(intent, mMsg);
            }
            catch (UnableToFindChannelException utfce) {
                Logger.e(TAG, utfce.getMessage());
            }

            startService(NFLPollingService.getStopPollingIntent());
            // only wait for a single channel list update
            if (CommBus.getInstance().isRegistered(this)) {
                CommBus.getInstance().unregister(this);
            }
        }
    }

}
