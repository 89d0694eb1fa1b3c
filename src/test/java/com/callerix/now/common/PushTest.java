/*
 * Checks push handling: the device's registration with the alerts service and notifications that
 * open the app on a deep-linked screen. push() cancels existing notifications, delivers a
 * GCM-style broadcast with the deep-link extras and returns the one notification it yields; tap()
 * fires that notification's content intent. The history case shows an anonymous user gets the
 * sign-in dialog over the home screen instead.
 */
package com.callerix.now.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.callerix.now.R;
import com.callerix.now.activities.MainActivity;
import com.callerix.now.api.nflnow.model.channel.ChannelPayload;
import com.callerix.now.fragments.channel.ChannelBrowserFragment;
import com.callerix.now.fragments.channel.ChannelContentFragment;
import com.callerix.now.fragments.live.LiveFragment;
import com.callerix.now.fragments.login.LoginDialogFragment;
import com.callerix.now.host.AppTest;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


/**
 * Push notifications: registration with the alerts service, and a message whose notification
 * opens the app on its screen behind the drawer's gates.
 */
public class PushTest extends AppTest {

    /** Delivers a GCM message as Play services would and returns the notification it posts. */
    private Notification push(String location, String detail) {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears earlier notifications so that index 0 below is the one this message posts.
        manager.cancelAll();
        // The RECEIVE action with the app's package as category is how a GCM message is delivered
        // to the app's receiver.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("msg", "Kick-off!").putExtra("deepLinkLocation", location)
                .putExtra("deepLinkDetail", detail).putExtra("internalCampaign", "kickoff")
                .putExtra("campaignDate", "2026-12-17"));
        mHost.waitFor("the notification", TIMEOUT_MS, () -> !shadowOf(manager).getAllNotifications().isEmpty());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    /** Taps the notification. */
    private void tap(Notification notification) throws Exception {
        // Sending the content PendingIntent does what a tap on the notification does; idling lets
        // the started screen come up.
        notification.contentIntent.send();
        mHost.idle();
    }

    @Test
    public void registeredDeviceOpensLiveFromPush() throws Exception {
        startApp();
        // Registration reaches the server after start-up, so the test polls until the first record
        // is stored.
        mHost.waitFor("the registration", TIMEOUT_MS, () -> mHost.server().stored("registrations").size() > 0);
        JsonObject registration = mHost.server().stored("registrations").get(0).getAsJsonObject();
        // The token sent must be the one the app holds, and a phone registers as ANDROID_PHONE.
        assertEquals(NflNowApplication.instance().getPushRegId(), registration.get("pushNotificationToken").getAsString());
        assertEquals("ANDROID_PHONE", registration.get("deviceType").getAsString());

        tap(push("live", null));
        mHost.waitFor("the live screen", TIMEOUT_MS, () -> mainFragment() instanceof LiveFragment);
    }

    @Test
    public void channelPushOpensThatChannel() throws Exception {
        MainActivity main = startApp();
        // The deep link names a channel by id, so the test first waits until the channel grid has
        // loaded more than one tile.
        mHost.waitFor("the channel tiles", TIMEOUT_MS, () -> {
            GridView grid = (GridView) main.findViewById(R.id.channels_grid);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 1;
        });
        tap(push("channel", "TEAM_TALK"));
        mHost.waitFor("the channel", TIMEOUT_MS, () -> mainFragment() instanceof ChannelContentFragment);
        // The opened fragment gets the channel through its channel_payload argument; the id
        // TEAM_TALK must resolve to the channel titled Team Talk.
        ChannelPayload channel = (ChannelPayload) mainFragment().getArguments().getSerializable("channel_payload");
        assertEquals("Team Talk", channel.getTitle());
    }

    @Test
    public void historyPushAsksAnonymousUserToSignIn() throws Exception {
        startApp();
        tap(push("history", null));
        mHost.waitFor("the sign-in dialog", TIMEOUT_MS, () -> ((FragmentActivity) mHost.top()).getSupportFragmentManager()
                .findFragmentByTag(LoginDialogFragment.class.getSimpleName()) != null);
        // The history screen is not opened: the home screen stays behind the sign-in dialog.
        assertTrue(mainFragment() instanceof ChannelBrowserFragment);
    }
}
