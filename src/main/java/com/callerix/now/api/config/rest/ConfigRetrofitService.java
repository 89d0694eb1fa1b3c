package com.callerix.now.api.config.rest;

import com.callerix.now.api.config.model.AppConfig;

import retrofit.http.GET;

import rx.Observable;

/**
 * Retrofit interface for app config.
 */
public interface ConfigRetrofitService {

    /**
     * Retrieve the app configuration from a provided endpoint.
     *
     * @return the application configuration.
     */
    @GET("/bootstrap.json")
    Observable<AppConfig> getAppConfig();
}
