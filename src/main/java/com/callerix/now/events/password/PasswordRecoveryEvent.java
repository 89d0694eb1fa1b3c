/*
 * Holds the result of a password recovery attempt as an immutable int state, meant to match one of
 * the two constants below, plus an error message.
 */
package com.callerix.now.events.password;

/**
 * PasswordRecoveryEvent conveys the outcome of a password recovery attempt.
 */
public class PasswordRecoveryEvent {
    public static final int PASSWORD_RECOVERY_ERROR = 0;
    public static final int PASSWORD_RECOVERY_OK = 1;

    private final int mState;
    private final String mErrorMsg;

    public PasswordRecoveryEvent(int state) {
        mState = state;
        // An empty string rather than null, so callers can read the message without a null check.
        mErrorMsg = "";
    }

    public PasswordRecoveryEvent(int state, String errorMsg) {
        mState = state;
        mErrorMsg = errorMsg;
    }

    public int getState(){
        return mState;
    }

    public String getErrorMsg(){
        return mErrorMsg;
    }
}
