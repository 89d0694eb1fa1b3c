package com.callerix.now.fragments.video.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.callerix.now.R;
import com.callerix.now.activities.MainActivity;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.fragments.video.PlayerAppTest;

import org.junit.Test;

import java.time.Duration;

/**
 * Watch full screen: the expanded player pauses and plays, and its next and previous controls and
 * the end of a video move the queue.
 */
public class FullScreenVideoTest extends PlayerAppTest {

    @Test
    public void controlsAndEndMoveTheQueue() {
        startApp();
        assertEquals("1001", nextPlayed(null));
        fullScreen();

        // Paused, the video stays where it is; played again, it goes on.
        View play = mHost.top().findViewById(R.id.video_controls_play);
        play.performClick();
        mHost.advance(Duration.ofSeconds(1));
        int paused = progress();
        mHost.advance(Duration.ofSeconds(5));
        assertEquals(paused, progress());
        play.performClick();
        mHost.advance(Duration.ofSeconds(5));
        assertTrue(progress() > paused);

        mHost.top().findViewById(R.id.video_controls_skip).performClick();
        assertEquals("1002", nextPlayed("1001"));

        swipeRight(mHost.top().findViewById(R.id.video_controls));
        assertEquals("1001", nextPlayed("1002"));

        // Left to run, the video ends and the next one starts.
        assertEquals("1002", nextPlayed("1001"));
    }

    @Test
    public void rundownPlaysTheVideoTappedBelowTheFold() {
        startApp();
        assertEquals("1001", nextPlayed(null));
        fullScreen();
        // A tap shows the controls, and their tab opens the rundown.
        View controls = mHost.top().findViewById(R.id.video_controls);
        long down = SystemClock.uptimeMillis();
        controls.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        controls.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_UP, 100, 100, 0));
        mHost.advance(Duration.ofSeconds(1));
        mHost.top().findViewById(R.id.video_controls_rundown_tab).performClick();
        mHost.advance(Duration.ofSeconds(1));

        // Scrolled down, the rundown's top row is no longer its first.
        ListView rundown = (ListView) mHost.top().findViewById(R.id.playlist);
        int position = rundown.getAdapter().getCount() - 2;
        rundown.setSelection(position);
        mHost.idle();
        assertTrue(rundown.getFirstVisiblePosition() > 0);
        View row = rundown.getChildAt(position - rundown.getFirstVisiblePosition());
        rundown.performItemClick(row, position, rundown.getItemIdAtPosition(position));
        row.findViewById(R.id.button_play_now_rundown_item).performClick();
        assertEquals(((NFLVideo) rundown.getItemAtPosition(position)).getVideoIdentifier(), nextPlayed("1001"));
    }

    private int progress() {
        return ((MainActivity) mHost.top()).getVideoPlayer().getProgress();
    }

    /** A one-finger fling to the right, which asks for the previous video. */
    private void swipeRight(View controls) {
        long down = SystemClock.uptimeMillis();
        float y = controls.getHeight() / 2f;
        controls.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, y, 0));
        controls.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 200, y, 0));
        controls.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 350, y, 0));
        mHost.idle();
    }
}
