/*
 * Signs in through the drawer's sign-in dialog. Each test starts the app, opens the dialog and
 * fills both fields with enter. The first test checks the greeting, the hidden sign-in item, the
 * stored account and the alerts registration the server receives. The second checks that an empty
 * password disables the button, and that a wrong one shows an error and leaves no user and no
 * account.
 */
package com.callerix.now.fragments.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.callerix.now.R;
import com.callerix.now.common.CommBus;
import com.callerix.now.events.login.LoginEvent;
import com.callerix.now.sync.AccountAppTest;
import com.callerix.now.sync.identity.AuthConstants;
import com.callerix.now.sync.identity.Me;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Sign in from the drawer's Sign in, through the sign-in dialog.
 */
public class SignInTest extends AccountAppTest {

    @Test
    public void signInFromDrawerStoresAccountAndGreetsUser() {
        startApp();
        tapDrawerItem(R.id.signin);
        enter("alice@example.com", "owls-fan-1");
        loginDialog().getView().findViewById(R.id.sign_in_button).performClick();

        // Waits for the dialog to close and the greeting to show together, as the greeting is read
        // from the top activity after that.
        mHost.waitFor("the greeting", TIMEOUT_MS, () -> loginDialog() == null
                && mHost.top().findViewById(R.id.welcome_username).getVisibility() == View.VISIBLE);
        assertEquals("Welcome alice", ((TextView) mHost.top().findViewById(R.id.welcome_username)).getText().toString());
        assertEquals(View.GONE, mHost.top().findViewById(R.id.signin).getVisibility());
        // Index 0 fails with an index error if no account of that type was stored. The account's
        // name matches the greeting's name.
        assertEquals("alice", AccountManager.get(RuntimeEnvironment.getApplication())
                .getAccountsByType(AuthConstants.SSO_ACCOUNT_TYPE.toString())[0].name);
        // The device is registered for alerts with the user's entitlement.
        mHost.waitFor("the alerts registration", TIMEOUT_MS, () -> mHost.server().stored("registrations").size() > 0);
        // The check is textual: the stored registrations must contain the quoted REGISTERED state
        // somewhere.
        assertTrue(mHost.server().stored("registrations").toString().contains("\"REGISTERED\""));
    }

    @Test
    public void wrongPasswordShowsErrorAndEmptyPasswordIsRefused() {
        startApp();
        tapDrawerItem(R.id.signin);
        View signIn = loginDialog().getView().findViewById(R.id.sign_in_button);
        enter("alice@example.com", "");
        // With the password empty the button is disabled, so no click is tried.
        assertFalse(signIn.isEnabled());

        enter("alice@example.com", "owls-fan-2");
        signIn.performClick();
        // A wrong password shows the password error inside the dialog, so loginDialog() is still
        // there to read.
        mHost.waitFor("the sign-in error", TIMEOUT_MS, () ->
                loginDialog().getView().findViewById(R.id.text_password_error).getVisibility() == View.VISIBLE);
        // The sticky LoginEvent on CommBus holds the result of the last login.
        assertEquals(LoginEvent.LoginStatus.LOGIN_ERROR, CommBus.getInstance().getStickyEvent(LoginEvent.class).getStatus());
        assertNull(Me.getMe());
        assertEquals(0, AccountManager.get(RuntimeEnvironment.getApplication())
                .getAccountsByType(AuthConstants.SSO_ACCOUNT_TYPE.toString()).length);
    }

    /**
     * Sets both fields on every call, replacing earlier entries; the sign-in dialog must be open.
     */
    private void enter(String user, String password) {
        ((EditText) loginDialog().getView().findViewById(R.id.username)).setText(user);
        ((EditText) loginDialog().getView().findViewById(R.id.password)).setText(password);
    }
}
