/*
 * Turns week 2's early game into a final and the late one into a live first quarter at 08:12. It
 * also appends a highlight, 2006, tied to game 2015092001 and player DUN400002. The first test
 * opens each game's center from the matchups list and checks the banner, standings, logos and
 * which highlights appear. The second signs into fantasy and checks that a fantasy matchup lists
 * only its rosters' players' videos. Between the two centers, waitForStandingsPolls lets the first
 * center's background standings work finish before Back is pressed.
 */
package com.callerix.now.fragments.gameday.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.now.R;
import com.callerix.now.activities.MainActivity;
import com.callerix.now.db.gameday.contract.TeamStanding;
import com.callerix.now.events.fantasy.FantasyLoginEvent;
import com.callerix.now.fragments.gameday.GameDayHighlightsFragment;
import com.callerix.now.fragments.gameday.GameDayTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.List;

/**
 * Game Day's content screens, from the matchups list: a final and a live game's center, and a
 * fantasy matchup.
 */
public class GameDayContentFragmentTest extends GameDayTest {

    /** Week 2: the early game is over, the late one in its first quarter with a highlight of its own. */
    @Override
    protected void prepareData() throws IOException {
        // The base setup runs first, setting the clock and the ad preference that the edits below
        // leave alone.
        super.prepareData();
        String scores = "cds/scores/2015/REG/2.json";
        // Phase and description change together, so the game reads as final both in its code and
        // in the label the rows show.
        edit(scores, "\"phase\": \"Q3\"", "\"phase\": \"FINAL\"");
        edit(scores, "\"phaseDescription\": \"3rd\"", "\"phaseDescription\": \"Final\"");
        edit(scores, "\"phase\": \"PREGAME\"", "\"phase\": \"Q1\"");
        edit(scores, "\"phaseDescription\": \"Pregame\"", "\"phaseDescription\": \"1st\"");
        // The empty time is matched together with the Q1 phase, so this edit must follow the
        // PREGAME edit above. It also picks the game that just went live, not the finished one.
        edit(scores, "\"time\": \"\",\n        \"phase\": \"Q1\"", "\"time\": \"08:12\",\n        \"phase\": \"Q1\"");
        // Replaces the close of the last item and of the array with a close, one more item and the
        // array's close, so the new highlight is appended last.
        edit("gameday/2015/REG/2.json", "    }\n  ]", "    },\n    {\n"
                + "      \"cmsId\": \"2006\", \"entitlement\": \"SUBSCRIBED\", \"eventOccurredDate\": \"2015-09-20T20:40:00Z\",\n"
                + "      \"fullHeadline\": \"Dunn picks it off\", \"mediumHeadline\": \"Dunn picks it off\",\n"
                + "      \"shortHeadline\": \"Dunn picks it off\", \"summary\": \"Dunn picks it off.\",\n"
                + "      \"players\": [\"DUN400002\"], \"teams\": [\"DUN\"], \"games\": [\"2015092001\"],\n"
                + "      \"cdnData\": { \"videoUrl\": \"{{server}}/media/clip.m3u8?video=2006\", \"isLive\": false },\n"
                + "      \"runtime\": 40, \"type\": \"video\", \"subType\": \"highlight\"\n"
                + "    }\n  ]");
    }

    @Test
    public void gameCentersShowBannerStandingsAndThatGamesVideos() {
        MainActivity main = openGameDay("bruno@example.com", "foxes-fan-2");
        ListView list = matchupList();
        // waitForRow returns the matching row's position, which tapRow clicks as a touch would.
        tapRow(list, waitForRow(list, "Herons 7 14 Foxes"));
        mHost.waitFor("the final game's center", TIMEOUT_MS,
                () -> mainFragment() instanceof GameDayPostGameContentFragment);
        View center = mainFragment().getView();
        // The 0-1-0 record arrives with the standings, so its appearance marks the standings load.
        mHost.waitFor("the standings", TIMEOUT_MS, () -> "0-1-0".equals(text(center, R.id.textview_team1_record)));
        // Waits before leaving, so the standings writes finish while this center is still open.
        waitForStandingsPolls();
        assertEquals("Herons 7 Foxes 14 0-1-0", text(center, R.id.textview_team1_name) + " "
                + text(center, R.id.textview_team1_score) + " " + text(center, R.id.textview_team2_name) + " "
                + text(center, R.id.textview_team2_score) + " " + text(center, R.id.textview_team2_record));
        mHost.waitFor("the logos", TIMEOUT_MS, () -> logo(center, R.id.imageview_team1_logo)
                && logo(center, R.id.imageview_team2_logo));
        mHost.waitFor("the game's videos", TIMEOUT_MS, () -> texts(center).contains("Birch breaks loose"));
        assertTrue(texts(center).contains("Cross makes the catch"));
        // Dunn's highlight belongs to the other game, so the final game's center must leave it
        // out.
        assertFalse(texts(center).contains("Dunn picks it off"));

        // After Back the list is looked up again rather than reusing the old view.
        main.onBackPressed();
        mHost.waitFor("game day", TIMEOUT_MS, () -> mainFragment() instanceof GameDayHighlightsFragment);
        ListView again = matchupList();
        // The live row now carries the edited quarter and clock, 1st and 08:12.
        tapRow(again, waitForRow(again, "Owls 0 1st 08:12 0 Otters"));
        mHost.waitFor("the live game's center", TIMEOUT_MS,
                () -> mainFragment() instanceof GameDayLiveGameContentFragment);
        View live = mainFragment().getView();
        mHost.waitFor("the game's clock", TIMEOUT_MS, () -> text(live, R.id.textview_game_time).contains("08:12"));
        assertEquals("Owls 1-0-0 Otters 1-0-0", text(live, R.id.textview_team1_name) + " "
                + text(live, R.id.textview_team1_record) + " " + text(live, R.id.textview_team2_name) + " "
                + text(live, R.id.textview_team2_record));
        mHost.waitFor("the game's video", TIMEOUT_MS, () -> texts(live).contains("Dunn picks it off"));
        assertFalse(texts(live).contains("Birch breaks loose"));
    }

    @Test
    public void fantasyMatchupShowsThatMatchupsVideos() {
        MainActivity main = startApp();
        signInSubscriber("bruno@example.com", "foxes-fan-2");
        // The fantasy token is waited for before Game Day opens, so the list is built after the
        // fantasy sign-in.
        mHost.waitFor("the fantasy login", TIMEOUT_MS, () -> FantasyLoginEvent.getLatestFantasyLoginEvent() != null
                && FantasyLoginEvent.getLatestFantasyLoginEvent().getFantasyAuthToken() != null);
        tapDrawerItem(R.id.highlights);
        mHost.waitFor("game day", TIMEOUT_MS, () -> mainFragment() instanceof GameDayHighlightsFragment);
        ListView list = matchupList();
        tapRow(list, waitForRow(list, "Lakeside Lanterns 52.3 41.0 Riverside Pilots"));
        mHost.waitFor("the fantasy matchup", TIMEOUT_MS,
                () -> mainFragment() instanceof GameDayFantasyMatchupContentFragment);
        View matchup = mainFragment().getView();
        // The videos of both rosters' players: the Lanterns' Birch and Cross; Dunn plays for neither.
        mHost.waitFor("the rosters' videos", TIMEOUT_MS, () -> texts(matchup).contains("Birch breaks loose"));
        assertTrue(texts(matchup).contains("Cross makes the catch"));
        assertFalse(texts(matchup).contains("Dunn picks it off"));
    }

    /**
     * Waits until both standings polls of a game center's start (its own and the poller's first
     * tick) have stored the standings and told the observers, so that the user leaves after them.
     */
    private void waitForStandingsPolls() {
        // The list is fetched once and scanned again on every poll.
        List<ShadowContentResolver.NotifiedUri> notified = shadowOf(RuntimeEnvironment.getApplication()
                .getContentResolver()).getNotifiedUris();
        mHost.waitFor("both standings polls", TIMEOUT_MS, () -> {
            int polls = 0;
            for (int i = 0; i < notified.size(); i++) {
                // Counts each notification for TeamStanding's content URI and ignores all other
                // URIs.
                polls += TeamStanding.CONTENT_URI.equals(notified.get(i).uri) ? 1 : 0;
            }
            // At least two: the center's own poll and the poller's first tick. Further ticks do no
            // harm.
            return polls >= 2;
        });
        // The polling service's worker tells the observers just after it has noted the change.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // IntentService names its worker thread IntentService[name]. Draining those live
            // loopers runs what they still hold, including the pending observer notification.
            if (looper.getThread().getName().startsWith("IntentService[") && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        // The main looper is idled last, so callbacks posted from the worker also run.
        mHost.idle();
    }

    private static String text(View root, int id) {
        // Throws if root has no TextView with this id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean logo(View root, int id) {
        // A logo counts as loaded once the ImageView holds any drawable.
        return ((ImageView) root.findViewById(id)).getDrawable() != null;
    }
}
