package com.callerix.now.services;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.callerix.now.R;
import com.callerix.now.activities.MainActivity;
import com.callerix.now.api.nflnow.model.channel.ChannelPayload;
import com.callerix.now.common.CommBus;
import com.callerix.now.host.AppTest;
import com.callerix.now.services.governor.BatteryGovernor;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Background refresh: the pollers BatteryGovernor runs while the main screen is up bring the
 * server's changes to the app.
 */
public class BackgroundRefreshTest extends AppTest {

    private static final String NEW_CHANNEL = "{ \"id\": 4, \"channelId\": \"RED_ZONE\", \"title\": \"Red Zone\","
            + " \"entitlement\": \"REGISTERED\", \"contentType\": \"videos\","
            + " \"channelIcon\": \"{{server}}/images/icon.png\", \"newThisWeek\": 0, \"newToday\": 0,"
            + " \"totalVideos\": 1, \"promo\": { \"imageUrl\": \"{{server}}/images/thumb.png\", \"linkAction\":"
            + " { \"type\": \"none\", \"url\": \"\", \"actionScreen\": \"\", \"detail\": \"\" } },"
            + " \"videos\": [\"1001\"] },";

    @Override
    protected void prepareData() throws IOException {
        // The channel list is polled every second instead of every five minutes.
        edit("config/bootstrap.json", "\"pollFrequencyInSeconds\": 300", "\"pollFrequencyInSeconds\": 1");
    }

    @Test
    public void channelAddedToDataShowsAfterNextPoll() throws IOException {
        MainActivity main = startApp();
        mHost.waitFor("the channels", TIMEOUT_MS, () -> tiles(main).contains("Film Room"));
        edit("feeds/channels.json", "\"channelList\": [", "\"channelList\": [" + NEW_CHANNEL);
        mHost.waitFor("the new channel", TIMEOUT_MS, () -> tiles(main).contains("Red Zone"));
    }

    @Test
    public void changedEntitlementReachesAppOnEntitlementPoll() throws Exception {
        startApp();
        signIn("alice@example.com", "owls-fan-1");
        mHost.waitFor("the signed-in entitlement", TIMEOUT_MS,
                () -> "REGISTERED".equals(CommBus.getLastEntitlementUpdate().getStatus()));
        subscribe();
        // The entitlement poller ticks every 15 minutes on the governor's clock: its next tick.
        mHost.waitFor("the entitlement poller", TIMEOUT_MS,
                () -> poller(NFLPollingService.class, "Entitlement Status") != null);
        poller(NFLPollingService.class, "Entitlement Status").send();
        mHost.waitFor("the new entitlement", TIMEOUT_MS,
                () -> "SUBSCRIBED".equals(CommBus.getLastEntitlementUpdate().getStatus()));
    }

    @Test
    public void pausingMainStopsPolling() throws Exception {
        MainActivity main = startApp();
        mHost.waitFor("the channels", TIMEOUT_MS, () -> tiles(main).contains("Film Room"));
        ActivityController<?> controller = mHost.topController();
        controller.pause().stop();
        // While the user is away no poller runs, over three channel-list intervals.
        long end = System.nanoTime() + 3000000000L;
        mHost.waitFor("three poll intervals", TIMEOUT_MS, () -> System.nanoTime() > end);
        assertTrue(pollers().isEmpty());

        // Back on the main screen the polling starts again, the config's too.
        edit("feeds/channels.json", "\"channelList\": [", "\"channelList\": [" + NEW_CHANNEL);
        controller.restart().resume().postResume();
        mHost.waitFor("the new channel", TIMEOUT_MS, () -> tiles(main).contains("Red Zone"));
        mHost.waitFor("the config poller", TIMEOUT_MS, () -> poller(ConfigService.class, null) != null);
    }

    /** The titles of the channel tiles on the home screen. */
    private static List<String> tiles(MainActivity main) {
        List<String> titles = new ArrayList<>();
        Adapter grid = ((AdapterView<?>) main.findViewById(R.id.channels_grid)).getAdapter();
        for (int i = 0; grid != null && i < grid.getCount(); i++) {
            if (grid.getItem(i) instanceof ChannelPayload) {
                titles.add(((ChannelPayload) grid.getItem(i)).getTitle());
            }
        }
        return titles;
    }

    /** The polling intents BatteryGovernor sends now. */
    @SuppressWarnings("unchecked")
    private static Map<PendingIntent, ?> pollers() {
        try {
            Field pollers = BatteryGovernor.class.getDeclaredField("mPollers");
            pollers.setAccessible(true);
            return (Map<PendingIntent, ?>) pollers.get(BatteryGovernor.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the governor sends on each tick of the service's poller (of the type, if given), or null. */
    private static PendingIntent poller(Class<?> service, String type) {
        for (PendingIntent poller : pollers().keySet()) {
            Intent intent = shadowOf(poller).getSavedIntent();
            if (intent.getComponent().getClassName().equals(service.getName())
                    && (type == null || type.equals(intent.getStringExtra(NFLPollingService.ARG_TYPE)))) {
                return poller;
            }
        }
        return null;
    }
}
