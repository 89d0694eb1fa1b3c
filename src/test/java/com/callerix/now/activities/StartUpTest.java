package com.callerix.now.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.callerix.now.R;
import com.callerix.now.common.CommBus;
import com.callerix.now.common.NflNowApplication;
import com.callerix.now.events.AppConfigEvent;
import com.callerix.now.events.EntitlementsEvent;
import com.callerix.now.host.AppTest;
import com.callerix.now.host.Host;
import com.callerix.now.sync.identity.Me;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Start-up: from the launcher through the config, the session and the splash to the home screen.
 */
public class StartUpTest extends AppTest {

    @Test
    public void configAboveAppVersionShowsUpgradeAndStops() throws IOException {
        // The app's version code is 2000210.
        edit("config/bootstrap.json", "\"android\": \"1\"", "\"android\": \"2000211\"");
        SplashActivity splash = launchSplash();
        mHost.waitFor("the upgrade dialog", TIMEOUT_MS, () -> dialog(splash, "UpgradeIntercept") != null);
        waitPastSplashTimer();
        assertSame(splash, mHost.top());

        View ok = dialog(splash, "UpgradeIntercept").getView().findViewById(R.id.generic_interrupt_positive_button);
        ok.performClick();
        mHost.idle();
        assertTrue(splash.isFinishing());
        Intent store = mHost.externalIntents.get(mHost.externalIntents.size() - 1);
        assertEquals("market://details?id=com.callerix.now", store.getDataString());
    }

    @Test
    public void cellularStartWarnsUntilOkOnce() {
        network(ConnectivityManager.TYPE_MOBILE);
        SplashActivity splash = launchSplash();
        DialogFragment warning = dialog(splash, "SlowNet");
        assertNotNull(warning);
        waitPastSplashTimer();
        assertSame(splash, mHost.top());

        warning.getView().findViewById(R.id.generic_interrupt_positive_button).performClick();
        mHost.waitFor("the main screen", TIMEOUT_MS, () -> mainFragment() != null);

        // The choice is kept: the next start on the cellular network goes on without the warning.
        restartProcess(true);
        network(ConnectivityManager.TYPE_MOBILE);
        assertNull(dialog(launchSplash(), "SlowNet"));
    }

    @Test
    public void startWithoutNetworkPostsCachedConfig() {
        startApp();
        restartProcess(false);
        AppConfigEvent config = CommBus.getLastConfigUpdate();
        assertNotNull(config);
        assertEquals(600, config.getUpdatedConfig().getAppFlags().getConfigRefreshInterval());

        // The splash warns of the network and goes on with the cached config.
        SplashActivity splash = launchSplash();
        assertNotNull(dialog(splash, "NetworkIntercept"));
        mHost.waitFor("the main screen", TIMEOUT_MS, () -> mainFragment() != null);
        // The network comes back, so the fetches waiting for it end.
        network(ConnectivityManager.TYPE_WIFI);
    }

    @Test
    public void unreadableCachedConfigIsSkippedAtStart() throws IOException {
        File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                NflNowApplication.APP_CONFIG_CACHE_FILE_NAME);
        Files.write(cache.toPath(), "{\"appFlags\":".getBytes("UTF-8"));
        restartProcess(false);
        assertNull(CommBus.getLastConfigUpdate());
        network(ConnectivityManager.TYPE_WIFI);
    }

    @Test
    public void storedAccountIsRestoredAsLoggedIn() {
        startApp();
        signIn("alice@example.com", "owls-fan-1");
        restartProcess(true);
        assertNull(Me.getMe());
        startApp();
        assertEquals("alice", Me.getMe().getAccountName());
    }

    private SplashActivity launchSplash() {
        return mHost.launch(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private static DialogFragment dialog(SplashActivity splash, String tag) {
        return (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Waits until the session has loaded, then past the splash timer's next tick (every second). */
    private void waitPastSplashTimer() {
        mHost.waitFor("the session", TIMEOUT_MS,
                () -> CommBus.getInstance().getStickyEvent(EntitlementsEvent.class) != null);
        long end = System.nanoTime() + 1500000000L;
        mHost.waitFor("the splash timer", TIMEOUT_MS, () -> System.nanoTime() > end);
    }

    /** Connects the device to a network of the type, or to none for -1. */
    private static void network(int type) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Ends the app's process and starts a new one, as the next launch after the app was closed:
     * files, preferences and accounts stay. Offline, the device has no network and the server
     * can't be reached. The application's onCreate runs again, as in the new process.
     */
    private void restartProcess(boolean online) {
        mHost.stop();
        Host.newProcess();
        mHost = new Host(mData);
        if (!online) {
            mHost.server().stop();
            network(-1);
        }
        RuntimeEnvironment.getApplication().onCreate();
    }
}
