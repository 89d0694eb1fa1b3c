/*
 * Checks that a ChannelPlayListQueue created and loaded before startApp is filled once the app is
 * running: the test waits for three videos in the queue and then checks their ids in order.
 */
package com.callerix.now.services;

import static org.junit.Assert.assertEquals;

import com.callerix.now.data.playlists.ChannelPlayListQueue;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.host.AppTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The channel service: a channel asked for before the app has its config is served once the
 * config arrives.
 */
public class NowChannelServiceTest extends AppTest {

    @Test
    public void channelRegisteredBeforeConfigIsServedAfterIt() {
        final ChannelPlayListQueue queue = new ChannelPlayListQueue("2", 2, "TEAM_TALK");
        queue.load();
        mHost.idle();
        startApp();
        mHost.waitFor("the channel's videos", TIMEOUT_MS, () -> queue.getPlaylistSize() == 3);
        List<String> ids = new ArrayList<>();
        for (NFLVideo video : queue.getAllVideosInQueue()) {
            ids.add(video.getVideoIdentifier());
        }
        // The list is compared in the order getAllVideosInQueue returns it, so a change to the
        // queue's ordering fails this test just as a missing or extra video does.
        assertEquals(Arrays.asList("1003", "1004", "1007"), ids);
    }
}
