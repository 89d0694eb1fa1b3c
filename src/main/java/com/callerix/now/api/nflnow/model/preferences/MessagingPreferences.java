/*
 * Lists the notification and app alert types the user has excluded, as read from the messaging
 * object of the preferences response.
 */
package com.callerix.now.api.nflnow.model.preferences;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * This is the domain model representation for the notifications messaging preferences
 * for the user.
 */
public class MessagingPreferences {

    @SerializedName("excludedNotifications")
    private String[] mExcludedNotifications;

    /**
     * Matches the path /messaging/excluded/appAlerts that excludeAppAlert posts to and
     * includeAppAlert deletes from.
     */
    @SerializedName("excludedAppAlerts")
    private String[] mExcludedAppAlerts;

    @NonNull
    public String[] getExcludedNotifications() {
        // A missing list becomes a stored empty array; the returned copy keeps callers from
        // changing the field.
        if(mExcludedNotifications==null)
            mExcludedNotifications = new String[0];

        return Arrays.copyOf(mExcludedNotifications, mExcludedNotifications.length);
    }

    @NonNull
    public String[] getExcludedAppAlerts() {
        if(mExcludedAppAlerts==null)
            mExcludedAppAlerts = new String[0];

        return Arrays.copyOf(mExcludedAppAlerts, mExcludedAppAlerts.length);
    }
}
