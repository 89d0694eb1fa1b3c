package com.callerix.now.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;

import com.callerix.now.R;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Utility class
 */
public final class Util {

    private static final String TAG = "Util";

    /**
     * Not meant to be instantiated
     */
    private Util() { }

    /**
     * Converts the specified {@code toHash} String into an MD5 hash
     * using UTF-8 encoding
     *
     * @param toHash The String to be converted into the MD5 hash
     * @return The MD5 hash for the specified {@code toHash} string or
     * null if the hash could not be created.
     */
    public static String createMd5Hash(String toHash) {

        MessageDigest messageDigest;

        try {
            // If MD5 is unavailable, the method logs and returns null instead of throwing.
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Logger.d(TAG, "Unable to create hash", e);
            return null;
        }

        // A null toHash throws here.
        byte[] bytes = toHash.getBytes(Charset.forName("UTF-8"));
        messageDigest.update(bytes, 0, bytes.length);

        // Signum 1 reads the digest as positive. Leading zero digits are not kept, so the result
        // can be shorter than 32 hex characters.
        return new BigInteger(1, messageDigest.digest()).toString(16);
    }

    /**
     * Returns false if the screen size is large or extra large (a tablet); otherwise, true.
     *
     * @param context The context
     * @return false if this app is running on a large or extra large screen; otherwise, true
     */
    public static boolean isPhoneMode(final Context context) {

        Configuration config = context.getApplicationContext().getResources().getConfiguration();

        // Small, normal and undefined sizes all count as phone.
        switch (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return false;
            default:
                return true;
        }
    }

    /**
     * Check whether device is Amazon FireTV, by comparing the device model.
     *
     * @return true if device is Amazon FireTV
     */
    public static boolean isFireTV() {
        // Exact, case-sensitive comparison with the model name. Any other model returns false.
        return "AFTB".equals(Build.MODEL);
    }

    /**
     * Get the effective left coordinate of the view, factoring in the coordinates up until the
     * root-most parent.
     *
     * @param view view to get the effective left coordinate
     *
     * @return the left coordinate of the view
     */
    public static int getRelativeLeft(View view) {
        // Recursion stops at a child of the root view or at the drawer layout. The sum is relative
        // to that view's parent. For example, a left of 10 inside a parent at 20 gives 30.
        if (view.getParent() == view.getRootView() || view.getId() == R.id.main_drawer_layout) {
            return view.getLeft();
        } else {
            return view.getLeft() + getRelativeLeft((View)view.getParent());
        }
    }

    /**
     * Get the effective top coordinate of the view, factoring in the coordinates up until the
     * root-most parent.
     *
     * @param view view to get the effective top coordinate
     *
     * @return the top coordinate of the view
     */
    public static int getRelativeTop(View view) {
        // Same stop rule as getRelativeLeft, applied to the top coordinates.
        if (view.getParent() == view.getRootView() || view.getId() == R.id.main_drawer_layout) {
            return view.getTop();
        } else {
            return view.getTop() + getRelativeTop((View)view.getParent());
        }
    }

}
