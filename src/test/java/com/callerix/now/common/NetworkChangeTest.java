/*
 * Checks that losing the network pauses the home screen's video behind the NetworkIntercept dialog
 * and that its return removes the dialog and resumes playback. Each change is made on the shadow
 * ConnectivityManager and then broadcast, so the app's receivers see it.
 */
package com.callerix.now.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.callerix.now.activities.MainActivity;
import com.callerix.now.fragments.video.PlayerAppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/**
 * A network lost while the app runs pauses the home screen's video behind the "No Connection"
 * dialog; the network back, the dialog goes and the video plays on.
 */
public class NetworkChangeTest extends PlayerAppTest {

    @Test
    public void lostNetworkPausesVideoUntilItReturns() {
        startApp();
        // A video must be playing before the network drops, so that a paused position can be
        // measured.
        nextPlayed(null);

        network(null);
        int paused = progress();
        // Five seconds of host time pass with no network; an unchanged position shows playback
        // stopped.
        mHost.advance(Duration.ofSeconds(5));
        assertEquals(paused, progress());
        assertNotNull(networkDialog());

        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, NetworkInfo.State.CONNECTED));
        mHost.advance(Duration.ofSeconds(5));
        // Strictly greater shows the video moved on, not just that the dialog closed.
        assertTrue(progress() > paused);
        assertNull(networkDialog());
    }

    /** The device's network changes (null: none), and the system broadcasts it as Android does. */
    private void network(NetworkInfo active) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(active);
        // Setting the shadow's active network sends no broadcast itself; the extra type is Wi-Fi
        // in both directions, and no-connectivity is true only when active is null.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, active == null));
        // Runs the app's connectivity receiver before the caller measures anything.
        mHost.idle();
    }

    private int progress() {
        return ((MainActivity) mHost.top()).getVideoPlayer().getProgress();
    }

    private Object networkDialog() {
        return ((MainActivity) mHost.top()).getSupportFragmentManager().findFragmentByTag("NetworkIntercept");
    }
}
