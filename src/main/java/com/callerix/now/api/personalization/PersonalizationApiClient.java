/*
 * Sends a video score to the personalization service, building a new Retrofit adapter on each call
 * from the latest config update held by CommBus and the signed-in identity. Each prerequisite is
 * checked in turn, and any gap yields null rather than an exception.
 */
package com.callerix.now.api.personalization;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.callerix.now.api.config.model.AppConfig;
import com.callerix.now.api.config.model.ResourceEndpoint;
import com.callerix.now.api.personalization.model.VideoScore;
import com.callerix.now.api.personalization.rest.PersonalizationRetrofitService;
import com.callerix.now.common.CommBus;
import com.callerix.now.common.Constants;
import com.callerix.now.events.AppConfigEvent;
import com.callerix.now.sync.identity.Me;
import com.callerix.now.util.verifiers.AppConfigVerifier;
import com.callerix.now.util.verifiers.ResourceEndpointVerifier;

import java.util.List;

import retrofit.RestAdapter;

public class PersonalizationApiClient {

    /**
     * Blocks until the synchronous Retrofit call returns the server's string list. Returns null if
     * no config update has been posted, the endpoints config or personalization endpoint fails
     * verification, no identity exists, or the account name or endpoint URL is empty.
     */
    @Nullable
    public List<String> setVideoScore(@NonNull VideoScore videoScoreModel) {
        List<String> result = null;

        AppConfigEvent appConfigEvent = CommBus.getLastConfigUpdate();
        if (appConfigEvent != null) {
            AppConfig appConfig = appConfigEvent.getUpdatedConfig();
            if (AppConfigVerifier.isEndpointsConfigValid(appConfig)) {
                ResourceEndpoint endpoint = appConfig.getEndpointsConfig().getPersonalizationEndpoint();
                if (ResourceEndpointVerifier.isValid(endpoint)) {
                    Me identity = Me.getMe();
                    if (identity != null) {
                        String accountName = identity.getAccountName();
                        // Both values feed the request: the URL becomes the adapter's base
                        // endpoint and the account name becomes the user header.
                        if (!TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(endpoint.getUrl())) {
                            RestAdapter.Builder builder = new RestAdapter.Builder();
                            builder.setEndpoint(endpoint.getUrl());
                            RestAdapter adapter = builder.build();
                            adapter.setLogLevel(Constants.RETROFIT_LOG_LEVEL_PERSONALIZATION);
                            PersonalizationRetrofitService service = adapter.create(PersonalizationRetrofitService.class);
                            // The identity's account name and auth token fill the two headers the
                            // service interface declares, and the score becomes the JSON body.
                            result = service.setVideoScore(accountName, identity.getAuthToken(), videoScoreModel);
                        }
                    }
                }
            }
        }

        return result;
    }
}
