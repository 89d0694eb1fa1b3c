/*
 * Carries an error code and message from the authentication server, either mapped by Gson from
 * errorCode and errorMessage or set through the constructor.
 */
package com.callerix.now.api.sso.model;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class AuthenticationErrorData {

    @SerializedName("errorCode")
    final int mErrorCode;

    @SerializedName("errorMessage")
    final String mErrorMessage;

    public AuthenticationErrorData(final int errorCode, final String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    @Nullable
    public String getErrorMessage() {
        return mErrorMessage;
    }
}
