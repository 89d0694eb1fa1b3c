/*
 * Opens the full screen player on the first video, opens its quality dialog and picks 720p, with
 * QualityListener registered on CommBus to hear each VideoQualityChangeEvent. After the close
 * button, the choice must be saved in the dialog's shared preferences as the radio button's id and
 * announced exactly once.
 */
package com.callerix.now.fragments.video.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;

import com.callerix.now.R;
import com.callerix.now.common.CommBus;
import com.callerix.now.events.video.VideoQualityChangeEvent;
import com.callerix.now.fragments.video.PlayerAppTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * Video quality: the full screen player's quality dialog saves the chosen quality and announces it
 * when closed.
 */
public class VideoQualityDialogTest extends PlayerAppTest {

    /** Hears the quality changes the app announces. */
    public static final class QualityListener {
        /**
         * Each announced quality in order; the test expects a single entry.
         */
        final List<Integer> mQualities = new ArrayList<>();

        /**
         * Records the event's quality value, which the test compares with a radio button id.
         */
        public void onEvent(VideoQualityChangeEvent event) {
            mQualities.add(event.videoQuality);
        }
    }

    @Test
    public void qualityDialogSavesTheChoiceWhenClosed() {
        startApp();
        nextPlayed(null);
        fullScreen();
        mHost.top().findViewById(R.id.video_controls_quality).performClick();
        mHost.idle();
        QualityListener listener = new QualityListener();
        // Registered after the dialog opens, so only changes from here on are heard.
        CommBus.getInstance().register(listener);

        View choices = dialog(VideoQualityDialogFragment.class).getView();
        // Auto is the starting choice.
        assertTrue(((RadioButton) choices.findViewById(R.id.video_quality_auto)).isChecked());
        choices.findViewById(R.id.video_quality_720p).performClick();
        choices.findViewById(R.id.video_quality_close_button).performClick();
        mHost.idle();

        // The stored value is the chosen radio button's id; 0 is the fallback when nothing is
        // saved.
        assertEquals(R.id.video_quality_720p, mHost.top().getSharedPreferences(
                VideoQualityDialogFragment.VIDEO_QUALITY_PREFS, Context.MODE_PRIVATE)
                .getInt(VideoQualityDialogFragment.VIDEO_QUALITY, 0));
        assertEquals(List.of(R.id.video_quality_720p), listener.mQualities);
    }
}
