/*
 * Login and registration response mapped by Gson. It holds the auth token, user credential, token
 * timestamp, a device id, a new-user flag and a nested user object with username and email.
 */
package com.callerix.now.api.sso.model;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.callerix.now.api.sso.model.base.SSOData;

public class LoginData extends SSOData {

    @SerializedName("authtoken")
    private String mToken;

    @SerializedName("usercredential")
    private String mUserCredentials;

    @SerializedName("timestamp")
    private String mTimestamp;

    @SerializedName("user")
    private UserData mUserData;

    @SerializedName("nflNowDeviceId")
    private String mNFLNowDeviceId;

    /**
     * Stays false when the response has no isNew key, since the primitive keeps its default.
     */
    @SerializedName("isNew")
    private boolean mIsNew;

    /**
     * Nested JSON object under the user key. The username and email getters of LoginData read
     * through it.
     */
    public static class UserData extends SSOData {

        @SerializedName("username")
        private String mUsername;

        @SerializedName("email")
        private String mEmail;
    }

    @Nullable
    public String getToken() {
        return mToken;
    }

    @Nullable
    public String getUserCredentials() {
        return mUserCredentials;
    }

    @Nullable
    public String getTokenTimestamp() {
        return mTimestamp;
    }

    /**
     * Precondition: the response carried a user object, because this reads a field of mUserData
     * directly. getEmail below has the same precondition.
     */
    @Nullable
    public String getUsername() {
        return mUserData.mUsername;
    }

    @Nullable
    public String getEmail() {
        return mUserData.mEmail;
    }

    @Nullable
    public String getNFLNowDeviceId() {
        return mNFLNowDeviceId;
    }

    public boolean isUserNew() {
        return this.mIsNew;
    }
}
