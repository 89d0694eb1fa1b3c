package com.callerix.now.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;

import com.callerix.now.R;
import com.callerix.now.fragments.channel.ChannelContentFragment;
import com.callerix.now.fragments.login.LoginDialogFragment;
import com.callerix.now.fragments.video.PlayerAppTest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Votes and watch scores: a signed-in user's thumbs-up reaches the personalization service and
 * changes that user's feed; watched and skipped videos are scored by the config's threshold; an
 * anonymous thumbs-up asks to sign in.
 */
public class UserVideoInteractionTest extends PlayerAppTest {

    @Override
    protected void prepareData() throws IOException {
        // The stand-in player plays every video for 30 s.
        edit("videos/1001.json", "\"runtime\": 95", "\"runtime\": 30");
        // Alice's favourite players keep 1008 ahead of a merely started 1007.
        edit("users.json", "\"favoritePlayers\": [] }", "\"favoritePlayers\": [\"AVA100001\", \"AVA100002\"] }");
    }

    @Test
    public void thumbsUpBySignedInUserLeadsTheirFeed() throws IOException {
        startApp();
        String home = nextPlayed(null);
        signIn("alice@example.com", "owls-fan-1");

        // Top Stories, then its video 1007, full screen, thumbs up.
        tapTile("Top Stories");
        mHost.waitFor("the channel's videos", TIMEOUT_MS, () -> mainFragment() instanceof ChannelContentFragment
                && videos().getAdapter().getCount() == 6);
        tap(videos(), 5);
        assertEquals("1007", nextPlayed(home));
        fullScreen();
        assertEquals("1008", feedLead("alice"));
        mHost.top().findViewById(R.id.video_controls_thumbs_up).performClick();
        mHost.waitFor("the vote", TIMEOUT_MS, () -> hasScore("alice", "1007", "LIKE"));
        assertEquals("1007", feedLead("alice"));
    }

    @Test
    public void watchScoresFollowTheMostlyWatchedThreshold() {
        startApp();
        assertEquals("1001", nextPlayed(null));
        signIn("alice@example.com", "owls-fan-1");
        // 1001 runs to its end (30 s of its 30), 1002 is skipped at once.
        assertEquals("1002", nextPlayed("1001"));
        fullScreen();
        mHost.top().findViewById(R.id.video_controls_skip).performClick();
        nextPlayed("1002");
        mHost.waitFor("the watch scores", TIMEOUT_MS,
                () -> hasScore("alice", "1001", "MOSTLY_WATCHED") && hasScore("alice", "1002", "SKIP"));
        assertFalse(hasScore("alice", "1001", "SKIP"));
    }

    @Test
    public void anonymousThumbsUpAsksToSignIn() {
        startApp();
        nextPlayed(null);
        fullScreen();
        mHost.top().findViewById(R.id.video_controls_thumbs_up).performClick();
        mHost.idle();
        assertNotNull(dialog(LoginDialogFragment.class));
        assertTrue(mHost.server().stored("scores").size() == 0);
    }

    /** The video that leads the user's feed, as the personalization service computes it. */
    private String feedLead(String user) throws IOException {
        URL feed = new URL(mHost.server().baseUrl() + "/reco/videos/?username=" + user);
        try (Reader reply = new InputStreamReader(feed.openStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reply).getAsJsonArray().get(0).getAsJsonArray().get(0).getAsString();
        }
    }

    private boolean hasScore(String user, String video, String vote) {
        for (JsonElement element : mHost.server().stored("scores")) {
            JsonObject score = element.getAsJsonObject();
            if (user.equals(score.get("username").getAsString()) && video.equals(score.get("video").getAsString())
                    && vote.equals(score.get("vote").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private AdapterView<?> videos() {
        return (AdapterView<?>) mainFragment().getView().findViewById(R.id.channel_grid);
    }

}
