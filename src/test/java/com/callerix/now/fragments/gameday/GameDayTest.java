package com.callerix.now.fragments.gameday;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.now.R;
import com.callerix.now.activities.MainActivity;
import com.callerix.now.common.CommBus;
import com.callerix.now.events.EntitlementsEvent;
import com.callerix.now.host.AppTest;
import com.callerix.now.models.Video;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Instant;

/**
 * Base of the game-day tests: the device's clock reads Sunday of 2015's second week, during the
 * early game, and the user opens Game Day from the drawer's Highlights.
 */
public abstract class GameDayTest extends AppTest {

    @Override
    protected void prepareData() throws IOException {
        // The framework's clock (Time.setToNow, which parts past games from upcoming ones).
        SystemClock.setCurrentTimeMillis(Instant.parse("2015-09-20T18:00:00Z").toEpochMilli());
        // The app-open ad was seen this hour, so plays meet no ad first.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.callerix.now.preference.onloaderad",
                Context.MODE_PRIVATE).edit().putLong("last_seen", System.currentTimeMillis()).commit();
    }

    /** Starts the app, signs the user in as a subscriber and opens Game Day from the drawer. */
    protected MainActivity openGameDay(String user, String password) {
        MainActivity main = startApp();
        signInSubscriber(user, password);
        tapDrawerItem(R.id.highlights);
        mHost.waitFor("game day", TIMEOUT_MS, () -> mainFragment() instanceof GameDayHighlightsFragment);
        return main;
    }

    /**
     * Signs the user in, who then buys a subscription elsewhere and comes back to the app, which
     * asks for the entitlement again.
     */
    protected void signInSubscriber(String user, String password) {
        signIn(user, password);
        subscribe();
        mHost.topController().pause().stop().restart().resume().postResume();
        mHost.waitFor("the subscribed state", TIMEOUT_MS,
                () -> CommBus.getLastEntitlementUpdate().getState() == EntitlementsEvent.State.SUBSCRIBED);
    }

    /** The game-day screen's matchups fragment. */
    protected GameDayMatchupsFragment matchups() {
        return (GameDayMatchupsFragment) mainFragment().getChildFragmentManager()
                .findFragmentById(R.id.game_day_matchups_layout);
    }

    protected ListView matchupList() {
        return (ListView) matchups().getView().findViewById(R.id.game_day_match_ups_lv);
    }

    /** Waits for a row of the list with the given text and returns its position. */
    protected int waitForRow(ListView list, String text) {
        int[] position = {-1};
        mHost.waitFor("the row " + text, TIMEOUT_MS, () -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (text.equals(texts(list.getAdapter().getView(i, null, list)))) {
                    position[0] = i;
                    return true;
                }
            }
            return false;
        });
        return position[0];
    }

    /** Taps the list's row at the position, as a touch would. */
    protected void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    /** Waits until the player plays the video. */
    protected void waitForPlaying(MainActivity main, String videoId) {
        mHost.waitFor("video " + videoId, TIMEOUT_MS, () -> {
            Video playing = main.getVideoPlayer().getCurrentVideo();
            return playing != null && videoId.equals(playing.getVideoIdentifier());
        });
    }

    /** The visible texts of a view and its children, in layout order, separated by spaces. */
    protected static String texts(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString().trim();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            text.append(' ').append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
