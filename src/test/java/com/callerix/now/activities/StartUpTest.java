package com.callerix.now.activities;

import static org.junit.Assert.assertTrue;

import com.callerix.now.fragments.channel.ChannelBrowserFragment;
import com.callerix.now.host.AppTest;

import org.junit.Test;

/**
 * Start-up: from the launcher through the config, the session and the splash to the home screen.
 */
public class StartUpTest extends AppTest {

    @Test
    public void startWithConfigReachesChannelBrowser() {
        startApp();
        assertTrue(mainFragment() instanceof ChannelBrowserFragment);
    }
}
