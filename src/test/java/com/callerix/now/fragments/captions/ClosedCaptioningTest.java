/*
 * Plays a video full screen, opens the caption dialog from the player controls, and turns captions
 * on with a size, a text color and a raised edge. It then checks that the on flag is stored in
 * shared preferences. It also checks that the caption view's private style fields hold the
 * matching values, which style() reads by reflection.
 */
package com.callerix.now.fragments.captions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.Spinner;

import com.callerix.now.R;
import com.callerix.now.fragments.video.PlayerAppTest;

import org.junit.Test;

import java.lang.reflect.Field;

/**
 * Closed captions: the choices made in the player's caption dialog are kept and reach its caption
 * views.
 */
public class ClosedCaptioningTest extends PlayerAppTest {

    private static final int YELLOW = 0xFFFFFF00;

    @Test
    public void captionChoicesReachThePlayer() throws ReflectiveOperationException {
        startApp();
        nextPlayed(null);
        fullScreen();
        mHost.top().findViewById(R.id.video_controls_cc).performClick();
        mHost.idle();

        View choices = dialog(ClosedCaptioningDialogFragment.class).getView();
        choices.findViewById(R.id.cc_switch).performClick();
        ((Spinner) choices.findViewById(R.id.size_spinner)).setSelection(2);
        ((Spinner) choices.findViewById(R.id.text_color_spinner)).setSelection(5);
        choices.findViewById(R.id.cc_raised_button).performClick();
        mHost.idle();
        choices.findViewById(R.id.done_button).performClick();
        mHost.idle();

        // Only the on/off flag is read from preferences; the style choices are checked on the
        // caption view instead.
        assertTrue(mHost.top().getSharedPreferences("NFLNOW_APP", Context.MODE_PRIVATE).getBoolean("Captions", false));
        View captions = mHost.top().findViewById(R.id.caption_render_608_transitional);
        // The trace being checked: size entry 2 shows as a font rate of 200, text color entry 5 as
        // YELLOW, and the raised button as edge 2.
        assertEquals(200, style(captions, "mFontRate"));
        assertEquals(YELLOW, style(captions, "mFgColor"));
        assertEquals(2, style(captions, "mEdge"));
    }

    /** A styling value the player's caption view holds (the NexPlayer stand-in keeps them privately). */
    private static int style(View captionView, String name) throws ReflectiveOperationException {
        // The fields are declared on the view's superclass, so looking them up on the view's own
        // class would throw NoSuchFieldException. Changing that class hierarchy breaks this
        // lookup.
        Field field = captionView.getClass().getSuperclass().getDeclaredField(name);
        // Lifts the private access check so getInt can read the value; getInt also needs the field
        // to be an int.
        field.setAccessible(true);
        return field.getInt(captionView);
    }
}
