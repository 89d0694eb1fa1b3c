/*
 * Request body for device registration, which Gson serializes using the names given in the
 * SerializedName annotations. All fields are final and set in the constructor. The messaging
 * platform is always fixed to "GCM".
 */
package com.callerix.now.api.alerts.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class RegistrationData {
    @SerializedName("userId")
    private final String mUserId;
    @SerializedName("nflNowDeviceId")
    private final String mNFLNowDeviceId;
    @SerializedName("pushNotificationToken")
    private final String mNotificationToken;
    @SerializedName("entitlementType")
    private final String mEntitlementType;
    @SerializedName("messagingPlatform")
    private final String mMessagingPLatform;
    @SerializedName("deviceType")
    private final String mDeviceType;

    private static final String GCM_PLATFORM = "GCM";

    /**
     * Delegates to the full constructor with empty strings, not nulls, for user id, device id and
     * entitlement type, so those JSON fields are sent as "".
     */
    public RegistrationData(@NonNull String pushNotificationToken, String deviceType) {
        this("","",pushNotificationToken, "",deviceType);
    }

    public RegistrationData(@NonNull String userId,
                            @NonNull String deviceId,
                            @NonNull String pushNotificationToken,
                            @NonNull String entitlementType,
                            @NonNull String deviceType) {
        mUserId = userId;
        mNFLNowDeviceId = deviceId;
        mNotificationToken = pushNotificationToken;
        mEntitlementType = entitlementType;
        // Every instance gets GCM_PLATFORM, since no constructor accepts a platform argument.
        mMessagingPLatform = GCM_PLATFORM;
        mDeviceType = deviceType;
    }
}
