package com.callerix.now.events.login;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * An event that gets posted on to the communication bus when the login status changes.
 */
public class LoginEvent {
    public enum LoginStatus {
        // when the app is in the process of trying to log the user in
        // but he/she has not successfully logged in yet.
        LOGGING_IN,
        LOGGED_IN,
        LOGIN_ERROR,
        NEW_REGISTRATION,
        LOGGED_OUT,
        LOGOUT_ERROR,
    }

    private final LoginStatus mState;
    private final String mErrorMsg;
    private final int mErrorCode;

    public LoginEvent(@NonNull LoginStatus state) {
        mState = state;
        // The one-argument form stores an empty message, while the other constructors keep null as
        // null. Callers may see either "" or null.
        mErrorMsg = "";
        mErrorCode = 0;
    }

    public LoginEvent(@NonNull LoginStatus state, @Nullable String errorMsg) {
        mState = state;
        mErrorMsg = errorMsg;
        // Code 0 is the same default used by the one-argument constructor, so 0 cannot be told
        // apart from an unspecified code.
        mErrorCode = 0;
    }

    public LoginEvent(@NonNull LoginStatus state, @Nullable String errorMsg, int errorCode) {
        mState = state;
        mErrorMsg = errorMsg;
        mErrorCode = errorCode;
    }

    public @NonNull LoginStatus getStatus() {
        return mState;
    }

    public @Nullable String getErrorMsg() {
        return mErrorMsg;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
