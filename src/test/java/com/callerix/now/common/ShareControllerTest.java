/*
 * Checks that the full-screen share control sends a chooser wrapping an ACTION_SEND whose text
 * ends with the playing video's share link.
 */
package com.callerix.now.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.callerix.now.R;
import com.callerix.now.fragments.video.PlayerAppTest;

import org.junit.Test;

/**
 * Share: the full screen player's share control offers the playing video's link to other apps.
 */
public class ShareControllerTest extends PlayerAppTest {

    @Test
    public void shareCarriesThePlayingVideosId() {
        startApp();
        assertEquals("1001", nextPlayed(null));
        fullScreen();
        mHost.top().findViewById(R.id.video_controls_share).performClick();
        mHost.idle();

        // The last recorded external intent is the chooser the share control started.
        Intent chooser = mHost.externalIntents.get(mHost.externalIntents.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the end of the link is checked, since its base is not fixed by this test.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/watch/share?id=1001"));
    }
}
