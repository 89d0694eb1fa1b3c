/*
 * Drives the add-account path end to end. It builds the auth service, calls its binder's
 * addAccount as the system uid, and launches the intro screen with the returned KEY_INTENT. It
 * then signs in through the login screen and checks the bundle the account manager receives.
 */
package com.callerix.now.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.widget.EditText;

import com.callerix.now.R;
import com.callerix.now.sync.AccountAppTest;
import com.callerix.now.sync.NFLNowAuthService;
import com.callerix.now.sync.identity.AuthConstants;
import com.callerix.now.sync.identity.Me;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adding an account from Android's account settings: the system asks the app's authenticator,
 * starts the sign-in it answers with, and gets the signed-in account back.
 */
public class AddAccountTest extends AccountAppTest {

    @Test
    public void addAccountSignsInAndAnswersAccountManager() throws Exception {
        // The app has run before, so its config (with the sign-in service) is in.
        startApp();
        // Collects every onResult: first the authenticator's sign-in intent, then the sign-in
        // answer.
        List<Bundle> results = new ArrayList<>();
        IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                results.add(value);
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Any error fails the test, including the cancel sent when a sign-in screen
                // finishes without a result.
                throw new AssertionError(errorMessage);
            }
        };

        // The system's part: bind the authenticator the manifest declares, call it as the system
        // (which holds ACCOUNT_MANAGER) and start its answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Process.myPid(), Process.SYSTEM_UID,
                Manifest.permission.ACCOUNT_MANAGER);
        // onBind with the authenticator action returns the authenticator's binder, and asInterface
        // wraps it for direct calls.
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(NFLNowAuthService.class).create().get()
                        .onBind(new Intent("android.accounts.AccountAuthenticator")));
        // The authenticator's binder checks that its caller holds ACCOUNT_MANAGER; the grant above
        // gives that permission to the system uid used here.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        authenticator.addAccount(response, AuthConstants.SSO_ACCOUNT_TYPE.toString(),
                AuthConstants.SSO_AUTHTOKEN_TYPE.toString(), null, new Bundle());
        // Removing the intent empties the list, so the wait below ends only on the sign-in answer.
        Intent signIn = results.remove(0).getParcelable(AccountManager.KEY_INTENT);
        IntroActivity intro = mHost.launch(IntroActivity.class, signIn);

        intro.findViewById(R.id.button_login).performClick();
        mHost.idle();
        LoginActivity login = (LoginActivity) mHost.top();
        ((EditText) login.findViewById(R.id.username)).setText("alice@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("owls-fan-1");
        login.findViewById(R.id.sign_in_button).performClick();

        // The sign-in answers asynchronously, so this polls until the callback has run or the
        // timeout ends.
        mHost.waitFor("the account manager's answer", TIMEOUT_MS, () -> !results.isEmpty());
        // The expected account name is the username's part before the @, and the token must equal
        // the one Me holds after sign-in.
        assertEquals("alice", results.get(0).getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals(AuthConstants.SSO_ACCOUNT_TYPE.toString(), results.get(0).getString(AccountManager.KEY_ACCOUNT_TYPE));
        assertEquals(Me.getMe().getAuthToken(), results.get(0).getString(AccountManager.KEY_AUTHTOKEN));
        // Lets the pending finish calls run before the screens are checked.
        mHost.idle();
        assertTrue(login.isFinishing() && intro.isFinishing());
        assertTrue(mHost.top() instanceof MainActivity);
    }
}
