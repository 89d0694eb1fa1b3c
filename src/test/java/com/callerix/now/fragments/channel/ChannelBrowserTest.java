package com.callerix.now.fragments.channel;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;

import com.callerix.now.R;
import com.callerix.now.api.nflnow.model.channel.ChannelPayload;
import com.callerix.now.data.playlists.base.PlayListQueue;
import com.callerix.now.data.playlists.controller.QueueMaster;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.fragments.video.PlayerAppTest;
import com.callerix.now.services.NowChannelService;

import org.junit.Test;

import it.sephiroth.android.library.widget.HListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Browse channels: the home screen lists the channels and plays the national channel's rundown to
 * an anonymous user, the user's own feed to a signed-in one.
 */
public class ChannelBrowserTest extends PlayerAppTest {

    @Override
    protected void prepareData() throws IOException {
        edit("feeds/channels.json", "\"Top Stories\"", "\"Headlines\"");
        edit("feeds/channels.json", "\"1006\",\n        \"1007\"", "\"1006\"");
    }

    @Test
    public void homeListsChannelsAndPlaysNationalRundown() {
        startApp();
        mHost.waitFor("the channel tiles", TIMEOUT_MS, () -> items(((GridView) view(R.id.channels_grid)).getAdapter())
                .equals(Arrays.asList("Headlines", "Team Talk", "Film Room")));
        // Up Next lists the channel's videos from the one after the playing one.
        assertEquals("1001", nextPlayed(null));
        mHost.waitFor("the national rundown", TIMEOUT_MS, () -> items(((HListView) view(R.id.rundown)).getAdapter())
                .equals(Arrays.asList("1002", "1003", "1004", "1006", "1001")));
    }

    @Test
    public void signedInUserOpeningTheAppPlaysTheirFeed() {
        startApp();
        nextPlayed(null);
        signIn("alice@example.com", "owls-fan-1");
        mHost.top().finish();
        mHost.idle();
        startApp();
        nextPlayed(null);
        // Alice's feed ranks the whole catalogue, premium videos included.
        final PlayListQueue feed = QueueMaster.getInstance().getLoadedPlayListQueue();
        assertEquals(NowChannelService.PERSONALIZED_FEED_CHANNEL_ID, feed.getChannel());
        mHost.waitFor("Alice's feed", TIMEOUT_MS, () -> feed.getPlaylistSize() == 8);
    }

    private View view(int id) {
        return mainFragment().getView().findViewById(id);
    }

    /** The channel titles or video ids a list shows. */
    private static List<String> items(Adapter adapter) {
        List<String> items = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ChannelPayload) {
                items.add(((ChannelPayload) item).getTitle());
            } else if (item instanceof NFLVideo) {
                items.add(((NFLVideo) item).getVideoIdentifier());
            }
        }
        return items;
    }
}
