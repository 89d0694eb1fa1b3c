/*
 * Opens password recovery from the sign-in dialog and tries three addresses in turn. A non-address
 * leaves the send button disabled. An unknown address shows the error and keeps the confirmation
 * hidden. A known address replaces the initial layout with the confirmation.
 */
package com.callerix.now.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.callerix.now.R;
import com.callerix.now.sync.AccountAppTest;

import org.junit.Test;

/**
 * Password recovery from the sign-in dialog's "forgot password".
 */
public class PasswordRecoveryTest extends AccountAppTest {

    @Test
    public void unknownEmailShowsErrorAndKnownEmailIsSent() {
        startApp();
        tapDrawerItem(R.id.signin);
        loginDialog().getView().findViewById(R.id.action_forgot_password).performClick();
        mHost.idle();
        PasswordRecoveryActivity recovery = (PasswordRecoveryActivity) mHost.top();
        View send = recovery.findViewById(R.id.password_button);
        EditText email = (EditText) recovery.findViewById(R.id.email);
        email.setText("not an address");
        // Idling lets the text change reach the screen before the button's state is read.
        mHost.idle();
        assertFalse(send.isEnabled());

        email.setText("nobody@example.com");
        mHost.idle();
        send.performClick();
        // The recovery request answers asynchronously, so this polls for the error text until the
        // timeout.
        mHost.waitFor("the error", TIMEOUT_MS, () -> hasText(recovery.findViewById(R.id.error_tooltip),
                "No account uses that e-mail address."));
        assertEquals(View.GONE, recovery.findViewById(R.id.finish_layout).getVisibility());

        email.setText("alice@example.com");
        mHost.idle();
        send.performClick();
        mHost.waitFor("the confirmation", TIMEOUT_MS, () ->
                recovery.findViewById(R.id.finish_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, recovery.findViewById(R.id.initial_layout).getVisibility());
    }

    /**
     * A depth-first search for a TextView whose whole text equals the given string; a partial
     * match doesn't count.
     */
    static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // The condition checks the view's type on every pass, so for a view that isn't a group the
        // loop never runs and the search returns false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
