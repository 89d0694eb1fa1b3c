/*
 * Request body for refreshAuthToken, holding the user credential plus an optional device id and
 * notification token under the JSON keys Gson maps them to.
 */
package com.callerix.now.api.sso.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * The fields are written only by the constructor and read through serialization, which this
 * suppression covers.
 */
@SuppressFBWarnings("URF_UNREAD_FIELD")
public class AuthRefreshRequest {

    @SerializedName("usercredential")
    private String mUserCredentials;

    @SerializedName("nflNowDeviceId")
    private String mDeviceId;

    @SerializedName("notificationToken")
    private String mNotificationToken;

    public AuthRefreshRequest(@NonNull String userCreds, @Nullable String deviceId, @Nullable String pushToken) {
        mUserCredentials = userCreds;
        mDeviceId = deviceId;
        mNotificationToken = pushToken;
    }

}
