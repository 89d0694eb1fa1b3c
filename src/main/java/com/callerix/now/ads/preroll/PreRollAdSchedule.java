package com.callerix.now.ads.preroll;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.callerix.now.ads.AdSettings;
import com.callerix.now.ads.VideoAdSchedule;
import com.callerix.now.ads.common.AdTagConstants;
import com.callerix.now.api.config.model.AdConfig;
import com.callerix.now.api.config.model.AdEndpoint;
import com.callerix.now.api.config.model.AppConfig;
import com.callerix.now.common.CommBus;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.events.AppConfigEvent;
import com.callerix.now.events.EntitlementsEvent;
import com.callerix.now.util.Logger;
import com.callerix.now.util.verifiers.AppConfigVerifier;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * AdSchedule represents the current Ad schedule thats been loaded from the configuration file.
 * The schedule is thread safe for reading, but only safe for writing (and writing to reading) if the
 * synchronization constraint is satisified.
 */
public final class PreRollAdSchedule implements VideoAdSchedule {
    private static final String TAG = "OnLoaderAdSchedule";

    /** Singleton instance. */
    private static PreRollAdSchedule sInstance;

    /** Ad Shared Preference Storage. */
    private AdSettings mAdSettings;

    /** Static constant platform. */
    private String mAdPlatform;

    /** The interval (in seconds) between pre/onloader ads. */
    private int mAdIntervalInSeconds;

    /**
     * @return Gets the singleton instance for the Schedule.
     */
    public static synchronized PreRollAdSchedule getInstance(Context context) {
        if (sInstance == null) {
            // Holds the application context so the singleton never keeps an Activity alive.
            sInstance = new PreRollAdSchedule(context.getApplicationContext());
        }
        return sInstance;
    }

    private PreRollAdSchedule(Context context) {
        mAdSettings = new AdSettings(context);
        mAdPlatform = AdTagConstants.getAdPlatform(context);
        // If no valid config has arrived yet, the interval stays 0. Any watch time above 0 then
        // makes isTimeForAd true.
        updateAdInterval();
    }

    @Override
    public synchronized boolean isTimeForAd() {
        int totalVideoWatchTime = mAdSettings.getTotalVideoWatchedTime();
        // The comparison is strict. With an interval of 300 s, 300 s watched is not yet time for
        // an ad; 301 s is.
        return totalVideoWatchTime > mAdIntervalInSeconds;
    }

    public synchronized int getTimeLeftTillAd() {
        int timeLeft = mAdIntervalInSeconds - mAdSettings.getTotalVideoWatchedTime();
        // Clamped at zero. With an interval of 300 and 420 watched, 300 - 420 = -120 and the
        // method returns 0.
        return Math.max(timeLeft, 0);
    }

    /**
     * Adds the playback duration the to Ad.
     * @param duration The duration to add to the playback time.
     */
    public void addVideoWatchedTime(int duration) {
        // Unlike the reads, this is not synchronized on the schedule. Callers must keep the
        // class's write constraint.
        mAdSettings.addTotalVideoWatchedTime(duration);
    }

    /**
     * Resets the playback time.
     */
    public void resetVideoWatchedTime() {
        mAdSettings.resetTotalVideoWatchedTime();
    }

    /**
     * Updates the Ad interval based upon the ad config and the last user entitlements update.
     */
    public synchronized void updateAdInterval() {
        EntitlementsEvent entitlementsEvent = CommBus.getLastEntitlementUpdate();
        AppConfigEvent configEvent = CommBus.getLastConfigUpdate();

        // With no config event, the previous interval is kept.
        if (configEvent != null) {
            AppConfig configUpdate = configEvent.getUpdatedConfig();
            // Appconfig update may have not yet occurred when an Ad is cued.
            if (AppConfigVerifier.isAdConfigValid(configUpdate)) {
                AdConfig adConfig = configUpdate.getAdConfig();

                if(adConfig != null) {
                    // The free-user time is applied first and then overwritten below for the
                    // premium statuses, which are matched ignoring case.
                    mAdIntervalInSeconds = adConfig.getFreeUserAdTime();
                }

                // If the user is subscribed, then change the interval based upon what is defined in adsconfig.
                if ( "SUBSCRIBED".equalsIgnoreCase(entitlementsEvent.getStatus()) ||
                        "COMPLIMENTARY".equalsIgnoreCase(entitlementsEvent.getStatus()) ||
                        "TRIAL".equalsIgnoreCase(entitlementsEvent.getStatus())) {
                    if(adConfig != null) {
                        mAdIntervalInSeconds = adConfig.getPremiumUserAdTime();
                    }
                }
            }
        }
    }

    /**
     * Returns ad tag optimized for Clubs videos
     */
    @NonNull
    private String getClubsAdTag(@NonNull NFLVideo video) {
        AppConfigEvent lastConfigEvent = CommBus.getLastConfigUpdate();
        if (lastConfigEvent == null) {
            return "";
        }
        AppConfig config = lastConfigEvent.getUpdatedConfig();

        if (!AppConfigVerifier.isAdConfigValid(config)) {
            return "";
        }

        AdConfig adConfig = config.getAdConfig();
        if (adConfig == null) {
            Logger.e(TAG, "Ad config was null!");
            return "";
        }

        AdEndpoint[] endpoints = adConfig.getAdEndpoints();
        // The first "clubs" endpoint with a non-empty URL wins. If none matches, the result is "",
        // meaning no ad.
        for (AdEndpoint endpoint : endpoints) {
            if ("clubs".equalsIgnoreCase(endpoint.getType()) && !TextUtils.isEmpty(endpoint.getUrl())) {

                Map<String, String> adTagTokens = new ArrayMap<>();
                adTagTokens.put("[PLATFORM]", mAdPlatform);
                // Epoch time in whole seconds, e.g. 1,234,567 ms becomes "1234".
                adTagTokens.put("[timestamp]",
                        String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
                        ));
                // A null or empty value is replaced by "" so that String.replace never receives a
                // null replacement.
                adTagTokens.put("[CHANNEL_ID]", TextUtils.isEmpty(video.getPrimaryChannel()) ? "" : video.getPrimaryChannel());
                adTagTokens.put("[CLUB]", TextUtils.isEmpty(video.getContentProvider()) ? "" : video.getContentProvider());

                return replaceTokensInTag(endpoint.getUrl(), adTagTokens);
            }
        }
        return "";
    }

    /**
     * Returns default ad tag
     */
    @NonNull
    private String getDefaultAdTag(@NonNull NFLVideo video) {
        AppConfigEvent lastConfigEvent = CommBus.getLastConfigUpdate();
        if (lastConfigEvent == null) {
            return "";
        }
        AppConfig config = lastConfigEvent.getUpdatedConfig();

        if (!AppConfigVerifier.isAdConfigValid(config)) {
            return "";
        }

        AdConfig adConfig = config.getAdConfig();
        if (adConfig == null) {
            Logger.e(TAG, "Ads config was null!");
            return "";
        }

        AdEndpoint[] endpoints = adConfig.getAdEndpoints();
        for (AdEndpoint endpoint : endpoints) {
            if ("preroll".equalsIgnoreCase(endpoint.getType()) && !TextUtils.isEmpty(endpoint.getUrl())) {

                Map<String, String> adTagTokens = new ArrayMap<>();
                adTagTokens.put("[PLATFORM]", mAdPlatform);
                adTagTokens.put("[timestamp]",
                        String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
                        ));
                adTagTokens.put("[CHANNEL_ID]", TextUtils.isEmpty(video.getPrimaryChannel()) ? "" : video.getPrimaryChannel());

                // This tag has no [CLUB] token, so a [CLUB] placeholder in a preroll URL is left
                // as is.
                return replaceTokensInTag(endpoint.getUrl(), adTagTokens);
            }
        }
        return "";
    }

    private String replaceTokensInTag(String adTag, Map<String, String> tokens) {
        for(Map.Entry<String, String> tagToken : tokens.entrySet()) {
            // Replaces every literal, case-sensitive occurrence. For example,
            // "p=[PLATFORM]&t=[timestamp]" with platform "x" and time 1700 gives "p=x&t=1700".
            String tokenValue = adTag.replace(tagToken.getKey(), tagToken.getValue());
            adTag = tokenValue;
        }

        return adTag;
    }

    @NonNull
    public String getAdTag(@Nullable NFLVideo video) {
        // A null video yields the same "" as a missing tag.
        if (video == null) {
            return "";
        }

        // Origin is matched exactly and case-sensitively, unlike the endpoint types.
        String clubsTag = "CLUBS";

        // Clubs videos should either play after an Ad tagged by the clubs
        // or not play any Ad at all.
        if (clubsTag.equals(video.getOrigin())) {
            // An empty clubs tag is returned as is; it never falls back to the preroll endpoint.
            return getClubsAdTag(video);
        } else {
            return getDefaultAdTag(video);
        }
    }
}
