/*
 * Checks the sync that follows sign-in. It waits until the account manager holds an auth token
 * that differs from the one Me had at sign-in, checks that the stored expiry is in the future,
 * then waits for a fantasy login event and checks its user id and that Me's fantasy token is also
 * stored on the account.
 */
package com.callerix.now.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.callerix.now.events.fantasy.FantasyLoginEvent;
import com.callerix.now.sync.identity.AuthConstants;
import com.callerix.now.sync.identity.Me;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Keeping the session alive: the sync the app requests at sign-in renews the token and makes the
 * fantasy login.
 */
public class SessionSyncTest extends AccountAppTest {

    @Test
    public void syncRenewsTokenAndLogsIntoFantasy() {
        startApp();
        signIn("bruno@example.com", "foxes-fan-2");
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        // This takes the first account of the SSO type; if signIn added none, indexing the empty
        // array throws ArrayIndexOutOfBoundsException.
        Account account = accounts.getAccountsByType(AuthConstants.SSO_ACCOUNT_TYPE.toString())[0];
        // This is read right after sign-in, so the wait below ends only when the account holds a
        // different token.
        String signInToken = Me.getMe().getAuthToken();

        mHost.waitFor("the renewed token", TIMEOUT_MS, () -> !signInToken.equals(
                accounts.peekAuthToken(account, AuthConstants.SSO_AUTHTOKEN_TYPE.toString())));
        // The expiry the sync stored must parse as a date-time later than now.
        assertTrue(DateTime.parse(accounts.getUserData(account, NFLNowSyncAdapter.AUTH_KEY_EXPIRY_ARG)).isAfterNow());
        mHost.waitFor("the fantasy login", TIMEOUT_MS, () -> FantasyLoginEvent.getLatestFantasyLoginEvent() != null);
        assertTrue(FantasyLoginEvent.getLatestFantasyLoginEvent().isFantasyUser());
        assertEquals("7001", FantasyLoginEvent.getLatestFantasyLoginEvent().getFantasyUserId());
        assertNotNull(Me.getMe().getFantasyToken());
        // Me and the account manager must hold the same fantasy token.
        assertEquals(Me.getMe().getFantasyToken(), accounts.getUserData(account, NFLNowSyncAdapter.FANTASY_TOKEN_ARG));
    }
}
