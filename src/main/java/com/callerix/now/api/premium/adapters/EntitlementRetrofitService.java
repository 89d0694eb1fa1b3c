/*
 * Retrofit declaration of the entitlement PUT; because this path is relative, the client strips
 * /entitlements from its base URL.
 */
package com.callerix.now.api.premium.adapters;

import com.callerix.now.api.premium.model.EntitlementRequest;

import retrofit.http.Body;
import retrofit.http.PUT;

import rx.Observable;

public interface EntitlementRetrofitService {
    @PUT("/entitlements")
    public Observable<Void> subscribeToPremiumContent(@Body EntitlementRequest body);
}
