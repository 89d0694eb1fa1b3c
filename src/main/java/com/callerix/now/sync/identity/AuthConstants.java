/*
 * Supplies the account type and auth-token type strings, which share one value, read through
 * toString.
 */
package com.callerix.now.sync.identity;

public enum AuthConstants {
    // Account stuff
    SSO_AUTHTOKEN_TYPE("com.callerix.sso.sync"),
    SSO_ACCOUNT_TYPE("com.callerix.sso.sync");

    private final String mValue;

    AuthConstants(String value) {
        mValue = value;
    }

    @Override
    public String toString() {
        return mValue;
    }
}
