/*
 * Gson model of one device category: a list of device names and a range string of the form min-max
 * in kilobits. getBitRateMin and getBitRateMax parse that string lazily and cache the result in
 * bits per second. A later call reuses the cached value and skips the regex. A failed parse leaves
 * the cache null, so the next call parses again. For example, "300-2500" gives 300000 and 2500000.
 */
package com.callerix.now.api.config.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.callerix.now.util.Logger;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceBitrates {

    private static final String TAG = "DeviceBitrates";
    private static final int BASE_10 = 10;
    private static final String LOG_MSG_UNPARSEABLE_BITRANGE = "Unparseable bitrange: ";
    private static final int BITS_PER_KBIT = 1000;

    @SerializedName("bitrateString")
    private String mBitRateRange;
    @SerializedName("devices")
    private String[] mDevices;

    /**
     * Cached bounds in bits per second, null until a parse succeeds.
     */
    private Integer mMinBitRate;
    private Integer mMaxBitRate;

    /**
     * Given the bitrateString value from AppConfig, pull out the minimum value.
     * @return  @{link int} bit rate min
     */
    public int getBitRateMin() {
        int bri = 0;
        if (mMinBitRate == null && mBitRateRange != null) {
            try {
                // matches() must cover the whole string, so "300-2500" matches but "300" or "
                // 300-2500" does not. group(1) after a failed match throws IllegalStateException,
                // which is caught below.
                Pattern p = Pattern.compile("(\\d+)\\-\\d+");
                Matcher m = p.matcher(mBitRateRange);
                m.matches();
                String bStr = m.group(1);
                Logger.d(TAG, "Min Bitrate Value: %s", bStr);
                // parseInt rejects digit strings beyond int range with NumberFormatException,
                // which is also caught below.
                mMinBitRate = Integer.parseInt(bStr, BASE_10) * BITS_PER_KBIT;
            } catch (IllegalStateException ise) {
                Logger.w(TAG, "%s %s", LOG_MSG_UNPARSEABLE_BITRANGE, mBitRateRange);
            } catch (NumberFormatException nfe) {
                Logger.w(TAG, "%s %s", LOG_MSG_UNPARSEABLE_BITRANGE, mBitRateRange);
            }
        }

        // A missing or unparseable range yields 0 as the lower bound.
        if (mMinBitRate != null) {
            bri = mMinBitRate;
        }
        return bri;
    }

    /**
     * Given the bitrateString value from AppConfig, parse out the maximum value.  Manually
     * return the Integer MAX_VALUE if it can't be parsed
     * @return @{link int} bit rate max
     */
    public int getBitRateMax() {
        // This uses the same lazy parse as the minimum, but a missing or failed range leaves the
        // upper bound open at Integer.MAX_VALUE.
        if (mMaxBitRate == null && mBitRateRange != null) {
            try {
                Pattern p = Pattern.compile("\\d+\\-(\\d+)");
                Matcher m = p.matcher(mBitRateRange);
                m.matches();
                String bStr = m.group(1);
                Logger.d(TAG, "Max Bitrate Value: %s", bStr);
                mMaxBitRate = Integer.parseInt(bStr, BASE_10) * BITS_PER_KBIT;
            } catch (IllegalStateException ise) {
                Logger.w(TAG, "%s %s", LOG_MSG_UNPARSEABLE_BITRANGE, mBitRateRange);
            } catch (NumberFormatException nfe) {
                Logger.w(TAG, "%s %s", LOG_MSG_UNPARSEABLE_BITRANGE, mBitRateRange);
            }
        }

        // Default to max
        return mMaxBitRate == null ? Integer.MAX_VALUE : mMaxBitRate;
    }

    @Nullable
    public String getBitRateRange() {
        return mBitRateRange;
    }

    @NonNull
    public String[] getDevices() {
        // A null device list becomes an empty array so callers can loop without a check. A copy is
        // returned, so the stored array can't be reordered through it.
        if (mDevices == null) {
            mDevices = new String[0];
        }
        return Arrays.copyOf(mDevices, mDevices.length);
    }

}
