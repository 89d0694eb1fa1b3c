/*
 * Retrofit interface that POSTs registration data to "/registration" and returns an Observable
 * with no body.
 */
package com.callerix.now.api.alerts.rest;

import com.callerix.now.api.alerts.model.RegistrationData;

import retrofit.http.Body;
import retrofit.http.POST;

import rx.Observable;

public interface AlertsRetrofitService {
    @POST("/registration")
    Observable<Void> registerDevice(@Body RegistrationData registrationData);
}
