/*
 * Signs a subscriber in through the base class, opens Game Day, and checks matchup rows and week
 * buttons by their joined visible text. It then plays a highlight from the phone pager or the
 * tablet timeline. Two tests cover the premium gate for an anonymous user: without a trial the
 * drawer item brings up sign-in, and with the trial on in the bootstrap config the screen opens.
 * prepareData picks the trial by test method name, so any test that needs it must have Trial in
 * its name.
 */
package com.callerix.now.fragments.gameday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.callerix.now.R;
import com.callerix.now.activities.MainActivity;
import com.callerix.now.fragments.login.LoginDialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.annotation.Config;

import java.io.IOException;

/**
 * Game Day from the drawer's Highlights: the weeks' matchups with their scores, the week picker,
 * the week's highlights (a pager on phones, a timeline on tablets), and the premium gate.
 */
public class GameDayHighlightsFragmentTest extends GameDayTest {

    /**
     * JUnit fills this rule with the running method's name, which prepareData reads.
     */
    @Rule
    public TestName mTest = new TestName();

    @Override
    protected void prepareData() throws IOException {
        super.prepareData();
        // A substring match, so highlightsTrialLetsAnAnonymousUserIn gets the trial and the other
        // tests here keep it off.
        if (mTest.getMethodName().contains("Trial")) {
            edit("config/bootstrap.json", "\"enableHighlightsTrial\": false", "\"enableHighlightsTrial\": true");
        }
    }

    @Test
    public void weeksShowTheirScoresAndAHighlightPlays() {
        MainActivity main = openGameDay("bruno@example.com", "foxes-fan-2");
        ListView list = matchupList();
        // The current week: the early game's score and clock, the late one before kick-off.
        waitForRow(list, "Herons 7 3rd 10:42 14 Foxes");
        waitForRow(list, "Owls 0 PREGAME  0 Otters");
        ViewGroup weeks = (ViewGroup) matchups().getView().findViewById(R.id.game_day_week);
        // Only weeks 1 and 2 are offered, matching the base class's clock in the second week.
        assertEquals("Week 1 Week 2", texts(weeks));

        // Picking week 1 swaps the list to final scores, which carry no quarter or clock.
        weeks.getChildAt(0).performClick();
        waitForRow(list, "Foxes 17 24 Owls");
        waitForRow(list, "Otters 13 10 Herons");
        TextView count = (TextView) matchups().getView().findViewById(R.id.game_day_match_up_new_count);
        // The count is refilled after the week change, so it is polled rather than read once.
        mHost.waitFor("week 1's highlights", TIMEOUT_MS, () -> "3".equals(count.getText().toString()));

        // The second of the week's highlights, by time, plays full screen.
        ViewPager pager = (ViewPager) matchups().getView().findViewById(R.id.highlight_view_pager);
        // A one-element array lets the lambda hand the found page back out, because a lambda can
        // capture only effectively final locals.
        View[] page = new View[1];
        mHost.waitFor("the highlight's page", TIMEOUT_MS, () -> {
            // The pager holds only the pages it has laid out, so each poll searches its current
            // children instead of indexing by position.
            for (int i = 0; i < pager.getChildCount(); i++) {
                if ("Brook runs it in".equals(texts(pager.getChildAt(i)))) {
                    page[0] = pager.getChildAt(i);
                }
            }
            return page[0] != null;
        });
        page[0].performClick();
        mHost.waitFor("full screen", TIMEOUT_MS, () -> mainFragment() instanceof FullScreenGameDayVideoFragment);
        // Reaching full screen does not prove playback; waitForPlaying checks the player's current
        // video id.
        waitForPlaying(main, "2002");
    }

    @Test
    @Config(qualifiers = "large-land")
    public void timelineShowsTheWeeksHighlightsInTimeOnATablet() {
        MainActivity main = openGameDay("bruno@example.com", "foxes-fan-2");
        // On a large landscape screen the timeline is a child fragment of Game Day, found by its
        // container id.
        View timeline = mainFragment().getChildFragmentManager().findFragmentById(R.id.game_day_time_line_layout).getView();
        RadioButton all = (RadioButton) timeline.findViewById(R.id.filter_total_highlights);
        // The All filter's label carries the count, so All (2) means two highlights this week.
        mHost.waitFor("the week's highlights", TIMEOUT_MS, () -> "All (2)".equals(all.getText().toString()));
        ViewGroup gallery = (ViewGroup) timeline.findViewById(R.id.game_day_gallery);
        assertEquals(2, gallery.getChildCount());
        // endsWith allows any text that comes before the headline in the tile.
        assertTrue(texts(gallery.getChildAt(0)).endsWith("Birch breaks loose"));
        assertTrue(texts(gallery.getChildAt(1)).endsWith("Cross makes the catch"));

        gallery.getChildAt(1).performClick();
        waitForPlaying(main, "2005");
    }

    @Test
    public void highlightsAskAnAnonymousUserToSignIn() {
        MainActivity main = startApp();
        tapDrawerItem(R.id.highlights);
        mHost.waitFor("the sign-in", TIMEOUT_MS, () -> main.getSupportFragmentManager()
                .findFragmentByTag(LoginDialogFragment.class.getSimpleName()) != null);
        // The gate leaves Game Day unopened while the sign-in shows.
        assertFalse(mainFragment() instanceof GameDayHighlightsFragment);
    }

    @Test
    public void highlightsTrialLetsAnAnonymousUserIn() {
        MainActivity main = startApp();
        View free = main.findViewById(R.id.free_badge);
        // The badge is waited for first, so the drawer is used only once the trial has reached the
        // app.
        mHost.waitFor("the free badge", TIMEOUT_MS, () -> free.getVisibility() == View.VISIBLE);
        tapDrawerItem(R.id.highlights);
        mHost.waitFor("game day", TIMEOUT_MS, () -> mainFragment() instanceof GameDayHighlightsFragment);
    }
}
