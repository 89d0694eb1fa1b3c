/*
 * Login request body: the app key, username and password are wrapped in a Credentials object under
 * the credentials key, next to an optional notification token.
 */
package com.callerix.now.api.sso.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class LoginRequestData {

    @SerializedName("credentials")
    private final Credentials mCredentials;

    @SerializedName("notificationToken")
    private final String mNotificationToken;

    /**
     * The arguments are passed into Credentials in app id, user, password order. The push token
     * may be null.
     */
    public LoginRequestData(@NonNull final String appId, @NonNull final String user, @NonNull final String password, @Nullable final String pushRegistrationToken) {
        mCredentials = new Credentials(appId, user, password);
        mNotificationToken = pushRegistrationToken;
    }
}
