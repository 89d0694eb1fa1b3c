/*
 * Picks the phone-app or tablet-app site-experience value from string resources, depending on
 * Util.isPhoneMode.
 */
package com.callerix.now.analytics.omniture;

import android.content.Context;

import com.callerix.now.R;
import com.callerix.now.util.Util;

public final class SiteExperience {

    public static String getValue(Context context) {
        return Util.isPhoneMode(context) ?
                context.getResources().getString(R.string.omniture_value_phone_app) :
                context.getResources().getString(R.string.omniture_value_tablet_app);
    }

    private SiteExperience() {
    }
}
