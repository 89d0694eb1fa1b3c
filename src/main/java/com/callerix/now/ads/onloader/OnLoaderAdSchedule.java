/*
 * Decides when a loader ad is due and builds its tag URL. One shared instance, bound to the
 * application context, compares the current time with the last-shown time stored in
 * SharedPreferences. The period comes from AdConfig in seconds, or from a four-hour default.
 * Calling setHasShownOpeningAd(true) records the time that isTimeForAd then measures from. The two
 * opening-ad flags live only in memory. getAdTag fills platform, timestamp and channel tokens into
 * the first usable loader endpoint.
 */
package com.callerix.now.ads.onloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.callerix.now.ads.VideoAdSchedule;
import com.callerix.now.ads.common.AdTagConstants;
import com.callerix.now.ads.common.AdTagConstants.TagTokens;
import com.callerix.now.api.config.model.AdConfig;
import com.callerix.now.api.config.model.AdEndpoint;
import com.callerix.now.api.config.model.AppConfig;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.util.Logger;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Helper class to schedule On loader Ads.
 */
public final class OnLoaderAdSchedule implements VideoAdSchedule {
    /**
     * 4 h × 60 min × 60 s × 1000 ms = 14,400,000 ms, used when the app config or its ad config is
     * missing.
     */
    private static final long DEFAULT_ONLOADER = 4 * 60 * 60 * 1000L;
    private static final int ONE_SEC = 1000;
    private static final String TAG = "OnLoaderAdSchedule";
    private boolean mOpeningAdBeingShown;
    private boolean mHasShownOpeningAd;
    private Context mContext;
    private long mOnloaderSchedulePeriod;
    private String mAdPlatform;
    private static OnLoaderAdSchedule sInstance;

    /**
     * The method is synchronized so that concurrent first calls create only one instance. Later
     * calls ignore their context argument.
     */
    public static synchronized OnLoaderAdSchedule getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OnLoaderAdSchedule(context.getApplicationContext());
        }
        return sInstance;
    }

    private OnLoaderAdSchedule(Context context) {
        mContext = context;
        mAdPlatform = AdTagConstants.getAdPlatform(context.getApplicationContext());
        AppConfig appConfig = AppConfig.getAppConfig();

        // Pick up ad schedule from config if possible.
        if (appConfig != null) {
            AdConfig adConfig = appConfig.getAdConfig();
            if (adConfig != null) {
                // The config value is in seconds, so 3600 becomes 3,600,000 ms. It is read once,
                // at construction.
                mOnloaderSchedulePeriod = adConfig.getOnloaderPeriod() * ONE_SEC;
            }
            else {
                mOnloaderSchedulePeriod = DEFAULT_ONLOADER;
            }
        }
        else {
            mOnloaderSchedulePeriod = DEFAULT_ONLOADER;
        }
    }

    @Override
    public boolean isTimeForAd() {
        // A missing timestamp reads as 0, so the check is true until a showing is saved. After
        // that, with a period of 14,400,000 and a showing at time T, the check is true from T +
        // 14,400,000 on.
        return System.currentTimeMillis() - getLastShownTime() >= mOnloaderSchedulePeriod;
    }

    public boolean hasShownOpeningAd() {
        return mHasShownOpeningAd;
    }

    /**
     * Only true writes the current time. False clears the flag but keeps the stored time, so the
     * schedule still counts from the last showing.
     */
    public void setHasShownOpeningAd(boolean hasShownOpeningAd) {
        if (hasShownOpeningAd) {
            saveLastShownTime();
        }

        mHasShownOpeningAd = hasShownOpeningAd;
    }

    public void setOpeningAdBeingShown(boolean openingAdBeingShown) {
        mOpeningAdBeingShown = openingAdBeingShown;
    }

    public boolean isOpeningAdBeingShown() {
        return mOpeningAdBeingShown;
    }

    private long getLastShownTime() {
        // This uses the same file and key as saveLastShownTime, so the value outlives the
        // in-memory flags across launches.
        SharedPreferences sharedPref = mContext.getSharedPreferences("com.callerix.now.preference.onloaderad", Context.MODE_PRIVATE);

        return sharedPref.getLong("last_seen", 0L);
    }

    private void saveLastShownTime() {
        SharedPreferences sharedPref = mContext.getSharedPreferences("com.callerix.now.preference.onloaderad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("last_seen", System.currentTimeMillis());
        // commit writes synchronously, so the time is stored before the caller goes on.
        editor.commit();
    }

    public String getAdTag(NFLVideo video) {
        // The result stays empty when the config is missing or no endpoint qualifies, so callers
        // never get null here.
        String tag = "";

        AppConfig appConfig = AppConfig.getAppConfig();

        if (appConfig != null && appConfig.getAdConfig() != null) {

            // Just take the first loader endpoint with a url.
            AdConfig config = appConfig.getAdConfig();
            AdEndpoint[] endpoints = config.getAdEndpoints();

            for (AdEndpoint endpoint : endpoints) {
                // The type check ignores case. A loader endpoint with an empty URL is skipped, so
                // the next one is tried.
                if ("loader".equalsIgnoreCase(endpoint.getType()) && !TextUtils.isEmpty(endpoint.getUrl())) {
                    Map<String, String> tokenMap = new ArrayMap<>();
                    tokenMap.put(TagTokens.PLATFORM, mAdPlatform);
                    // The timestamp is in whole seconds, truncated, so 5,999 ms becomes 5.
                    tokenMap.put(TagTokens.TIMESTAMP, String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())));
                    // A null or empty primary channel puts empty text in place of the token, so
                    // the URL never contains the word null.
                    tokenMap.put(TagTokens.CHANNEL_ID, TextUtils.isEmpty(video.getPrimaryChannel()) ? "" : video.getPrimaryChannel());

                    tag = endpoint.getUrl();

                    for (Map.Entry<String, String> entries : tokenMap.entrySet()) {
                        // Each replace swaps every literal occurrence of a token. A token that is
                        // absent from the URL leaves it unchanged.
                        tag = tag.replace(entries.getKey(), entries.getValue());
                    }

                    // Only the first qualifying endpoint is used.
                    break;
                }

            }

        }
        else {
            Logger.d(TAG, "No Ad Tag created.");
        }

        return tag;
    }
}
