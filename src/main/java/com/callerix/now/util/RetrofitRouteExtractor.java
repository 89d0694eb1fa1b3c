package com.callerix.now.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.callerix.now.api.config.model.ResourceEndpoint;

/**
 * Methods to help us extract route & endpoint info out of URL.
 * URL will typically contain endpoint and route.
 */

public class RetrofitRouteExtractor {

    private static final String TAG = "RetrofitRouteExtractor";
    private ResourceEndpoint mEndpoint;

    public RetrofitRouteExtractor(@Nullable ResourceEndpoint endpoint) {
        mEndpoint = endpoint;
    }

    /**
     * Extracts an API endpoint from the endpoint's URL. Since route is last part of url, we use whatever remains in URL as endpoint, after the route has been removed.
     * @return the API endpoint, or an empty string if there is no URL
     */
    @NonNull
    public String extractEndpointFromUrl() {
        String formedURL;

        if (mEndpoint != null && mEndpoint.getUrl() != null) {
            // For "a/b/c", the route is "c" and the endpoint is "a/b/".
            String[] parts = mEndpoint.getUrl().split("/");
            String part = parts[parts.length - 1];
            // Only the last occurrence of the route text in the URL is removed.
            String url = mEndpoint.getUrl();
            int index = url.lastIndexOf(part);
            formedURL = url.substring(0, index) + url.substring(index + part.length());
        } else {
            String message = "URL is null! Unable to extract endpoint.";
            Logger.e(TAG, message);
            formedURL = "";
        }

        return formedURL;
    }

    /**
     * Extracts route from URL. We assume only last part of URL is route.
     * @return route, or an empty string if there is no URL
     */
    @NonNull
    public String extractRouteFromURL() {
        String formedURL;

        if (mEndpoint != null && mEndpoint.getUrl() != null) {
            String[] parts = mEndpoint.getUrl().split("/");
            // split drops trailing empty strings, so "a/b/c/" also gives "c".
            formedURL = parts[parts.length - 1]; //assume last part of URL is route
        } else {
            String message = "URL is null! Unable to extract route.";
            Logger.e(TAG, message);
            formedURL = "";
        }

        return formedURL;
    }

}
