package com.callerix.now.api.config;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.callerix.now.api.config.model.AppConfig;
import com.callerix.now.api.config.model.DeviceBitrates;

import java.util.Arrays;

/**
 * Singleton class to facilitate requesting the preferred video bitrate.
 */
public final class VideoBitratePreference {

    /** Static instance of this initialized on {@code VideoBitratePreference#init} */
    private static VideoBitratePreference sInstance;

    /** Used in {@code getBitrateRange} */
    private int[] mAppConfigBitrateRange;

    /** This holds the current bit rate user is using for comparison purposes */
    private Integer mPreviousBitrate;

    /**
     * Holds the application context taken in the constructor, so the singleton never keeps an
     * Activity alive.
     */
    private Context mContext;

    /**
     * Initialize the VideoBitratePreference with the application's context.
     * @param applicationContext Application Context
     */
    public static void init(@NonNull Context applicationContext) {
        // Only the first call creates the instance; later calls, even with another context, change
        // nothing.
        if (sInstance == null) {
            sInstance = new VideoBitratePreference(applicationContext);
        }
    }

    /**
     * Get the singleton instance.
     *
     * @return the sInstance of the VideoBitratePreference, or null if {@code init} was not called
     */
    @NonNull
    public static VideoBitratePreference getInstance() {
        return sInstance;
    }

    /**
     * Keeps the application context and initializes the bitrate range to the widest range
     * and the preferred bitrate to none.
     */
    private VideoBitratePreference(@NonNull Context context) {
        mContext = context.getApplicationContext();
        // The widest range stands until getBitrateRange finds an AppConfig with bitrates for this
        // device.
        mAppConfigBitrateRange = new int[]{Integer.MIN_VALUE, Integer.MAX_VALUE};
        mPreviousBitrate = null;
    }

    /**
     * Gets the current bit rate sweet spot from the AppConfig.  This is the min and
     * max bit rates to start the adaptive playback from.
     * @return array representation of the look up range
     */
    public int[] getBitrateRange() {
        // The range is re-read on every call; with no config or no matching device entry, the last
        // known range is kept.
        AppConfig aCfg = AppConfig.getAppConfig();
        if (aCfg != null) {
            DeviceBitrates dCfgItem = aCfg.getDeviceBitrates(mContext);
            if (dCfgItem != null) {
                mAppConfigBitrateRange = new int[]{dCfgItem.getBitRateMin(), dCfgItem.getBitRateMax()};
            }
        }
        // Returns a copy so callers can't change the cached range.
        return Arrays.copyOf(mAppConfigBitrateRange, mAppConfigBitrateRange.length);
    }

    /**
     * Null until setDesiredBitrate has been called.
     */
    @Nullable
    public Integer getDesiredBitrate() {
        return mPreviousBitrate;
    }

    public void setDesiredBitrate(int desiredBitrate) {
        mPreviousBitrate = desiredBitrate;
    }
}
