/*
 * Answers the account manager for the app's account type. addAccount, and getAuthToken when no
 * token is stored, return a KEY_INTENT bundle that opens the intro screen carrying the response,
 * so the started activity reports back itself. Otherwise getAuthToken answers at once with the
 * stored token and the account's name and type. confirmCredentials and updateCredentials return
 * null, hasFeatures answers false, and editProperties throws.
 */
package com.callerix.now.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.callerix.now.activities.IntroActivity;

/**
 * The account authenticator of the app's account type: adding an account opens the sign-in flow,
 * and an auth token is the one stored for the account at sign-in (or the sign-in flow again).
 */
public class NFLAccountAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Used to reach the AccountManager and to build the sign-in intent.
     */
    private final Context mContext;

    public NFLAccountAuthenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // Editing properties is not offered; any such request ends in this exception.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        return signInIntent(response);
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        String authToken = AccountManager.get(mContext).peekAuthToken(account, authTokenType);
        // isEmpty covers both a null token and an empty one, and either sends the user to sign in.
        // peekAuthToken only reads the token cached for the account and makes no request.
        if (TextUtils.isEmpty(authToken)) {
            return signInIntent(response);
        }
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // The label shown to the user is the token type string itself.
        return authTokenType;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // No feature is reported, so a request that needs any feature finds no account of this
        // type.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    /**
     * The intro screen, told that it was opened from the account settings, with the response to
     * hand the result back to.
     */
    private Bundle signInIntent(AccountAuthenticatorResponse response) {
        Intent intent = new Intent(mContext, IntroActivity.class);
        // False tells the intro screen it was opened from the account settings, not the normal app
        // start.
        intent.putExtra(IntroActivity.NORMAL_NAVI, false);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle result = new Bundle();
        // A KEY_INTENT result asks the account manager to start this activity instead of taking a
        // result now.
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }
}
