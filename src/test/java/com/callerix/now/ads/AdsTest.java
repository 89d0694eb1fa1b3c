package com.callerix.now.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callerix.now.R;
import com.callerix.now.ads.onloader.BaseOnLoaderAdFragment;
import com.callerix.now.ads.preroll.PreRollAdFragment;
import com.callerix.now.common.CommBus;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.events.ads.AdModeNotificationEvent;
import com.callerix.now.events.video.VideoStartedEvent;
import com.callerix.now.fragments.channel.ChannelBrowserFragment;
import com.callerix.now.fragments.video.screens.FullScreenVideoFragment;
import com.callerix.now.host.AppTest;

import org.junit.Test;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Ads: the app-open onloader once per period, and pre-rolls after the free period of watching,
 * played by the home screen's player from the tags of the backend replacement's config.
 */
public class AdsTest extends AppTest {

    /** What the player is asked to play, in order: "ad" and its tag, or "video" and its id. */
    public static class Playlist {
        final List<String> mPlayed = new ArrayList<>();

        public void onEventMainThread(AdModeNotificationEvent event) {
            if (event.getAdState() == AdModeNotificationEvent.STARTED) {
                mPlayed.add("ad " + event.getAdTag());
            }
        }

        public void onEventMainThread(VideoStartedEvent event) {
            if (event.getStartedVideo() instanceof NFLVideo) {
                mPlayed.add("video " + ((NFLVideo) event.getStartedVideo()).getVideoIdentifier());
            }
        }
    }

    private final Playlist mPlaylist = new Playlist();

    /** Starts the app with the playlist listening, and waits until it has played the given count. */
    private void startAndPlay(int count) {
        CommBus.getInstance().register(mPlaylist);
        startApp();
        playUntil(count);
    }

    /** Lets the 30 s stand-in ads and videos play until the given count has been played. */
    private void playUntil(int count) {
        playUntil(() -> mPlaylist.mPlayed.size() >= count);
    }

    private void playUntil(BooleanSupplier condition) {
        mHost.waitFor("what was played", TIMEOUT_MS, () -> {
            mHost.advance(Duration.ofSeconds(1));
            return condition.getAsBoolean();
        });
    }

    private String loaderTag() {
        return "ad " + mHost.server().baseUrl() + "/ads/vast.xml\\?p=nflnow/app/phone/android&t=\\d+";
    }

    @Test
    public void onloaderPlaysOncePerPeriodBeforeContent() {
        startAndPlay(2);
        assertTrue(mPlaylist.mPlayed.get(0), mPlaylist.mPlayed.get(0).matches(loaderTag()));
        assertEquals("video 1001", mPlaylist.mPlayed.get(1));

        // Leave the app and start it again within the period: the content plays at once.
        mHost.top().onBackPressed();
        mHost.waitFor("the app to close", TIMEOUT_MS, () -> mHost.top() == null);
        startApp();
        playUntil(3);
        assertTrue(mPlaylist.mPlayed.get(2), mPlaylist.mPlayed.get(2).startsWith("video "));
    }

    @Test
    public void prerollAfterFreePeriodExceptForNoPrerollVideo() throws IOException {
        edit("config/bootstrap.json", "\"freeUserPeriodInSeconds\": 300", "\"freeUserPeriodInSeconds\": 60");
        edit("videos/1002.json", "\"noPreroll\": false", "\"noPreroll\": true");
        edit("videos/1003.json", "\"primaryChannel\": \"NATIONAL_CHANNEL\"", "\"primaryChannel\": \"TEAM_TALK\"");
        startAndPlay(2);
        // Watched full screen; each video (95 s) passes the 60 s period.
        mHost.top().findViewById(R.id.video_controls_zoom_in).performClick();
        mHost.idle();
        assertTrue(mainFragment() instanceof FullScreenVideoFragment);
        List<String> played = mPlaylist.mPlayed;
        Set<Class<?>> adScreens = new HashSet<>();
        playUntil(() -> {
            int at = played.indexOf("video 1002");
            if (at > 0 && played.size() == at + 2) {
                adScreens.add(mainFragment().getClass());
            }
            return at > 0 && played.size() > at + 2;
        });
        int at = played.indexOf("video 1002");
        // No pre-roll before the noPreroll video; the next video has one, tagged with its channel.
        assertTrue(played.toString(), played.get(at - 1).startsWith("video "));
        String next = played.get(at + 2).substring("video ".length());
        assertTrue(played.toString(), played.get(at + 1).matches("ad " + mHost.server().baseUrl()
                + "/ads/vast.xml\\?p=nflnow/app/phone/android&c=" + ("1003".equals(next) ? "TEAM_TALK" : "NATIONAL_CHANNEL")
                + "&t=\\d+"));
        assertTrue(adScreens.contains(PreRollAdFragment.class));
        assertTrue(mainFragment() instanceof FullScreenVideoFragment);
    }

    @Test
    public void presbyOnloaderPlaysFullScreenThenHome() throws IOException {
        edit("config/bootstrap.json", "\"onloaderExecution\": \"preroll\"", "\"onloaderExecution\": \"presby\"");
        startAndPlay(1);
        assertTrue(mainFragment() instanceof BaseOnLoaderAdFragment);
        playUntil(2);
        assertTrue(mainFragment() instanceof ChannelBrowserFragment);
        assertEquals("video 1001", mPlaylist.mPlayed.get(1));
    }

    @Test
    public void failedOnloaderStillPlaysContent() throws IOException {
        edit("config/bootstrap.json", "\"type\": \"loader\"", "\"type\": \"none\"");
        startAndPlay(2);
        assertEquals("ad ", mPlaylist.mPlayed.get(0));
        assertEquals("video 1001", mPlaylist.mPlayed.get(1));
    }
}
