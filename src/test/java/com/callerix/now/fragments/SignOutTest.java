/*
 * Drives a signed-in user into Settings, chooses sign out from the drawer and confirms it, then
 * checks each place the signed-out state shows: the main fragment, the back stack, the cached
 * user, the system accounts, the last entitlement event and the sign-in button.
 */
package com.callerix.now.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.callerix.now.R;
import com.callerix.now.activities.MainActivity;
import com.callerix.now.events.EntitlementsEvent;
import com.callerix.now.common.CommBus;
import com.callerix.now.fragments.channel.ChannelBrowserFragment;
import com.callerix.now.fragments.settings.SettingsFragment;
import com.callerix.now.sync.AccountAppTest;
import com.callerix.now.sync.identity.AuthConstants;
import com.callerix.now.sync.identity.Me;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Sign out from the drawer, after its confirmation.
 */
public class SignOutTest extends AccountAppTest {

    @Test
    public void signOutReturnsToChannelBrowserAsAnonymous() {
        startApp();
        signIn("alice@example.com", "owls-fan-1");
        tapDrawerItem(R.id.settings);
        // Settings is opened first so that the later check shows sign-out leaving it, not just a
        // home screen that was never left.
        assertTrue(mainFragment() instanceof SettingsFragment);

        tapDrawerItem(R.id.signout);
        // The confirmation is found by a tag equal to GenericObservableDialogFragment's simple
        // class name. If it never opened, confirm is null and the next line throws.
        DialogFragment confirm = (DialogFragment) ((MainActivity) mHost.top()).getSupportFragmentManager()
                .findFragmentByTag(GenericObservableDialogFragment.class.getSimpleName());
        confirm.getView().findViewById(R.id.generic_interrupt_positive_button).performClick();
        // Lets the work posted by the confirm click run before anything is checked.
        mHost.idle();

        assertTrue(mainFragment() instanceof ChannelBrowserFragment);
        // A count of one means the browser is the only entry left, so Back cannot return to
        // Settings.
        assertEquals(1, ((MainActivity) mHost.top()).getSupportFragmentManager().getBackStackEntryCount());
        assertNull(Me.getMe());
        // Zero accounts of the SSO type shows that the account left the system AccountManager, not
        // only the cached Me.
        assertEquals(0, AccountManager.get(RuntimeEnvironment.getApplication())
                .getAccountsByType(AuthConstants.SSO_ACCOUNT_TYPE.toString()).length);
        assertEquals(EntitlementsEvent.State.ANONYMOUS, CommBus.getLastEntitlementUpdate().getState());
        assertEquals(View.VISIBLE, mHost.top().findViewById(R.id.signin).getVisibility());
    }
}
