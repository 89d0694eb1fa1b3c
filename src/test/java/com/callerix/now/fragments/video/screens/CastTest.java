/*
 * Tests casting a channel's videos. castChannel opens a tile with openChannel, plays the first
 * video with playFirstVideo, taps the action bar's cast button found by the recursive find, then
 * waits for the cast screen and a playing receiver. playUntil moves the test clock 500 ms on each
 * poll, so both the phone player and the cast session move on while waiting. The tests then check
 * the mini controller, the tutorial shown once, a thumbs-up reaching the server's stored scores,
 * the queue sent to the receiver, and local playback resuming from the receiver's position when
 * the session ends.
 */
package com.callerix.now.fragments.video.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.app.MediaRouteButton;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.callerix.now.R;
import com.callerix.now.activities.MainActivity;
import com.callerix.now.api.nflnow.model.channel.ChannelPayload;
import com.callerix.now.chromecast.VideoCaster;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.fragments.channel.ChannelContentFragment;
import com.callerix.now.host.AppTest;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.android.gms.cast.MediaStatus;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Casting to the stand-in TV: the channel's queue goes to the TV, the cast screen drives it, and
 * the phone plays on where the TV was when the session ends.
 */
public class CastTest extends AppTest {

    /** Taps the channel's tile on the home screen. */
    private void openChannel(MainActivity main, String title) {
        // Waits for more than one tile. The grid may hold items that aren't channels, and the loop
        // skips those.
        mHost.waitFor("the channel tiles", TIMEOUT_MS, () -> {
            GridView grid = (GridView) main.findViewById(R.id.channels_grid);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 1;
        });
        GridView grid = (GridView) main.findViewById(R.id.channels_grid);
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ChannelPayload && title.equals(((ChannelPayload) adapter.getItem(i)).getTitle())) {
                // The click uses a fresh view and the item id from the adapter, as the grid's
                // child at position i may not be laid out.
                grid.performItemClick(adapter.getView(i, null, grid), i, adapter.getItemId(i));
                mHost.waitFor("the channel", TIMEOUT_MS, () -> mainFragment() instanceof ChannelContentFragment);
                return;
            }
        }
        // A missing channel title fails the test.
        throw new AssertionError("No tile " + title);
    }

    /** Taps the first video of the channel screen and lets it play a few seconds. */
    private NFLVideo playFirstVideo(MainActivity main) {
        GridView grid = (GridView) mainFragment().getView().findViewById(R.id.channel_grid);
        mHost.waitFor("the channel's videos", TIMEOUT_MS, () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // Item 0 is the video to play; it is kept so its id can be checked and returned.
        NFLVideo video = (NFLVideo) grid.getAdapter().getItem(0);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, grid.getAdapter().getItemId(0));
        // Waits until that same video plays and its progress has passed 2000, so casting starts
        // partway into it.
        playUntil("the channel's video", () -> main.getVideoPlayer().getCurrentVideo() instanceof NFLVideo
                && video.getVideoIdentifier().equals(((NFLVideo) main.getVideoPlayer().getCurrentVideo()).getVideoIdentifier())
                && main.getVideoPlayer().getProgress() > 2000);
        return video;
    }

    /** The first view of a kind on the screen (the action bar's cast button, the tutorial), or null. */
    private static <T extends View> T find(View view, Class<T> kind) {
        // Depth first, the view itself before its children, so the first match in tree order wins.
        // A view that isn't a ViewGroup ends the loop at once.
        if (kind.isInstance(view)) {
            return kind.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), kind);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lets the clock run while waiting, so the players move on. */
    private void playUntil(String what, java.util.function.BooleanSupplier condition) {
        mHost.waitFor(what, TIMEOUT_MS, () -> {
            // Each poll moves the clock 500 ms before checking, so conditions that need time to
            // pass are reached without real waiting.
            mHost.advance(Duration.ofMillis(500));
            return condition.getAsBoolean();
        });
    }

    /** Plays a video of the Team Talk channel and casts it with the action bar's cast button. */
    private NFLVideo castChannel(MainActivity main) {
        openChannel(main, "Team Talk");
        NFLVideo playing = playFirstVideo(main);
        // The cast button is found by type across the whole window, as it sits in the action bar.
        find(main.getWindow().getDecorView(), MediaRouteButton.class).performClick();
        // Both are required: the cast screen shown and the receiver playing.
        playUntil("the cast screen", () -> mainFragment() instanceof ChromecastFragment
                && VideoCaster.getInstance().getPlaybackStatus() == MediaStatus.PLAYER_STATE_PLAYING);
        return playing;
    }

    @Test
    public void miniControllerReopensCastScreen() {
        MainActivity main = startApp();
        castChannel(main);
        // Back leaves the cast screen for the channel while the session goes on, and the mini
        // controller then shows.
        main.onBackPressed();
        mHost.idle();
        assertTrue(mainFragment() instanceof ChannelContentFragment);
        View mini = main.findViewById(R.id.miniController1);
        assertEquals(View.VISIBLE, mini.getVisibility());

        // The tap goes through the cast library's target activity back to the cast screen.
        mini.performClick();
        mHost.idle();
        assertTrue(mainFragment() instanceof ChromecastFragment);
    }

    @Test
    public void castTutorialShowsOnlyOnce() {
        MainActivity main = startApp();
        // The tutorial appears on its own after start.
        mHost.waitFor("the cast tutorial", TIMEOUT_MS, () -> find(main.getWindow().getDecorView(), ShowcaseView.class) != null);
        ShowcaseView tutorial = find(main.getWindow().getDecorView(), ShowcaseView.class);
        assertTrue(tutorial.isShowing());
        // The tutorial's first button dismisses it; idle lets that run before the app is closed.
        find(tutorial, Button.class).performClick();
        mHost.idle();

        main.onBackPressed();
        // Back closes the app. startApp then builds a new activity, and 2 s on the clock give the
        // tutorial time to appear before the check.
        mHost.waitFor("the app to close", TIMEOUT_MS, () -> mHost.top() == null);
        MainActivity again = startApp();
        mHost.advance(Duration.ofSeconds(2));
        ShowcaseView second = find(again.getWindow().getDecorView(), ShowcaseView.class);
        // Absent, or present but hidden, both count as not shown.
        assertTrue(second == null || !second.isShowing());
    }

    @Test
    public void thumbsUpOnTheCastScreenScoresTheCastVideo() {
        MainActivity main = startApp();
        signIn("alice@example.com", "owls-fan-1");
        String playing = castChannel(main).getVideoIdentifier();
        // The thumbs-up on the cast screen, not on the phone's player.
        mainFragment().getView().findViewById(R.id.video_controls_thumbs_up).performClick();
        mHost.waitFor("the vote", TIMEOUT_MS, () -> like() != null);
        // The vote must name the cast video's id.
        assertEquals(playing, like().get("video").getAsString());
    }

    /** The thumbs-up the backend got, or null. */
    private JsonObject like() {
        // Returns the first stored score whose vote is LIKE; other votes are skipped.
        for (JsonElement score : mHost.server().stored("scores")) {
            if ("LIKE".equals(score.getAsJsonObject().get("vote").getAsString())) {
                return score.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void castChannelThenPlayOnLocally() throws Exception {
        MainActivity main = startApp();
        NFLVideo video = castChannel(main);
        String playing = video.getVideoIdentifier();
        // The TV reports the sender's queue (the channel's videos) and the video the phone played.
        JSONObject status = VideoCaster.getLoadedMediaInfo().getCustomData();
        // currentlyPlaying carries the cmsId of the video the phone played.
        assertEquals(playing, status.getJSONObject("currentlyPlaying").getString("cmsId"));
        JSONArray videos = status.getJSONArray("videos");
        Set<String> sent = new HashSet<>();
        for (int i = 0; i < videos.length(); i++) {
            sent.add(videos.getJSONObject(i).getString("cmsId"));
        }
        // The played video leads the queue. The rest is compared as a set, so their order doesn't
        // matter.
        assertEquals(playing, videos.getJSONObject(0).getString("cmsId"));
        // The set holds the channel's videos, in any order.
        assertEquals(new HashSet<>(Arrays.asList("1003", "1004", "1007")), sent);
        View screen = mainFragment().getView();
        assertEquals(video.getFullHeadline(), ((TextView) screen.findViewById(R.id.title)).getText().toString());
        // The status line uses the device name the cast manager reports.
        assertEquals(main.getString(R.string.casting_to_device, VideoCastManager.DEVICE_NAME),
                ((TextView) screen.findViewById(R.id.status)).getText().toString());

        // The TV plays on well past where the phone was, then the user pauses it.
        mHost.advance(Duration.ofSeconds(20));
        // The play control toggles, so with the receiver playing it pauses.
        screen.findViewById(R.id.video_controls_play).performClick();
        mHost.idle();
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, VideoCaster.getInstance().getPlaybackStatus());
        // The receiver's position once paused; local playback must reach at least this.
        long tvPosition = VideoCaster.getInstance().getCurrentMediaPosition();

        // Ending the session: within a few seconds the phone plays the same video from there.
        screen.findViewById(R.id.chromecast).performClick();
        // Five seconds past now on the uptime clock. The assert inside the poll fails the test
        // once that passes without local playback at the receiver's position.
        long deadline = SystemClock.uptimeMillis() + 5000;
        playUntil("local playback from " + tvPosition + " ms", () -> {
            assertTrue("Local playback is not where the TV was", SystemClock.uptimeMillis() < deadline);
            // Local playback means the channel screen is back, a channel video is playing and its
            // progress has reached the receiver's paused position.
            return mainFragment() instanceof ChannelContentFragment
                    && main.getVideoPlayer().getCurrentVideo() instanceof NFLVideo
                    && main.getVideoPlayer().getProgress() >= tvPosition;
        });
        // The phone resumes the same video, not another from the queue.
        assertEquals(playing, ((NFLVideo) main.getVideoPlayer().getCurrentVideo()).getVideoIdentifier());
    }
}
