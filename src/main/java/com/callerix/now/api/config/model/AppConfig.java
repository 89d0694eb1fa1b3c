package com.callerix.now.api.config.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.callerix.now.common.CommBus;
import com.callerix.now.events.AppConfigEvent;
import com.callerix.now.util.Logger;
import com.callerix.now.util.Util;

/**
 * This POJO contains all the data that we receive from AppConfig
 */
public class AppConfig {

    /**
     * Marker for an unset int, used as the default poll frequency in ResourceEndpoint.
     */
    public static final int INVALID = -1;

    /**
     * All fields are filled by Gson; object fields stay null and ints stay 0 when their key is
     * missing.
     */
    @SerializedName("numberOfVideosPerPersonalizationRefresh") private int mNumVideosPerRefresh;
    @SerializedName("templates") private TemplatesConfig mTemplatesConfig;
    @SerializedName("loadFlags") private AppFlags mAppFlags;
    @SerializedName("mostlyWatchedPercentageThreshold") private int mWatchedPercentageThreshold;
    @SerializedName("endpoints") private EndpointsConfig mEndpointsConfig;
    @SerializedName("ads") private AdConfig mAdConfig;
    @SerializedName("deviceCategories") private DeviceBitrates[] mDeviceBitrates;
    @SerializedName("intervideoBumperAsset") private String mIntervideoBumperAsset;
    @SerializedName("minimumSupportedVersions") private MinimumSupportedVersions mSupportedVersions;
    @SerializedName("chromecast") private ChromecastConfig mChromecastConfig;
    @SerializedName("modals") private Modals mModals;


    @Nullable
    public TemplatesConfig getTemplatesConfig() {
        return mTemplatesConfig;
    }

    @Nullable
    public EndpointsConfig getEndpointsConfig() {
        return mEndpointsConfig;
    }

    @Nullable
    public AdConfig getAdConfig() {
        return mAdConfig;
    }

    @Nullable
    public String getIntervideoBumperAsset() {
        return mIntervideoBumperAsset;
    }

    public int getWatchedPercentageThreshold() {
        return mWatchedPercentageThreshold;
    }

    public int getNumVideosPerRefresh() {
        return mNumVideosPerRefresh;
    }

    /**
     * Loop through the @{link deviceCategories} array of items and check the
     * "devices" array for the designated device.
     * @param  context  the context of the caller
     * @return the matching bit rate settings, or null if none match
     */
    @Nullable
    public DeviceBitrates getDeviceBitrates(@NonNull Context context) {
        // When several categories match, the outer loop keeps going, so the last match wins; each
        // break only leaves the devices loop.
        DeviceBitrates rtnItem = null;
        boolean isPhone = Util.isPhoneMode(context);

        // A missing deviceCategories array means no category can match.
        if (mDeviceBitrates == null) {
            return null;
        }
        for (DeviceBitrates dItem : mDeviceBitrates) {
            String[] dList = dItem.getDevices();
            for (String aDevice : dList) {
                // Matches by substring ignoring case, so a device entry "Phone-Large" counts as a
                // phone.
                if (isPhone && aDevice.toLowerCase().contains("phone")) {
                    rtnItem = dItem;
                    break;
                } else if (!isPhone && aDevice.toLowerCase().contains("tablet")) {
                    rtnItem = dItem;
                    break;
                }
            }
        }

        return rtnItem;
    }

    @Nullable
    public AppFlags getAppFlags() {
        return mAppFlags;
    }

    @Nullable
    public MinimumSupportedVersions getSupportedVersions() {
        return mSupportedVersions;
    }

    @Nullable
    public ChromecastConfig getChromecastConfig() {
        return mChromecastConfig;
    }

    @Nullable
    public Modals getModals() {
        return mModals;
    }

    /**
     * Must run after deserialising and before template urls are used; needs both templates and
     * endpoints present. Each leading ${key} is swapped for its asset path url.
     */
    public AppConfig build() {
        // resolve the root paths of the template urls
        mTemplatesConfig.setLargeHeadshotsUrl(mEndpointsConfig.setRootPath(mTemplatesConfig.getLargeHeadshotsUrl()));
        mTemplatesConfig.setSmallHeadshotsUrl(mEndpointsConfig.setRootPath(mTemplatesConfig.getSmallHeadshotsUrl()));

        mTemplatesConfig.setTeamLogoCompressedUrl(mEndpointsConfig.setRootPath(mTemplatesConfig.getTeamLogoCompressedUrl()));
        mTemplatesConfig.setTeamLogoMatteUrl(mEndpointsConfig.setRootPath(mTemplatesConfig.getTeamLogoMatteUrl()));

        return this;
    }


    /**
     * Will return the latest AppConfig update or null if no value has yet been fetched from
     * the server.
     * @return the latest AppConfig, or null
     */
    @Nullable
    public static AppConfig getAppConfig() {
        // Reads the config from the last AppConfigEvent kept by CommBus, so it stays null until a
        // fetch has been published.
        AppConfigEvent event = CommBus.getLastConfigUpdate();

        AppConfig config = null;
        if (event != null) {
            config = event.getUpdatedConfig();
        } else {
            Logger.w("AppConfig", "Unable to find app config! Is the endpoint up?");
        }

        return config;
    }

}
