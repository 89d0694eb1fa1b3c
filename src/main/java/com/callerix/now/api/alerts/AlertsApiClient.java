/*
 * Registers the device for push alerts by POSTing a RegistrationData body to the configured alerts
 * endpoint. A Retrofit service is built lazily from AppConfig and EndptMgr, then cached in a
 * static field. The public registerDevice overloads tag the data with a phone or tablet device
 * type and pass it to a private overload. That overload retries the request with RetryFunc and
 * subscribes on the io scheduler, reporting failures through GenericErrorObserver.
 */
package com.callerix.now.api.alerts;

import com.callerix.now.api.alerts.model.RegistrationData;
import com.callerix.now.api.alerts.rest.AlertsRetrofitService;
import com.callerix.now.api.config.model.AppConfig;
import com.callerix.now.api.config.model.ResourceEndpoint;
import com.callerix.now.common.EndptMgr;
import com.callerix.now.common.NflNowApplication;
import com.callerix.now.net.functions.RetryFunc;
import com.callerix.now.observers.GenericErrorObserver;
import com.callerix.now.util.Logger;
import com.callerix.now.util.verifiers.ResourceEndpointVerifier;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

import rx.Observable;
import rx.schedulers.Schedulers;

public final class AlertsApiClient {
    private static final String TAG = AlertsApiClient.class.getSimpleName();
    private static final String ANDROID_PHONE = "ANDROID_PHONE";
    private static final String ANDROID_TABLET = "ANDROID_TABLET";

    /**
     * Stays null while no valid endpoint is configured, so each later call tries to build the
     * service again instead of keeping the failure.
     */
    private static AlertsRetrofitService sAlertRetrofitService;

    private AlertsApiClient() {
    }

    private AlertsRetrofitService buildServiceObject() {
        final AppConfig config = AppConfig.getAppConfig();
        final ResourceEndpoint endpoint = config.getEndpointsConfig().getAlertsEndpoint();

        // A null return makes registerDevice log an error and skip the request, so callers get no
        // exception.
        if (!ResourceEndpointVerifier.isValid(endpoint)) {
            // No usable alerts endpoint configured
            return null;
        }

        final RestAdapter.Builder builder = EndptMgr.instance().constructAdapterBuilder()
                .setEndpoint(endpoint.getUrl());

        // set up the 'always' request interceptor
        final RestAdapter alertsRestAdapter = builder.setRequestInterceptor(new RequestInterceptor() {
            @Override
            public void intercept(RequestInterceptor.RequestFacade request) {
                // The interceptor runs on every request made through this adapter, so every alerts
                // call carries the JSON content type.
                request.addHeader("Content-Type", "application/json");
            }
        }).build();
        return alertsRestAdapter.create(AlertsRetrofitService.class);
    }

    /**
     * Only the first successful build is kept, and later calls reuse that service even if the
     * config changes.
     */
    private static AlertsRetrofitService getServiceObject() {
        if (sAlertRetrofitService == null) {
            sAlertRetrofitService = new AlertsApiClient().buildServiceObject();
        }

        return sAlertRetrofitService;
    }

    private static void registerDevice(RegistrationData registrationData) {
        AlertsRetrofitService retrofitService = getServiceObject();
        if (null == retrofitService) {
            Logger.e(TAG,"!! Unable to construct AlertsRetrofitService, device NOT registered!!");
            return;
        }
        Observable<Void> request = retrofitService.registerDevice(registrationData);
        // Pair the call with the retry function, then subscribe on the io scheduler
        RetryFunc retryFunc = new RetryFunc(NflNowApplication.instance().getApplicationContext(),
                true);
        // The call returns at once, since the result arrives later through the observer, and retry
        // resubscribes after an error as RetryFunc decides.
        request.retry(retryFunc)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new GenericErrorObserver<Void>("Device registration failed"));
    }

    private static String getDeviceType() {
        // The application's own phone-mode flag chooses between the two device-type strings sent
        // to the server.
        final boolean isPhone = NflNowApplication.instance().isPhoneMode();
        return isPhone ? ANDROID_PHONE : ANDROID_TABLET;
    }

    /**
     * Token-only registration, where user id, device id and entitlement type are sent as empty
     * strings through RegistrationData's two-argument constructor.
     */
    public static void registerDevice(String pushNotificationToken) {
        Logger.d(TAG, "Register device with PNT "+pushNotificationToken);
        RegistrationData rd = new RegistrationData(pushNotificationToken, getDeviceType());
        registerDevice(rd);
    }

    /**
     * Full registration, which logs the token, device id and entitlement type but not the user id.
     */
    public static void registerDevice(String userId, String deviceId, String pushNotificationToken, String entitlementType) {
        Logger.d(TAG, "Register device with PNT %s deviceId %s entitlementType %s",
                pushNotificationToken, deviceId, entitlementType);

        RegistrationData rd = new RegistrationData(userId, deviceId, pushNotificationToken,
                entitlementType, getDeviceType());
        registerDevice(rd);
    }
}
