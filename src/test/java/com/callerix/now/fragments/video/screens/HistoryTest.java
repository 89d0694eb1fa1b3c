/*
 * Tests the drawer's History item against data served by the backend replacement, with one video's
 * headline changed first. The signed-in case starts a video after signing in, opens History and
 * waits until the history grid's headlines include the changed one. The anonymous case taps
 * History without signing in and checks that the sign-in dialog appears instead.
 */
package com.callerix.now.fragments.video.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.Adapter;
import android.widget.AdapterView;

import com.callerix.now.R;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.fragments.login.LoginDialogFragment;
import com.callerix.now.fragments.video.PlayerAppTest;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * See history: the drawer's History lists the videos a signed-in user started; an anonymous user
 * is asked to sign in.
 */
public class HistoryTest extends PlayerAppTest {

    /**
     * Runs in the base setup before the backend starts, so the served data already carries the new
     * headline; edit fails if the old text is missing.
     */
    @Override
    protected void prepareData() throws IOException {
        edit("videos/1002.json", "\"fullHeadline\": \"Otters hold off Herons\"",
                "\"fullHeadline\": \"Otters edge Herons late\"");
    }

    @Test
    public void historyListsVideoStartedBySignedInUser() {
        startApp();
        String first = nextPlayed(null);
        // Signing in between the first video and the next means the video started afterwards,
        // 1002, belongs to the signed-in user.
        signIn("alice@example.com", "owls-fan-1");
        assertEquals("1002", nextPlayed(first));

        mHost.top().findViewById(R.id.history).performClick();
        // Polled, since the history arrives asynchronously; finding the edited headline proves it
        // came from the served data.
        mHost.waitFor("the history", TIMEOUT_MS, () -> mainFragment() instanceof HistoryFragment
                && headlines().contains("Otters edge Herons late"));
    }

    @Test
    public void historyAsksAnonymousUserToSignIn() {
        startApp();
        mHost.top().findViewById(R.id.history).performClick();
        mHost.idle();
        assertNotNull(dialog(LoginDialogFragment.class));
        assertFalse(mainFragment() instanceof HistoryFragment);
    }

    /**
     * Reads every item of the history grid's adapter as a video; an empty adapter gives an empty
     * list.
     */
    private List<String> headlines() {
        Adapter videos = ((AdapterView<?>) mainFragment().getView().findViewById(R.id.channel_grid)).getAdapter();
        List<String> headlines = new ArrayList<>();
        for (int i = 0; i < videos.getCount(); i++) {
            headlines.add(((NFLVideo) videos.getItem(i)).getFullHeadline());
        }
        return headlines;
    }
}
