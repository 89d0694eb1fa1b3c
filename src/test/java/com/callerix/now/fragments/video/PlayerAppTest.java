package com.callerix.now.fragments.video;

import android.support.v4.app.Fragment;

import com.callerix.now.R;
import com.callerix.now.activities.MainActivity;
import com.callerix.now.fragments.video.screens.FullScreenVideoFragment;
import com.callerix.now.host.AppTest;
import com.callerix.now.models.Video;

import java.time.Duration;

/**
 * Base of the tests that watch videos: what the player plays, the clock moved on through ads and
 * videos, and the user's taps on the player.
 */
public abstract class PlayerAppTest extends AppTest {

    /** The id of the video the player has on, or null (none yet, or an ad). */
    protected String playing() {
        Video video = ((MainActivity) mHost.top()).getVideoPlayer().getCurrentVideo();
        return video == null ? null : video.getVideoIdentifier();
    }

    /**
     * Runs the app, moving its clock on a second at a time past ads and the video on now, until
     * the player plays another video than the given one (null: any video), and returns its id.
     */
    protected String nextPlayed(final String after) {
        mHost.waitFor("a video after " + after, TIMEOUT_MS, () -> {
            String id = playing();
            if (id != null && !id.equals(after)) {
                return true;
            }
            mHost.advance(Duration.ofSeconds(1));
            return false;
        });
        return playing();
    }

    /** Taps the mini player's zoom control and waits for the full screen player. */
    protected FullScreenVideoFragment fullScreen() {
        mHost.top().findViewById(R.id.video_controls_zoom_in).performClick();
        mHost.waitFor("the full screen player", TIMEOUT_MS, () -> mainFragment() instanceof FullScreenVideoFragment);
        return (FullScreenVideoFragment) mainFragment();
    }

    /** The dialog of that class shown over the main screen, or null. */
    protected <T extends Fragment> T dialog(Class<T> dialogClass) {
        for (Fragment fragment : ((MainActivity) mHost.top()).getSupportFragmentManager().getFragments()) {
            if (dialogClass.isInstance(fragment) && fragment.isAdded()) {
                return dialogClass.cast(fragment);
            }
        }
        return null;
    }
}
