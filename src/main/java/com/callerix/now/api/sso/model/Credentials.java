package com.callerix.now.api.sso.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * The "credentials" part of the login and registration bodies: the app key, username and password.
 * The fields are only read through Gson serialization.
 */
@SuppressFBWarnings("URF_UNREAD_FIELD")
public class Credentials {

    @SerializedName("appId")
    private final String mAppId;

    @SerializedName("username")
    private final String mUsername;

    @SerializedName("password")
    private final String mPassword;

    public Credentials(@NonNull final String appId, @NonNull final String username, @NonNull final String password) {
        mAppId = appId;
        mUsername = username;
        mPassword = password;
    }
}
