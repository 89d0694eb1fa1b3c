/*
 * Refreshes the signed-in user's credentials each time the system runs a sync for the account,
 * using its stored user data. onPerformSync first checks the SSO login token: when it is not close
 * to expiry, the stored token and details are loaded into Me. In either case the app config is
 * then fetched and, once that stream completes, the token is renewed and written back to the
 * AccountManager. It then checks the Fantasy token: missing or expired values start a Fantasy
 * login whose observer saves the new token, user id and a one-day expiry. Otherwise the saved
 * values go straight to Me. Network calls run on RxJava schedulers, so their results arrive after
 * onPerformSync has returned.
 */
package com.callerix.now.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;

import com.callerix.now.api.config.ConfigApiClient;
import com.callerix.now.api.config.model.AppConfig;
import com.callerix.now.api.sso.SSOApiClient;
import com.callerix.now.api.sso.model.AuthRefresh;
import com.callerix.now.api.sso.model.FantasyResponse;
import com.callerix.now.common.CommBus;
import com.callerix.now.common.NflNowApplication;
import com.callerix.now.events.AppConfigEvent;
import com.callerix.now.events.fantasy.FantasyLoginEvent;
import com.callerix.now.net.functions.RetryFunc;
import com.callerix.now.observers.NetworkAwareObserver;
import com.callerix.now.sync.identity.AuthConstants;
import com.callerix.now.sync.identity.Me;
import com.callerix.now.util.Logger;

import java.io.IOException;

import org.joda.time.DateTime;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Runs a sync with the account. At that time, we request new credentials from the account manager and
 * update the current user (if we can).
 *
 * IMPORTANT NOTE: You cannot dispose the authentication UI here, since this is run as an
 * {@link AbstractThreadedSyncAdapter}, which runs on at least 1 additional thread (if not multiple).
 */
public class NFLNowSyncAdapter extends AbstractThreadedSyncAdapter {
    private static final String TAG = "NFLNowSyncAdapter";

    /**
     * Width of the window before expiry in which the stored login token is treated as about to
     * expire.
     */
    private static final int RENEWAL_PERIOD_HRS = 2;
    /**
     * Lifetime given to a saved Fantasy login, and to a failed attempt: one day in milliseconds
     * (86,400,000).
     */
    private static final long FANTASY_EXPIRATION_MS = DateUtils.DAY_IN_MILLIS;
    /**
     * These names are the keys under which values are kept as AccountManager user data for the
     * account.
     */
    public static final String NFLNOW_DEVICE_ID_ARG = "DeviceID";
    public static final String FANTASY_TOKEN_ARG = "FantasyAuthToken";
    public static final String FANTASY_USERID_ARG = "FantasyUserId";
    public static final String FANTASY_EXPIRATION_ARG = "FantasyExpiration";
    public static final String CREDS_ARG = "FantasyCreds";
    public static final String NEW_USER_ARG = "NewUser";
    public static final String AUTH_KEY_EXPIRY_ARG = "AuthExpiration";

    private final AccountManager mAccountManager;

    public NFLNowSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mAccountManager = AccountManager.get(context);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        // Login is checked first because its synchronous part fills Me, and the Fantasy login
        // observer needs Me with an account name already set.
        verifyLoginCredentials(account);
        verifyFantasyCredentials(account);
    }

    /**
     * If there is an account, loads its stored credentials when they are still valid and
     * starts renewing the authentication token.
     */
    private void verifyLoginCredentials(Account account) {
        if (account != null) {

            // Verify if the authentication token needs to be refreshed. If not,
            // let's simply continue on loading up.
            String expiry = mAccountManager.getUserData(account, AUTH_KEY_EXPIRY_ARG);

            // Expiry is kept as a date-time string. With a current time of 10:00, an expiry of
            // 11:30 falls before 12:00 and takes this branch; an expiry of 13:00, or none at all,
            // takes the other one.
            if (expiry != null && DateTime.parse(expiry).isBefore(DateTime.now().plusHours(RENEWAL_PERIOD_HRS))) {
                Logger.d(TAG, "Credentials expiring soon. Starting renewal");
                prepareForRenewal(account);
            } else {
                Logger.d(TAG, "Credentials valid. Loading details.");
                finishLoadingCredentials(account);
                // Renewal runs in both branches; the only difference is whether the stored token
                // is loaded into Me first.
                prepareForRenewal(account);
            }
        }
    }

    private void verifyFantasyCredentials(Account account) {
        // #1 - Check for existing credentials.
        String savedToken = mAccountManager.getUserData(account, FANTASY_TOKEN_ARG);
        String savedUserId = mAccountManager.getUserData(account, FANTASY_USERID_ARG);
        String expiry = mAccountManager.getUserData(account, FANTASY_EXPIRATION_ARG);

        // A missing token or user id forces a login whatever the expiry says; otherwise a stored
        // expiry, kept as epoch milliseconds, forces one once the current time reaches it.
        if ((savedToken == null || savedUserId == null) && account != null) {
            Logger.d(TAG, "No Fantasy credentials found. Attempting to login...");
            final SSOApiClient loginClient = new SSOApiClient();
            loginClient.loginFantasy()
                        .observeOn(Schedulers.computation())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new OnFantasyLoginObserver(account));
        } else if (account != null && expiry != null && System.currentTimeMillis() >= Long.parseLong(expiry)) {
            Logger.d(TAG, "Fantasy credentials have expired. Attempting to login...");
            final SSOApiClient loginClient = new SSOApiClient();
            loginClient.loginFantasy()
                    .observeOn(Schedulers.computation())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new OnFantasyLoginObserver(account));
        } else {
            // Reached when both values are present and the expiry is absent or still in the
            // future.
            Logger.d(TAG, "Credentials accepted. Logging in...");
            Me.updateMyFantasyCredentials(savedToken, savedUserId);
        }
    }

    /**
     * Loads the app configuration first; once that's completed, the credentials of the
     * existing account are renewed.
     *
     * @param account The account that is in use.
     */
    private void prepareForRenewal(@NonNull Account account) {
        final ConfigApiClient config = new ConfigApiClient();
        // The config request and its callbacks both run on the io scheduler. Renewal happens only
        // from DoRenewal.onCompleted, so a config error means no token renewal during this sync.
        config.getAppConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new DoRenewal(account));
    }

    private void renewCredentials(Account account) {
        // The refresh request sends the stored credentials, the stored device id and the current
        // push registration id together.
        String pushToken = NflNowApplication.instance().getPushRegId();
        String deviceId = mAccountManager.getUserData(account, NFLNOW_DEVICE_ID_ARG);
        String cred = mAccountManager.getUserData(account, CREDS_ARG);

        final SSOApiClient client = new SSOApiClient();
        // Failed attempts go through RetryFunc before reaching OnRefreshToken, whose callbacks are
        // delivered on the main thread.
        client.refreshAuthToken(cred, deviceId, pushToken)
                .retry(new RetryFunc(getContext(), true))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new OnRefreshToken(account));
    }

    private void finishLoadingCredentials(Account account) {
        try {
            // This call blocks until the AccountManager answers, so it relies on running on the
            // sync adapter's background thread rather than the main thread.
            String prevToken = mAccountManager.blockingGetAuthToken(account,
                    AuthConstants.SSO_AUTHTOKEN_TYPE.toString(), true);
            String creds = mAccountManager.getUserData(account, CREDS_ARG);
            String deviceId = mAccountManager.getUserData(account, NFLNOW_DEVICE_ID_ARG);
            // A missing flag parses as false.
            boolean isNewUser = Boolean.parseBoolean(mAccountManager.getUserData(account, NEW_USER_ARG));
            String username = account.name;

            Me user = Me.getMe();
            // An existing Me keeps its Fantasy token, Fantasy user id, credentials and new-user
            // flag, and only the login token, user name and device id are taken from the account.
            // Without one, Me is built from the account data with no Fantasy values yet.
            if (user != null) {
                Me.setMe(prevToken, user.getFantasyToken(), user.getFantasyUserId(), username, user.getCredentials(), user.isNewUser(), deviceId);
            } else {
                Me.setMe(prevToken, null, null, username, creds, isNewUser, deviceId);
            }
        } catch (OperationCanceledException ex) {
            // On any of these failures Me is left as it was, and the caller still goes on to
            // renew.
            Logger.e(TAG, ex, "Failed to complete sync operation.");
        } catch (IOException ex) {
            Logger.e(TAG, ex, "IO Exception occurred during sync.");
        } catch (AuthenticatorException ex) {
            Logger.e(TAG, ex, "Authentication failure occurred during sync.");
        }
    }

    /**
     * This will send out the {@link com.callerix.now.events.AppConfigEvent}, then it will renew the credentials,
     * which is handled by an instance of {@link NFLNowSyncAdapter.OnRefreshToken}.
     */
    private final class DoRenewal extends NetworkAwareObserver<AppConfig> {
        private Account mAccount;

        private DoRenewal(@NonNull Account account) {
            mAccount = account;
        }

        @Override
        public void onCompleted() {
            // Runs only after the config stream completes, so any AppConfigEvent from onNext has
            // been posted before the renewal request starts.
            renewCredentials(mAccount);
        }

        @Override
        public void onNext(@NonNull AppConfig appConfig) {
            final AppConfigEvent event = new AppConfigEvent(appConfig.build());
            // Posted as sticky so that a listener registering later still receives the latest
            // config.
            CommBus.getInstance().postSticky(event);
        }
    }

    /**
     * This will update the token for the account once the application configuration has been refreshed.
     */
    private final class OnRefreshToken extends NetworkAwareObserver<AuthRefresh> {

        private final Account mAccount;

        private OnRefreshToken(@NonNull Account account) {
            mAccount = account;
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable ex) {
            super.onError(ex);
            Logger.d(TAG, "Failed to update the authentication token.");
        }

        @Override
        public void onNext(AuthRefresh authRefresh) {
            Logger.d(TAG, "Auth token refresh complete.");

            // The new token and its expiry are written together. The expiry string is what the
            // next sync parses with DateTime.parse, so it has to be in a format that call accepts.
            mAccountManager.setAuthToken(mAccount,
                    AuthConstants.SSO_AUTHTOKEN_TYPE.toString(),
                    authRefresh.getAuthToken());

            mAccountManager.setUserData(mAccount, AUTH_KEY_EXPIRY_ARG,
                    authRefresh.getExpiryTime());
        }
    }

    /**
     * Handles the Fantasy login response.
     */
    private final class OnFantasyLoginObserver extends NetworkAwareObserver<FantasyResponse> {

        private Account mAccount;

        public OnFantasyLoginObserver(Account account) {
            mAccount = account;
        }

        @Override
        public void onCompleted() {
            // Reports success whenever the stream completes, including when onNext skipped saving
            // because Me was not set.
            CommBus.getInstance().postSticky(new FantasyLoginEvent(true));
        }

        @Override
        public void onError(Throwable t) {
            super.onError(t);
            Logger.d(TAG, "Unable to load Fantasy.");

            // Set expiry if we failed to login, so that we can check back in another day for credentials.
            mAccountManager.setUserData(mAccount, FANTASY_TOKEN_ARG, null);
            mAccountManager.setUserData(mAccount, FANTASY_USERID_ARG, null);
            // Stored tokens are cleared and an expiry one day ahead is recorded; Me's Fantasy
            // values are cleared too before the failure event is posted.
            mAccountManager.setUserData(mAccount, FANTASY_EXPIRATION_ARG, String.valueOf(System.currentTimeMillis() + FANTASY_EXPIRATION_MS));
            Me.updateMyFantasyCredentials(null, null);

            CommBus.getInstance().postSticky(new FantasyLoginEvent(false));
        }

        @Override
        public void onNext(FantasyResponse fantasyResponse) {
            Me user = Me.getMe();
            // Saving depends on Me already holding an account name; without it the response is
            // dropped and only an error is logged.
            if (user != null && user.getAccountName() != null) {
                Logger.d(TAG, "Loaded Fantasy profile for: %s", user.getAccountName());

                // Load Fantasy token and account info
                String token = fantasyResponse.getAuthToken();
                String id = fantasyResponse.getUserId();

                // Set expiry, so that we can check back in another day for credentials.
                mAccountManager.setUserData(mAccount, FANTASY_TOKEN_ARG, token);
                mAccountManager.setUserData(mAccount, FANTASY_USERID_ARG, id);
                // Expiry is now plus one day. For example, at 1,000 ms the stored value is
                // "86401000", and verifyFantasyCredentials logs in again once the clock reaches
                // it.
                mAccountManager.setUserData(mAccount, FANTASY_EXPIRATION_ARG, String.valueOf(System.currentTimeMillis() + FANTASY_EXPIRATION_MS));
                Me.updateMyFantasyCredentials(token, id);
            } else {
                Logger.e(TAG, "User identity is not set! Fantasy profile load failed.");
            }
        }
    }
}
