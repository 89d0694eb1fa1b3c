/*
 * Drives the app through its Live screen. prepareData rewrites the sample feeds so both events are
 * live and the count matches. Each test then starts the app, opens Live through openLive and taps
 * a stream view. The first test checks the drawer badge, the schedule rows read through rowText,
 * and the free stream reaching full screen after its pre-roll, with mHost moving the clock on. The
 * second checks that the premium stream first brings the sign-in dialog and, once the user is
 * registered, the upsell, without playing.
 */
package com.callerix.now.fragments.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.now.R;
import com.callerix.now.activities.MainActivity;
import com.callerix.now.common.CommBus;
import com.callerix.now.data.playlists.controller.QueueMaster;
import com.callerix.now.events.EntitlementsEvent;
import com.callerix.now.fragments.login.LoginDialogFragment;
import com.callerix.now.fragments.premium.UpsellDialogFragment;
import com.callerix.now.fragments.video.screens.FullScreenVideoFragment;
import com.callerix.now.host.AppTest;
import com.callerix.now.models.Video;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;

/**
 * Live events: the drawer's Live lists the data's events, and a tap on a live stream plays it or
 * asks for what its entitlement needs; the drawer's badge shows the live count.
 */
public class LiveFragmentTest extends AppTest {

    /** Both sample events live: 3001 free (REGISTERED), 3002 premium (SUBSCRIBED); the count in step. */
    @Override
    protected void prepareData() throws IOException {
        // The edit is a literal text replacement, so the feed must hold exactly this spacing for
        // the events to turn live.
        edit("feeds/liveEvents.json", "\"live\": false", "\"live\": true");
        // The live count becomes 2, matching the two live events; the first test reads it back as
        // the badge's "2".
        edit("feeds/liveCount.json", "1", "2");
        // The app-open ad was seen this hour, so the first play meets only the pre-roll.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.callerix.now.preference.onloaderad",
                Context.MODE_PRIVATE).edit().putLong("last_seen", System.currentTimeMillis()).commit();
    }

    @Test
    public void liveListsEventsAndPlaysAFreeOneForASignedInUser() {
        MainActivity main = startApp();
        signIn("alice@example.com", "owls-fan-1");
        TextView badge = (TextView) main.findViewById(R.id.alert_badge);
        // The count comes in after start, so the badge is waited on until visible before its text
        // is read.
        mHost.waitFor("the live count", TIMEOUT_MS, () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());

        LinearLayout streams = openLive();
        // The schedule is looked up on the fragment openLive waited for, so mainFragment() is the
        // LiveFragment here.
        ListView schedule = (ListView) mainFragment().getView().findViewById(R.id.live_schedule_list);
        // rowText builds rows from the adapter, so any row can be checked. Row 0 is the free
        // event, and its time column reads LIVE.
        assertEquals("News and scores as they happen.", rowText(schedule, 0, R.id.list_item_live_schedule_name));
        assertEquals("LIVE", rowText(schedule, 0, R.id.list_item_live_schedule_time));
        assertEquals("League Media", rowText(schedule, 0, R.id.list_item_live_schedule_source));
        assertEquals("The coaches after the late game.", rowText(schedule, 1, R.id.list_item_live_schedule_name));
        // One view per live stream: two, since both sample events were made live.
        assertEquals(2, streams.getChildCount());

        // The free stream plays full screen after its pre-roll.
        streams.getChildAt(0).performClick();
        // The tap first brings the pre-roll ad; QueueMaster's flag shows when it is up, before the
        // clock is moved.
        mHost.waitFor("the pre-roll", TIMEOUT_MS, () -> QueueMaster.getInstance().isPrerollAdUp());
        // The clock moves 31 s in one step, and the next wait then expects the stream itself, so
        // the pre-roll has to end within that time.
        mHost.advance(Duration.ofSeconds(31));
        // getCurrentVideo can be null while nothing plays, so null is checked before the id is
        // compared with 3001, the free event.
        mHost.waitFor("the live stream", TIMEOUT_MS, () -> {
            Video playing = main.getVideoPlayer().getCurrentVideo();
            return playing != null && "3001".equals(playing.getVideoIdentifier());
        });
        // Once the stream plays, the main fragment is the full screen player.
        assertTrue(mainFragment() instanceof FullScreenVideoFragment);
    }

    /**
     * Runs as an anonymous user and then as a registered one in one app session, tapping the same
     * stream view both times.
     */
    @Test
    public void premiumEventAsksAnonymousToSignInAndRegisteredToBuy() {
        MainActivity main = startApp();
        LinearLayout streams = openLive();
        FragmentManager fm = main.getSupportFragmentManager();
        streams.getChildAt(1).performClick();
        // Dialogs are found by their class's simple name, the tag the fragment manager holds them
        // under.
        mHost.waitFor("the sign-in", TIMEOUT_MS,
                () -> fm.findFragmentByTag(LoginDialogFragment.class.getSimpleName()) != null);
        // An anonymous user gets only the sign-in, not the upsell.
        assertNull(fm.findFragmentByTag(UpsellDialogFragment.class.getSimpleName()));
        ((LoginDialogFragment) fm.findFragmentByTag(LoginDialogFragment.class.getSimpleName())).dismiss();
        // idle lets the pending dismissal run before signing in.
        mHost.idle();

        signIn("alice@example.com", "owls-fan-1");
        // The second tap waits until the REGISTERED entitlement has reached CommBus, so it is made
        // as a registered user.
        mHost.waitFor("the registered state", TIMEOUT_MS,
                () -> CommBus.getLastEntitlementUpdate().getState() == EntitlementsEvent.State.REGISTERED);
        streams.getChildAt(1).performClick();
        mHost.waitFor("the upsell", TIMEOUT_MS,
                () -> fm.findFragmentByTag(UpsellDialogFragment.class.getSimpleName()) != null);
        Video playing = main.getVideoPlayer().getCurrentVideo();
        // A registered user without a subscription must not have the premium event 3002 playing.
        // Nothing playing (null) also passes.
        assertFalse(playing != null && "3002".equals(playing.getVideoIdentifier()));
    }

    /** Opens Live from the drawer and waits for its live streams. */
    private LinearLayout openLive() {
        tapDrawerItem(R.id.live);
        mHost.waitFor("the live screen", TIMEOUT_MS, () -> mainFragment() instanceof LiveFragment);
        LinearLayout streams = (LinearLayout) mainFragment().getView().findViewById(R.id.live_streaming_horizontal_layout);
        // Waits for at least one stream view, so callers don't tap an empty row; the first test
        // counts the two separately.
        mHost.waitFor("the live streams", TIMEOUT_MS, () -> streams.getChildCount() > 0);
        return streams;
    }

    /**
     * Asks the adapter for a fresh row view at the position instead of reading a laid-out child,
     * so any position works whether or not it is on screen. The id must name a TextView in the row
     * layout or the cast fails.
     */
    private String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
