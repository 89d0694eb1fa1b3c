/*
 * Signs a user in, opens feedback from the drawer and sends a note, then reads what the test
 * server stored under notes. On phones the feedback screen is the main fragment; on tablets it is
 * a dialog tagged feedbackModal. send() works with either, since it needs only the fragment's
 * view. The second test covers an empty note and an unreachable server, which must leave the
 * screen open, show the error dialog and store nothing.
 */
package com.callerix.now.fragments.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.callerix.now.R;
import com.callerix.now.activities.MainActivity;
import com.callerix.now.fragments.GenericInterruptDialogFragment;
import com.callerix.now.fragments.channel.ChannelBrowserFragment;
import com.callerix.now.host.AppTest;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Sending feedback: the signed-in user's note reaches HelpSpot (the backend replacement).
 */
public class FeedbackTest extends AppTest {

    /**
     * Returns the activity so tests can look up dialogs in its fragment manager. It does not wait
     * for the screen, so each caller waits in the way its layout needs.
     */
    private MainActivity openFeedback() {
        MainActivity main = startApp();
        signIn("alice@example.com", "owls-fan-1");
        tapDrawerItem(R.id.feedback);
        return main;
    }

    private void send(Fragment screen, String note) {
        ((EditText) screen.getView().findViewById(R.id.feedback_note)).setText(note);
        // performClick runs the button's own listener, so the app's real send path is exercised.
        screen.getView().findViewById(R.id.button_submit_feedback).performClick();
    }

    @Test
    public void signedInNoteIsStoredAndConfirmed() {
        openFeedback();
        mHost.waitFor("the feedback screen", TIMEOUT_MS, () -> mainFragment() instanceof FeedbackFragment);
        send(mainFragment(), "More replays, please");
        // Returning to the browser marks the end of the send; only after that are the stored note
        // and the toast read.
        mHost.waitFor("the screen to close", TIMEOUT_MS, () -> mainFragment() instanceof ChannelBrowserFragment);

        JsonObject note = mHost.server().stored("notes").get(0).getAsJsonObject();
        assertEquals("More replays, please", note.get("tNote").getAsString());
        assertEquals("alice", note.get("sUserId").getAsString());
        assertEquals("52", note.get("xCategory").getAsString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.feedback_success),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyNoteSendsNothingAndFailingHostShowsError() {
        MainActivity main = openFeedback();
        mHost.waitFor("the feedback screen", TIMEOUT_MS, () -> mainFragment() instanceof FeedbackFragment);
        Fragment screen = mainFragment();
        // With no text typed, the submit button starts out disabled.
        assertTrue(!screen.getView().findViewById(R.id.button_submit_feedback).isEnabled());
        send(screen, "");
        // Idling gives anything started by the empty send a chance to run, so the final zero count
        // covers it too.
        mHost.idle();

        // HelpSpot does not answer.
        System.setProperty("callerix.server", "http://127.0.0.1:1");
        send(screen, "Is anyone there?");
        String title = main.getString(R.string.feedback_intercept_title);
        // The wait checks the tag, that a dialog is showing, and its header text, because a dialog
        // under this tag could carry another message.
        mHost.waitFor("the error dialog", TIMEOUT_MS, () -> {
            GenericInterruptDialogFragment dialog = (GenericInterruptDialogFragment) main.getSupportFragmentManager()
                    .findFragmentByTag(GenericInterruptDialogFragment.class.getSimpleName());
            return dialog != null && dialog.getDialog() != null && title.equals(((TextView) dialog.getDialog()
                    .findViewById(R.id.generic_interrupt_header)).getText().toString());
        });
        // After the failure the feedback screen stays open, so the note can be sent again.
        assertTrue(mainFragment() instanceof FeedbackFragment);
        // Zero stored notes covers both the empty send and the one aimed at the unreachable
        // address.
        assertEquals(0, mHost.server().stored("notes").size());
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletNoteIsSentFromDialog() {
        MainActivity main = openFeedback();
        mHost.idle();
        // On a large screen the feedback opens as a dialog fragment tagged feedbackModal instead
        // of replacing the main fragment.
        FeedbackDialogFragment dialog = (FeedbackDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("feedbackModal");
        assertNotNull(dialog);
        send(dialog, "Great on my tablet");
        // The tag leaving the fragment manager marks the dialog as dismissed after the send.
        mHost.waitFor("the dialog to close", TIMEOUT_MS, () -> main.getSupportFragmentManager()
                .findFragmentByTag("feedbackModal") == null);
        assertEquals("Great on my tablet", mHost.server().stored("notes").get(0).getAsJsonObject()
                .get("tNote").getAsString());
    }
}
