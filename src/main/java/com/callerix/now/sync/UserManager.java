package com.callerix.now.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.callerix.now.api.nflnow.NFLNowApiClient;
import com.callerix.now.api.sso.SSOApiClient;
import com.callerix.now.api.sso.model.LoginData;
import com.callerix.now.api.sso.model.NewUser;
import com.callerix.now.common.CommBus;
import com.callerix.now.common.NflNowApplication;
import com.callerix.now.db.now.NowDBHelper;
import com.callerix.now.events.EntitlementsEvent;
import com.callerix.now.events.login.LoginEvent;
import com.callerix.now.net.functions.RetryFunc;
import com.callerix.now.observers.NetworkAwareObserver;
import com.callerix.now.observers.entitlement.LoadEntitlementObserver;
import com.callerix.now.sync.identity.AuthConstants;
import com.callerix.now.sync.identity.Me;
import com.callerix.now.sync.observers.LoginObserver;
import com.callerix.now.sync.observers.PasswordResetObserver;
import com.callerix.now.sync.observers.RegisterObserver;
import com.callerix.now.util.Logger;

import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Static entry points for SSO sign-up, login, logout and account storage; they keep Me in step
 * with the AccountManager account of type SSO_ACCOUNT_TYPE.
 */
public final class UserManager {
    private static final String TAG = "UserManager";
    /**
     * Periodic sync interval in seconds: 60 * 60 * 23 = 82800, i.e. 23 hours.
     */
    private static final long SYNC_FREQUENCY_SECS = 60 * 60 * 23; //23 HOURS
    /**
     * Sync authority; setIsSyncable, addPeriodicSync and requestSync must all use this same value
     * or the syncs target another provider.
     */
    private static final String AUTHORITY = "com.callerix.now.provider.auth";

    private UserManager(){}

    /**
     * Fetches the current logged in user profile.
     */
    public static void loadCredentials() {
        // Runs on the io scheduler because blockingGetAuthToken blocks; the result is delivered on
        // the main thread to LoadIdentityObserver.
        Observable.create(new Observable.OnSubscribe<Me>() {
            @Override
            public void call(Subscriber<? super Me> subscriber) {
                try {
                    AccountManager accountManager = AccountManager.get(NflNowApplication.instance().getApplicationContext());
                    if (accountManager != null ) {
                        Account[] accounts = accountManager.getAccountsByType(AuthConstants.SSO_ACCOUNT_TYPE.toString());
                        // Only the first account of the type is used; any others are ignored.
                        if (accounts.length > 0) {
                            Account account = accounts[0];
                            // A sync is requested for the account after this block whether or not
                            // the token was obtained.
                            try {
                                // With notifyAuthFailure false no notification is shown; a failure
                                // surfaces as one of the exceptions below.
                                final String authToken = accountManager.blockingGetAuthToken(
                                        account, AuthConstants.SSO_AUTHTOKEN_TYPE.toString(), false);
                                final String fantasyToken = accountManager.getUserData(account, "FantasyAuthToken");
                                final String fantasyUserId = accountManager.getUserData(account, "FantasyUserId");
                                final String credentials = accountManager.getUserData(account, "FantasyCreds");
                                // A missing "NewUser" value gives false.
                                final boolean isNewUser = Boolean.valueOf(accountManager.getUserData(account, "NewUser"));
                                final String accountName = account.name;
                                final String deviceId = accountManager.getUserData(account, "DeviceID");
                                Me.setMe(authToken, fantasyToken, fantasyUserId, accountName, credentials, isNewUser, deviceId);
                            } catch (OperationCanceledException e){
                                // Any token failure clears Me, so onNext receives null and posts
                                // LOGIN_ERROR.
                                Logger.e(TAG, e);
                                Me.removeCredentials(); // seems like we must purge the current account if there is any
                            } catch (IOException e) {
                                Logger.e(TAG, e);
                                Me.removeCredentials(); // seems like we must purge the current account if there is any
                            } catch (AuthenticatorException e) {
                                Logger.e(TAG, e);
                                Me.removeCredentials(); // seems like we must purge the current account if there is any
                            }
                            // Initiate a sync for the stored account
                            ContentResolver.requestSync(account, AUTHORITY, new Bundle());
                        }
                    }
                    // With no stored account Me is left as it was, so this emits the existing
                    // persona or null.
                    subscriber.onNext(Me.getMe());
                    subscriber.onCompleted();
                } catch (Exception e){
                    // Failures outside the token fetch go to onError, not onNext.
                    subscriber.onError(e);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new LoadIdentityObserver());
    }

    /**
     * Clears the identity before the request so nothing acts as the previous user meanwhile;
     * RegisterObserver gets the result on the main thread.
     */
    public static void register(@NonNull Context context, @NonNull NewUser user) {
        Me.removeCredentials(); // immediately invalidate any user identity
        // Create a sign up api call
        final SSOApiClient client = new SSOApiClient();

        // Call the api call and pass in the user payload
        client.register(user).retry(new RetryFunc(context, true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RegisterObserver(context));
    }

    /**
     * Same ordering as register. GCMRegistrationId may be null and is passed on unchanged.
     */
    public static void login(@NonNull Context context, @NonNull String userName, @NonNull String password, @Nullable String GCMRegistrationId) {
        Me.removeCredentials(); // immediately invalidate any user identity
        // Create a sign in api call
        final SSOApiClient client = new SSOApiClient();

        // Call the login method and pass in the credentials
        client.login(userName, password, GCMRegistrationId).retry(new RetryFunc(context, true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoginObserver(context));
    }

    /**
     * Unlike login and register, the current identity is kept.
     */
    public static void passwordReset(@NonNull Context context, @NonNull String email) {
        // Create a password reset api call
        final SSOApiClient client = new SSOApiClient();

        // Call the password reset method
        client.passwordReset(email).retry(new RetryFunc(context, true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PasswordResetObserver());
    }

    /**
     * Logs out user by clearing all user data modules.
     * @param context of the invocation, can be from Activity or a Service
     */
    public static void logout(@NonNull Context context) {
        // Without an identity holding a token there is nothing to invalidate, so nothing happens:
        // no account removal, no local wipe, no events.
        Me me = Me.getMe();
        if (me == null || TextUtils.isEmpty(me.getAuthToken())){
            Logger.e(TAG, "Unable to log out user!");
            return;
        }

        AccountManager accountManager = AccountManager.get(context.getApplicationContext());
        // The token is invalidated first, while its value is still known from Me; removeAccount is
        // then fired without a callback.
        if (accountManager != null) {

            // Kill the auth token first
            accountManager.invalidateAuthToken(AuthConstants.SSO_AUTHTOKEN_TYPE.toString(), me.getAuthToken());

            // Wipe everything from the account store
            Account nflAccounts[] = accountManager.getAccountsByType(AuthConstants.SSO_ACCOUNT_TYPE.toString());
            // Removes every account of the SSO type, not only the first.
            for (Account account : nflAccounts) {
                accountManager.removeAccount(account, null, null);
            }
        }

        // TODO: Have NFLNow data provider listen for bus events and do this data wipe in an event
        // TODO: Hook in fantasy account when implemented
        // Wipe the local data
        NowDBHelper nfldb = new NowDBHelper(context.getApplicationContext());
        // TODO: Lame, should be eliminated when NOW is compatible
        nfldb.removeCachedPlaylist(-1);

        // Wipe the current user persona
        Me.removeCredentials();

        // Broadcast event bus events
        CommBus.getInstance().postSticky(new EntitlementsEvent("ANONYMOUS"));
        // Sticky posts, so subscribers that register later still receive the anonymous entitlement
        // and the logged-out state.
        CommBus.getInstance().postSticky(new LoginEvent(LoginEvent.LoginStatus.LOGGED_OUT));
    }

    /**
     * Stores a successful SSO login as an Android account, sets Me, schedules syncs and refreshes
     * entitlements. Returns silently when username or token is null.
     */
    public static void saveAccount(@NonNull Context context, @NonNull LoginData data) {
        // Get username
        String userName = data.getUsername();

        // Get SSO token
        String authToken = data.getToken();
        if (userName == null || authToken == null) {
            return;
        }

        // Get account manager
        AccountManager accountManager = AccountManager.get(context.getApplicationContext());

        // Create account
        final Account account = new Account(userName, AuthConstants.SSO_ACCOUNT_TYPE.toString());

        // Without an AccountManager none of the steps below run, including the Me update.
        if (accountManager != null) {
            String credentials = data.getUserCredentials();
            boolean isNewUser = data.isUserNew();
            String deviceId = data.getNFLNowDeviceId();
            // If an account with this name already exists, addAccountExplicitly returns false, yet
            // the token and data below are still written to that account.
            Logger.d(TAG, "Save Account with device ID " + deviceId);
            // Save account in the account manager
            accountManager.addAccountExplicitly(account, null, null);
            accountManager.setAuthToken(account, AuthConstants.SSO_AUTHTOKEN_TYPE.toString(), authToken);
            // These keys are read back by loadCredentials; "FantasyAuthToken" and "FantasyUserId"
            // are not written here, so Me gets null for both.
            accountManager.setUserData(account, "NewUser", String.valueOf(isNewUser));
            accountManager.setUserData(account, "AuthExpiration", data.getTokenTimestamp());
            accountManager.setUserData(account, "DeviceID", deviceId);
            accountManager.setUserData(account, "FantasyCreds", credentials);
            // Update user persona
            Me.setMe(authToken, null, null, account.name, credentials, isNewUser, deviceId);

            // Set up and notify the sync service of this account
            Bundle params = new Bundle();
            // The account is made syncable, set to sync automatically and given the 23-hour
            // periodic sync before the immediate one is requested.
            ContentResolver.setIsSyncable(account, UserManager.AUTHORITY, 1);
            ContentResolver.setSyncAutomatically(account, UserManager.AUTHORITY, true);
            ContentResolver.addPeriodicSync(account, UserManager.AUTHORITY, params, UserManager.SYNC_FREQUENCY_SECS);
            syncNow(account);

            // Update the entitlement status
            NFLNowApiClient client = NFLNowApiClient.buildNFLEntitlementsClient();
            // Entitlements are refreshed only when the client could be built; results are observed
            // on io, not the main thread.
            if (client != null) {
                client.getEntitlements()
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(new LoadEntitlementObserver());
            }
        }
    }

    /**
     * Removes only the first SSO account and clears cached playlists; unlike logout it leaves Me
     * and the auth token alone and posts no events.
     */
    public static void deleteAccount(@NonNull Context context) {
        //Delete the account
        Account nflAccount;
        final AccountManager accountManager = AccountManager.get(context.getApplicationContext());
        if (accountManager != null){
            final Account nflAccounts[] = accountManager.getAccountsByType(AuthConstants.SSO_ACCOUNT_TYPE.toString());
            if(nflAccounts.length > 0)
            {
                nflAccount = nflAccounts[0]; //Assume only one account is registered.
                accountManager.removeAccount(nflAccount, null, null);
            }
        }
        // TODO: Have NFLNow data provider listen for bus events and do this data wipe in an event
        // Delete the local data
        NowDBHelper nfldb = new NowDBHelper(context.getApplicationContext());
        // TODO: lame, should be eliminated when NOW is compatible!
        nfldb.removeCachedPlaylist(-1);
    }

    /**
     * Expedited and manual flags ask the sync framework to run this sync at once rather than wait
     * for its normal scheduling.
     */
    private static void syncNow(Account account) {
        // Pass the settings flags by inserting them in a bundle
        final Bundle settingsBundle = new Bundle();
        // Invoke with expedited sync settings applied
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        // Force a manual sync
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);

        // Request the sync
        ContentResolver.requestSync(account, AUTHORITY, settingsBundle);
    }

    /**
     * Handles the persona loaded at startup: onNext publishes the login status, then onCompleted
     * starts an entitlement check.
     */
    private static final class LoadIdentityObserver extends NetworkAwareObserver<Me> {

        @Override
        public void onCompleted() {
            NFLNowApiClient client = NFLNowApiClient.buildNFLEntitlementsClient();
            if (client == null) {
                Logger.e(TAG, "Unable to start entitlements update. Failed to build entitlements client!");
                return;
            }
            // Check the user token after startup
            client.getEntitlements().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new LoadEntitlementObserver());
        }

        @Override
        public void onNext(Me identity) {
            // Null means no usable account or token was found.
            if (identity != null) {
                Logger.d(TAG, "Successfully logged in with: %s", identity.getAccountName());
                // Replaces sPersona with a new instance built from the same values.
                Me.setMe(identity.getAuthToken(), identity.getFantasyToken(), identity.getFantasyUserId(),
                        identity.getAccountName(), identity.getCredentials(), identity.isNewUser(), identity.getDeviceId());
                CommBus.getInstance().post(new LoginEvent(LoginEvent.LoginStatus.LOGGED_IN));
            } else {
                Logger.d(TAG, "Login failed.");
                Me.removeCredentials();
                CommBus.getInstance().post(new LoginEvent(LoginEvent.LoginStatus.LOGIN_ERROR, "Unable to load profile"));
            }
        }
    }
}
