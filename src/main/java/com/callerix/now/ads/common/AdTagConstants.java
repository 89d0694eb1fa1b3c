/*
 * Holds the platform strings and the bracketed placeholder tokens that ad tag URLs contain, plus a
 * helper that picks the phone or tablet platform.
 */
package com.callerix.now.ads.common;

import android.content.Context;

import com.callerix.now.util.Util;

public final class AdTagConstants {
    public static final String CLUBS_ORIGIN  = "CLUBS";
    public static final String AD_PLATFORM_PHONE  = "nflnow/app/phone/android";
    public static final String AD_PLATFORM_TABLET  = "nflnow/app/tablet/android";

    /**
     * Any mode that Util.isPhoneMode does not report as phone maps to the tablet platform.
     */
    public static String getAdPlatform(Context context) {
        return Util.isPhoneMode(context)? AD_PLATFORM_PHONE : AD_PLATFORM_TABLET;
    }

    /**
     * The tag builder swaps these tokens in with a literal, case-sensitive replace, so they must
     * match the URL text exactly, lowercase TIMESTAMP included.
     */
    public static final class TagTokens {
        public static final String TIMESTAMP  = "[timestamp]";
        public static final String PLATFORM  = "[PLATFORM]";
        public static final String CHANNEL_ID  = "[CHANNEL_ID]";
        public static final String CLUB  = "[CLUB]";

        private TagTokens() {
        }
    }



    private AdTagConstants() {
    }
}
