/*
 * Records a premium subscription with the entitlements service by sending an EntitlementRequest
 * with a PUT through Retrofit, returning an RxJava Observable. Two convenience overloads fill in
 * the device type from the screen mode and a null alternate user id, then delegate to the full
 * overload. When the identity, config or endpoint checks fail, the result is an error Observable
 * rather than null, so subscribers see the problem in onError.
 */
package com.callerix.now.api.premium;

import android.content.Context;
import android.support.annotation.NonNull;

import com.callerix.now.api.config.model.AppConfig;
import com.callerix.now.api.config.model.ResourceEndpoint;
import com.callerix.now.api.premium.adapters.EntitlementRetrofitService;
import com.callerix.now.api.premium.model.EntitlementRequest;
import com.callerix.now.common.Constants;
import com.callerix.now.sync.identity.Me;
import com.callerix.now.util.Util;
import com.callerix.now.util.verifiers.AppConfigVerifier;
import com.callerix.now.util.verifiers.ResourceEndpointVerifier;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

import rx.Observable;

public class EntitlementApiClient {

    @NonNull
    public Observable<Void> subscribeToPremiumContent(Context context, String transactionId) {
        // The device type follows Util.isPhoneMode, so the same account subscribing from a tablet
        // reports ANDROID_TABLET.
        final String deviceType = Util.isPhoneMode(context) ? "ANDROID_PHONE" : "ANDROID_TABLET";
        return subscribeToPremiumContent(context, transactionId, deviceType);
    }

    @NonNull
    public Observable<Void> subscribeToPremiumContent(Context context, String transactionId, String deviceType) {
        return subscribeToPremiumContent(context, transactionId, deviceType, null);
    }

    @NonNull
    public Observable<Void> subscribeToPremiumContent(Context context, String transactionId, String deviceType,
                                                      String alternateUserId) {
        // Never null: a failed check produces Observable.error carrying a NullPointerException
        // whose message names what was missing.
        Observable<Void> result;
        final Me identity = Me.getMe();
        AppConfig appConfig = AppConfig.getAppConfig();
        if (identity == null || !AppConfigVerifier.isEndpointsConfigValid(appConfig)) {
            result = Observable.error(new NullPointerException("Identity or Endpoints config is null!"));
        } else {
            ResourceEndpoint endpoint = appConfig.getEndpointsConfig().getEntitlementsEndpoint();
            if (!ResourceEndpointVerifier.isValid(endpoint)) {
                result = Observable.error(new NullPointerException("Endpoint is null!"));
            } else {
                // Every "/entitlements" occurrence is removed from the URL, not just a trailing
                // one; a URL ending in /v1/entitlements becomes one ending in /v1.
                RestAdapter.Builder builder = new RestAdapter.Builder();
                // The service interface adds the "/entitlements" path itself
                builder.setEndpoint(endpoint.getUrl().replace("/entitlements", ""));
                // The interceptor reads the captured final identity when each request is built,
                // adding the user id, auth token and JSON content-type headers.
                RestAdapter adapter = builder.setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("X-USER-ID", identity.getAccountName());
                        request.addHeader("X-NFLNOW-AUTH-TOKEN", identity.getAuthToken());
                        request.addHeader("Content-Type", "application/json");
                    }
                }).build();
                adapter.setLogLevel(Constants.RETROFIT_LOG_LEVEL_SSO);
                // The entitlement is always SUBSCRIBED; the transaction id, device type and
                // alternate user id come from the caller, and the last may be null.
                String entitlement = "SUBSCRIBED";
                EntitlementRequest entitlementRequest = new EntitlementRequest(transactionId, entitlement, deviceType, alternateUserId);
                EntitlementRetrofitService service = adapter.create(EntitlementRetrofitService.class);
                result = service.subscribeToPremiumContent(entitlementRequest);
            }
        }

        return result;
    }
}
