package com.callerix.now.api.config.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.callerix.now.util.Logger;

import java.util.Arrays;

/**
 * This model is presently intended as a model of the ads element from AppConfig.
 */
public class AdConfig {

    /**
     * The config value is compared with OLD_ONLOADER ignoring case; any other value, including a
     * missing one, selects NEW_ONLOADER.
     */
    public static final String OLD_ONLOADER = "presby";
    public static final String NEW_ONLOADER = "preroll";

    private static final String TAG = "AdConfig";

    /**
     * Gson leaves these ints at 0 when the key is missing from the config.
     */
    @SerializedName("freeUserPeriodInSeconds")
    private int mFreeUserAdTime;

    @SerializedName("premiumUserPeriodInSeconds")
    private int mPremiumUserAdTime;

    @SerializedName("onloaderPeriodInSeconds")
    private int mOnloaderPeriod;

    @SerializedName("onloaderExecution")
    private String mOnloaderExecution;

    @SerializedName("publisherId")
    private String mPublisherId;

    @SerializedName("endpoints")
    private AdEndpoint[] mAdEndpoints;


    public int getFreeUserAdTime() {
        return mFreeUserAdTime;
    }

    public int getPremiumUserAdTime() {
        return mPremiumUserAdTime;
    }

    public int getOnloaderPeriod() {
        return mOnloaderPeriod;
    }

    /**
     * This method chooses the onloader to use.
     * There are 2 choices available depending on the value from the remote config:
     * the old onloader, or the new onloader, which is used for any other value.
     *
     * @return {@code String} onloader execution type (old or new)
     */
    @NonNull
    public String getOnloaderExecution() {

        String onloaderExecution;

        // The constant is the receiver, so a null config value selects the new onloader instead of
        // throwing.
        if (OLD_ONLOADER.equalsIgnoreCase(mOnloaderExecution)) {
            Logger.d(TAG, "Using the old onloader.");
            onloaderExecution = OLD_ONLOADER;

        } else {
            Logger.d(TAG, "Using the new onloader.");
            onloaderExecution = NEW_ONLOADER;
        }
        return onloaderExecution;
    }

    @Nullable
    public String getPublisherId() {
        return mPublisherId;
    }

    /**
     * Get ad endpoints information.
     *
     * @return Array of AdEndpoint objects, or empty Array of no items found.
     */
    @NonNull
    public AdEndpoint[] getAdEndpoints() {

        // A missing endpoints array is replaced once by an empty one, so callers never get null.
        if (mAdEndpoints == null) {
            mAdEndpoints = new AdEndpoint[0];
        }
        // Copies the array only; the AdEndpoint objects are shared.
        return Arrays.copyOf(mAdEndpoints, mAdEndpoints.length);
    }

}
