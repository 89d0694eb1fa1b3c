/*
 * Puts video 1007 first in a channel's list and moves it to week 12. It then checks the channel
 * screen three ways: phone browsing with in-order playback, the tablet week filter, and the
 * sign-in gate a premium channel shows an anonymous user. Each test starts the app and taps a home
 * tile. videos() reads the channel grid of whatever main fragment is showing.
 */
package com.callerix.now.fragments.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;
import android.widget.Spinner;

import com.callerix.now.R;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.fragments.login.LoginDialogFragment;
import com.callerix.now.fragments.video.PlayerAppTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.IOException;

/**
 * Open a channel: a tile of the home screen opens the channel's videos, which play in order; a
 * premium channel asks an anonymous user to sign in.
 */
public class ChannelContentTest extends PlayerAppTest {

    @Override
    protected void prepareData() throws IOException {
        // Keeps the same three ids but moves 1007 ahead of 1003 and 1004, the order the first
        // test's item and playback checks expect.
        edit("feeds/channels.json", "\"1003\",\n        \"1004\",\n        \"1007\"\n",
                "\"1007\",\n        \"1003\",\n        \"1004\"\n");
        // Moving only 1007 to week 12 leaves two of the three videos in an earlier week, so the
        // tablet filter drops exactly one.
        edit("videos/1007.json", "\"week\": \"2\"", "\"week\": \"12\"");
    }

    @Test
    public void channelShowsAndPlaysItsVideosInOrder() {
        startApp();
        // The home screen's first video is kept so the later wait can tell when playback moves on
        // from it.
        String home = nextPlayed(null);
        tapTile("Team Talk");
        // Both conditions are polled together because the fragment switch and the adapter filling
        // can land at different times.
        mHost.waitFor("the channel's videos", TIMEOUT_MS, () -> mainFragment() instanceof ChannelContentFragment
                && videos().getAdapter().getCount() == 3);
        assertEquals("1007", ((NFLVideo) videos().getAdapter().getItem(0)).getVideoIdentifier());
        assertEquals("1004", ((NFLVideo) videos().getAdapter().getItem(2)).getVideoIdentifier());

        // Tapping the first tile starts the channel at 1007. Each later nextPlayed is passed the
        // id before it, so it waits for the player to move past that video.
        tap(videos(), 0);
        assertEquals("1007", nextPlayed(home));
        assertEquals("1003", nextPlayed("1007"));
        assertEquals("1004", nextPlayed("1003"));
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletWeekFilterKeepsOnlyThatWeek() {
        startApp();
        tapTile("Team Talk");
        mHost.waitFor("the channel's videos", TIMEOUT_MS, () -> mainFragment() instanceof ChannelContentFragment
                && videos().getAdapter().getCount() == 3);
        // Week 1 keeps its two videos and drops week 12's.
        ((Spinner) mainFragment().getView().findViewById(R.id.week_spinner)).setSelection(1);
        // Lets the spinner's selection callback run before the filtered count is read.
        mHost.idle();
        assertEquals(2, videos().getAdapter().getCount());
    }

    @Test
    public void premiumChannelAsksAnonymousUserToSignIn() {
        startApp();
        tapTile("Film Room");
        // The login dialog opens in place of the channel, so the browser is still the main
        // fragment.
        assertNotNull(dialog(LoginDialogFragment.class));
        assertTrue(mainFragment() instanceof ChannelBrowserFragment);
    }

    private AdapterView<?> videos() {
        // Cast to the common AdapterView type, so the helper does not depend on which list or grid
        // class the layout uses.
        return (AdapterView<?>) mainFragment().getView().findViewById(R.id.channel_grid);
    }
}
