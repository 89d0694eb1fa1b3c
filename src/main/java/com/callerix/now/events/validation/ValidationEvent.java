package com.callerix.now.events.validation;

/**
 * ValidationEvent conveys whether the account has been validated.
 */
public class ValidationEvent {
    private final boolean mIsValidated;

    /**
     * The flag is fixed once the event is built.
     */
    public ValidationEvent(boolean isValidated) {
        mIsValidated = isValidated;
    }

    public boolean isValidated() {
        return mIsValidated;
    }
}
