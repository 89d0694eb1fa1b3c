/*
 * Sends a text note to the support desk as a new request, tagged with the logged-in user's account
 * name. The constructor builds one Retrofit proxy for the support endpoint. sendNote reads the
 * current user, fills in the category and a callback, and hands the request to the proxy
 * asynchronously. When no user is logged in, nothing is sent.
 */
package com.callerix.now.api.helpspot;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.callerix.now.api.helpspot.model.Request;
import com.callerix.now.api.helpspot.rest.HelpSpotRetrofitService;
import com.callerix.now.common.Constants;
import com.callerix.now.common.EndptMgr;
import com.callerix.now.sync.identity.Me;
import com.callerix.now.util.Logger;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Client for our HelpSpot support webpage.
 */
public class HelpSpotApiClient {
    private static final String TAG = "HelpSpotApiClient";
    private HelpSpotRetrofitService mHelpSpotRetrofitService = null;

    /**
     * Any exception while building the adapter is only logged, and mHelpSpotRetrofitService stays
     * null.
     */
    public HelpSpotApiClient() {
        try {
            RestAdapter.Builder restAdapterBuilder = new RestAdapter.Builder().setEndpoint(EndptMgr.server("https://support.example"));

            RestAdapter restAdapter = restAdapterBuilder.build();
            restAdapter.setLogLevel(Constants.RETROFIT_LOG_LEVEL_HELP_SPOT);

            mHelpSpotRetrofitService = restAdapter.create(HelpSpotRetrofitService.class);
        } catch (Exception e) {
            Logger.e(TAG, "Unable to encode URL");
        }
    }

    /**
     * If there is no logged-in account, the method returns before any request, and cb is never
     * invoked.
     */
    public void sendNote(@NonNull String note, @Nullable Callback<Request> cb) {
        Me me = Me.getMe();
        // The user should be logged in.
        if (me == null || TextUtils.isEmpty(me.getAccountName())) {
            Logger.e(TAG, "User is not logged in.");
            return;
        }

        // default category
        String category = "52";

        // Retrofit needs a non-null Callback, so a no-op one is used when the caller passes none
        // and the result is dropped.
        Callback<Request> callback = cb != null ? cb : new Callback<Request>() {
            @Override
            public void success(Request request, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
            }
        };

        // This returns at once; Retrofit delivers the created Request to cb, if given, on its callback.
        mHelpSpotRetrofitService.sendNote(note, category, me.getAccountName(), callback);
    }
}
