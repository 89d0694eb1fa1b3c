/*
 * Builds Retrofit services for the authentication server and offers login, synchronous login,
 * fantasy login, registration, token refresh and password reset on top of them. Each public call
 * builds a new service object. Most calls take the endpoint URL from the current AppConfig after
 * ResourceEndpointVerifier accepts it. Password reset instead uses a legacy service whose base
 * address comes from EndptMgr.server. If the config-based service cannot be built, the Observable
 * methods fail with a NullPointerException, and loginSync logs and returns null. Login and
 * registration requests carry an app key chosen by the application's phone or tablet mode.
 */
package com.callerix.now.api.sso;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.callerix.now.api.config.model.AppConfig;
import com.callerix.now.api.config.model.ResourceEndpoint;
import com.callerix.now.api.sso.model.AuthRefresh;
import com.callerix.now.api.sso.model.AuthRefreshRequest;
import com.callerix.now.api.sso.model.FantasyResponse;
import com.callerix.now.api.sso.model.LoginData;
import com.callerix.now.api.sso.model.LoginRequestData;
import com.callerix.now.api.sso.model.NewUser;
import com.callerix.now.api.sso.model.PasswordHelpData;
import com.callerix.now.api.sso.model.RegisterRequestData;
import com.callerix.now.api.sso.rest.LegacySSORetrofitService;
import com.callerix.now.api.sso.rest.SSORetrofitService;
import com.callerix.now.common.Constants;
import com.callerix.now.common.EndptMgr;
import com.callerix.now.common.NflNowApplication;
import com.callerix.now.sync.identity.Me;
import com.callerix.now.util.Logger;
import com.callerix.now.util.verifiers.ResourceEndpointVerifier;

import retrofit.RestAdapter;

import rx.Observable;

public class SSOApiClient {

    /**
     * Log tag used when synchronous login cannot build its service.
     */
    private static final String TAG = "SSOApiClient";

    /**
     * Used only by passwordReset. It skips AppConfig and starts from a plain RestAdapter.Builder,
     * so unlike buildServiceObject it has no null result.
     */
    @NonNull
    private LegacySSORetrofitService buildLegacyServiceObject() {
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(EndptMgr.server("https://auth.example"))
                .build();
        // The log level is applied to the built adapter, so it covers requests made through the
        // service it creates.
        adapter.setLogLevel(Constants.RETROFIT_LOG_LEVEL_SSO);
        return adapter.create(LegacySSORetrofitService.class);
    }

    /**
     * Returns null when there is no AppConfig or when its authentication endpoint fails
     * ResourceEndpointVerifier, so every caller must check. A new adapter is built on each call,
     * so a changed endpoint in the config is used by the next request.
     */
    @Nullable
    private SSORetrofitService buildServiceObject() {

        SSORetrofitService retrofitService = null;

        AppConfig appConfig = AppConfig.getAppConfig();
        if (null != appConfig) {
            ResourceEndpoint authenticationEndpoint = appConfig.getEndpointsConfig().getAuthenticationEndpoint();
            if (ResourceEndpointVerifier.isValid(authenticationEndpoint)) {
                // Starts from the builder EndptMgr constructs and only sets the configured URL as
                // the endpoint.
                RestAdapter adapter = EndptMgr.instance().constructAdapterBuilder()
                        .setEndpoint(authenticationEndpoint.getUrl())
                        .build();
                adapter.setLogLevel(Constants.RETROFIT_LOG_LEVEL_SSO);
                retrofitService = adapter.create(SSORetrofitService.class);
            }
        }

        return retrofitService;
    }

    /**
     * Asynchronous login.
     *
     * @param username        Login username
     * @param password        Login password
     * @param pushToken Android GCM registration token
     * @return Observable emitting the login data, or an error if the API client could not be built
     */
    @NonNull
    public Observable<LoginData> login(@NonNull String username, @NonNull String password, @Nullable String pushToken) {
        final SSORetrofitService service = buildServiceObject();
        // A failed build is delivered through the returned Observable's onError rather than
        // thrown.
        if (service != null) {
            final String appId = getAppKey();
            return service.login(new LoginRequestData(appId, username, password, pushToken));
        } else {
            return Observable.error(new NullPointerException("Unable to build SSO API Client"));
        }
    }

    /**
     * Synchronous login.
     *
     * @param username        Login username
     * @param password        Login password
     * @param pushToken Android GCM registration token
     * @return Login data from the service, <code>null</code> if the API client could not be built
     */
    @Nullable
    public LoginData loginSync(@NonNull String username, @NonNull String password, @Nullable String pushToken) {
        // Unlike login, a build failure raises no error here: it is logged under TAG and null is
        // returned, so callers must null-check.
        LoginData result;
        final SSORetrofitService service = buildServiceObject();
        final String appId = getAppKey();
        if (service != null) {
            result = service.loginSync(new LoginRequestData(appId, username, password, pushToken));
        } else {
            Logger.e(TAG, "Unable to build SSO API client for synchronous login.");
            result = null;
        }
        return result;
    }

    @NonNull
    public Observable<FantasyResponse> loginFantasy() {

        final SSORetrofitService service = buildServiceObject();
        final Me user = Me.getMe();

        // The checks run in order. A missing service fails first, then a missing Me user or
        // missing credentials. The stored credentials are sent only when both are present.
        if (service == null) {
            return Observable.error(new NullPointerException("Unable to build SSO Fantasy API Client"));

        } else if (user != null && user.getCredentials() != null) {
            return service.loginToFantasy(user.getCredentials());

        } else {
            return Observable.error(new NullPointerException("Unable to get user credentials"));
        }
    }

    /**
     * Wraps the user into RegisterRequestData with the app key. Only the fields that class copies
     * are sent, not the full getUserMap set.
     */
    @NonNull
    public Observable<LoginData> register(@NonNull NewUser user) {
        final SSORetrofitService service =  buildServiceObject();
        final String appId = getAppKey();

        if (service == null) {
            return Observable.error(new NullPointerException("Unable to build SSO Fantasy API Client"));
        } else {
            final RegisterRequestData requestData = new RegisterRequestData(appId, user);
            return service.register(requestData);
        }
    }

    /**
     * Requests a new auth token from the authentication server for the given user credential.
     */
    @NonNull
    public Observable<AuthRefresh> refreshAuthToken(@NonNull final String userCredential,
                                                    @Nullable final String deviceId,
                                                    @Nullable final String pushRegistrationToken) {
        final SSORetrofitService service =  buildServiceObject();
        // The device id and push token may be null and are passed into the request unchanged.
        final AuthRefreshRequest authRefreshRequest = new AuthRefreshRequest(userCredential, deviceId, pushRegistrationToken);

        if (service != null) {
            return service.refreshAuthToken(authRefreshRequest);
        } else {
            return Observable.error(new NullPointerException("Unable to build SSO API Client to refresh token."));
        }
    }

    /**
     * The legacy builder always yields a service, so no error branch is needed.
     */
    @NonNull
    public Observable<PasswordHelpData> passwordReset(@NonNull final String email) {
        final LegacySSORetrofitService service = buildLegacyServiceObject();
        return service.passwordReset(email);
    }

    /**
     * Picks one of two fixed keys from the application instance's isPhoneMode. The chosen key goes
     * into the Credentials of both login and registration requests.
     */
    @NonNull
    private String getAppKey() {
        final NflNowApplication app = NflNowApplication.instance();
        return app.isPhoneMode() ? "NOW_ANDROID_PHONE" : "NOW_ANDROID_TABLET";
    }
}
