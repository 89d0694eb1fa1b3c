/*
 * Gson model of the endpoints section. It holds three arrays of named endpoints (resource files,
 * asset paths and service domains), chosen by an int type code. getEndpoint does the lookup and
 * returns the first entry whose name matches the key, ignoring case. Each named getter fixes a key
 * and a type for one endpoint. setRootPath expands a leading ${key} placeholder against the asset
 * paths, where names must match exactly, including case.
 */
package com.callerix.now.api.config.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.callerix.now.util.Lumberjack;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This POJO contains all the data encapsulated under the "endpoints" element in AppConfig.
 */
public class EndpointsConfig {

    private static final String TAG = EndpointsConfig.class.getSimpleName();
    private static final Lumberjack LOG = new Lumberjack(false);
    private static final String ALERTS_ENDPOINT = "alerts";

    /**
     * Type codes for getEndpoint. Any value other than 0 or 1 falls to the default branch and
     * selects the service domains.
     */
    private static final int RESOURCE_ENDPOINTS = 0;
    private static final int ASSET_PATH_ENDPOINTS = 1;
    private static final int SERVICE_DOMAIN_ENDPOINTS = 2;

    /**
     * Any of these arrays is null when the JSON lacks it. getEndpoint treats null as empty, while
     * setRootPath reaches the NullPointerException handler.
     */
    @SerializedName("assetPaths") ResourceEndpoint[] mAssetPaths;
    @SerializedName("resourceFiles") ResourceEndpoint[] mResources;
    @SerializedName("serviceDomains") ResourceEndpoint[] mServiceDomains;


    /**
     * Replaces a leading <code>${key}</code> in the given path with the url of the asset path
     * named by that key. Returns an empty string for an empty path or an asset without a url,
     * and the given path unchanged when the key can't be resolved.
     */
    @NonNull
    public String setRootPath(@Nullable String partialPath) {
        LOG.d(TAG, "Given path: %s", partialPath);
        String fullPath;

        if (TextUtils.isEmpty(partialPath)) {
            fullPath = "";
        } else {
            try {
                // With ^ and a non-greedy group, only a placeholder at the very start is taken, up
                // to the first closing brace. For "${cdn}/img/a.png" the key is cdn, and
                // "img/${cdn}" finds no match.
                Pattern assetPathKeyPattern = Pattern.compile("^\\$\\{(.*?)\\}");
                Matcher matcher = assetPathKeyPattern.matcher(partialPath);
                if (matcher.find()) {
                    String assetPathKey = matcher.group(1);
                    LOG.d(TAG, "Match found in path: %s", assetPathKey);
                    // A null mAssetPaths or a null element throws NullPointerException here, and
                    // the catch below turns it into an empty string.
                    for (ResourceEndpoint asset : mAssetPaths) {
                        if (assetPathKey.equals(asset.getName())) {
                            if (TextUtils.isEmpty(asset.getUrl())) {
                                fullPath = "";
                            } else {
                                // Only the matched ${key} is replaced. With a url of "/base",
                                // "${cdn}/img/a.png" becomes "/base/img/a.png". The url acts as a
                                // replacement string, so a $ or backslash in it is read as a group
                                // reference or an escape.
                                fullPath = matcher.replaceFirst(asset.getUrl());
                                LOG.d(TAG, "Path constructed: %s", fullPath);
                            }
                            // The first asset whose name equals the key decides the result, and
                            // later duplicates are never looked at.
                            return fullPath;
                        }
                    }
                }
                // Reached when no placeholder is present or no asset name equals the key, and the
                // path is returned as given.
                LOG.e(TAG, "Unable to build path for: %s", partialPath);
                fullPath = partialPath;
            } catch (NullPointerException e) {
                LOG.e(TAG, "Unable to build path. Path was null!");
                fullPath = "";
            }
        }

        return fullPath;
    }


    /**
     * NOTE: All of the same endpoint functionality is available through the @{link #getEndpoint(String, int)}
     * method. It is good practice to explicitly define the endpoints for ease of use.
     */

    @Nullable
    public ResourceEndpoint getMetadataEndpoint() {
        return getEndpoint("videoMetaRootPath", ASSET_PATH_ENDPOINTS);
    }

    @Nullable
    public ResourceEndpoint getNationalFeedEndpoint() {
        return getEndpoint("nationalFeedVideos", RESOURCE_ENDPOINTS);
    }

    @Nullable
    public ResourceEndpoint getRundownVideo() {
        return getEndpoint("rundownVideo", ASSET_PATH_ENDPOINTS);
    }

    @Nullable
    public ResourceEndpoint getChannelListEndpoint() {
        return getEndpoint("channelList", RESOURCE_ENDPOINTS);
    }

    @Nullable
    public ResourceEndpoint getLiveEventsEndpoint() {
        return getEndpoint("liveEventsOnScreen", RESOURCE_ENDPOINTS);
    }

    @Nullable
    public ResourceEndpoint getLiveEventsCounterEndpoint() {
        return getEndpoint("liveEventsOffScreen", RESOURCE_ENDPOINTS);
    }

    @Nullable
    public ResourceEndpoint getChannelVideosEndpoint() {
        return getEndpoint("channelVideos", RESOURCE_ENDPOINTS);
    }

    @Nullable
    public ResourceEndpoint getRosterEndpoint() {
        return getEndpoint("playerListMetadata", RESOURCE_ENDPOINTS);
    }

    @Nullable
    public ResourceEndpoint getPersonalizationEndpoint() {
        return getEndpoint("personalization", SERVICE_DOMAIN_ENDPOINTS);
    }

    @Nullable
    public ResourceEndpoint getPreferencesEndpoint() {
        // Replace '/preferences' with just '/'
        ResourceEndpoint endpoint = getEndpoint("preferences", SERVICE_DOMAIN_ENDPOINTS);
        // Changes the stored endpoint in place. For example, "/api/preferences" becomes "/api/",
        // and later lookups of "preferences" through getEndpoint see the rewritten url. A null url
        // becomes an empty string.
        if (endpoint != null && endpoint.getUrl() != null) {
            endpoint.setUrl(endpoint.getUrl().replace("/preferences", "/"));
        } else if (endpoint != null) {
            endpoint.setUrl("");
        }

        return endpoint;
    }

    @Nullable
    public ResourceEndpoint getEntitlementsEndpoint() {
        return getEndpoint("entitlement", SERVICE_DOMAIN_ENDPOINTS);
    }

    @Nullable
    public ResourceEndpoint getFantasyEndpoint() {
        return getEndpoint("fantasy-api", SERVICE_DOMAIN_ENDPOINTS);
    }

    @Nullable
    public ResourceEndpoint getAuthenticationEndpoint() {
        return getEndpoint("authentication", SERVICE_DOMAIN_ENDPOINTS);
    }

    @Nullable
    public ResourceEndpoint getSSOEndpoint() {
        return getEndpoint("sso", SERVICE_DOMAIN_ENDPOINTS);
    }

    @Nullable
    public ResourceEndpoint getFeedFactoryEndpoint() {
        return getEndpoint("cds", SERVICE_DOMAIN_ENDPOINTS);
    }

    @Nullable
    public ResourceEndpoint getAlertsEndpoint() {
        return getEndpoint(ALERTS_ENDPOINT, SERVICE_DOMAIN_ENDPOINTS);
    }

    @Nullable
    public ResourceEndpoint getCurrentWeekGameDayEndpoint() {
        return getEndpoint("currentWeekGameday", RESOURCE_ENDPOINTS);
    }

    @Nullable
    public ResourceEndpoint getSpecifiedWeekGameDayEndpoint() {
        return getEndpoint("specifiedWeekGameday", RESOURCE_ENDPOINTS);
    }


    /**
     * Returns the endpoint whose name matches the given key (ignoring case) from the resource,
     * asset path or service domain endpoints, depending on the given type, or null if none matches.
     */
    @Nullable
    public ResourceEndpoint getEndpoint(String keyValue, int type) {

        ResourceEndpoint rtnEndpoint = null;

        ResourceEndpoint[] collection;
        switch(type) {
            case RESOURCE_ENDPOINTS:
                collection = mResources;
                break;
            case ASSET_PATH_ENDPOINTS:
                collection = mAssetPaths;
                break;
            default:
                collection = mServiceDomains;
                break;
        }

        // A missing array is treated as empty, so no endpoint matches.
        if (collection == null) {
            collection = new ResourceEndpoint[0];
        }
        // The first entry whose name equals the key, ignoring case, is used. Null entries and
        // entries without a name are skipped.
        for (ResourceEndpoint endpoint : collection) {
            if (endpoint != null && endpoint.getName() != null
                    && endpoint.getName().equalsIgnoreCase(keyValue)) {
                rtnEndpoint = endpoint;
                break;
            }
        }

        // A miss is only logged, and the caller receives null.
        if (rtnEndpoint == null) {
            LOG.e(TAG, "Unable to obtain the " + keyValue + " endpoint!");
        }

        return rtnEndpoint;
    }
}
