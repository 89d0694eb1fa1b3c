/*
 * Wraps a Retrofit service for the app config: the constructor builds a RestAdapter from the
 * shared EndptMgr builder and creates the service, and getAppConfig returns that service's
 * Observable.
 */
package com.callerix.now.api.config;

import com.callerix.now.api.config.model.AppConfig;
import com.callerix.now.api.config.rest.ConfigRetrofitService;
import com.callerix.now.common.Constants;
import com.callerix.now.common.EndptMgr;

import retrofit.RestAdapter;

import rx.Observable;

/**
 * Client for the config API, which fetches the app config file.
 */

public class ConfigApiClient {


    private final ConfigRetrofitService mConfigService;

    public ConfigApiClient() {
        String base = EndptMgr.server("https://cdn.example/config");
        RestAdapter adapter = EndptMgr
                .instance()
                .constructAdapterBuilder("appconfig_cache.json")
                .setEndpoint(base)
                .build();
        adapter.setLogLevel(Constants.RETROFIT_LOG_LEVEL_CONFIG);

        // The service is created once per client and reused by every getAppConfig call.
        mConfigService = adapter.create(ConfigRetrofitService.class);

    }


    public Observable<AppConfig> getAppConfig() {
        return mConfigService.getAppConfig();
    }

}
