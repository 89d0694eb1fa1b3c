/*
 * Holds the signed-in user's profile as one process-wide instance kept in a volatile static field.
 * setMe builds a complete new instance and publishes it with a single assignment,
 * removeCredentials sets it back to null, and getMe returns whatever is current, so callers must
 * handle null. updateMyFantasyCredentials changes the current instance in place and leaves its
 * other fields as they were.
 */
package com.callerix.now.sync.identity;

import android.support.annotation.Nullable;

import com.callerix.now.util.Logger;

/**
 * Basic user profile.
 */
public final class Me {
    private static final String TAG = Me.class.getSimpleName();

    // TODO: move all user persona info to content provider in the future
    private static volatile Me sPersona = null;

    private String mAuthToken;
    private String mFantasyToken;
    private String mFantasyUserId;
    private String mAccountName;
    private String mCredentials;
    private String mDeviceId;
    private boolean mIsNewUser;

    public static void removeCredentials() {
        sPersona = null;
    }

    @Nullable public static Me getMe() {
        return sPersona;
    }

    public static void setMe (String authToken, String fantasyToken,
                              String fantasyUserId, String accName, String credentials, boolean isNewUser, String deviceId) {
        // All fields are filled on a fresh object before the one assignment at the end, so getMe
        // never returns a half-built persona.
        Me persona = new Me();
        persona.setAuthToken(authToken);
        persona.setFantasyToken(fantasyToken);
        persona.setFantasyUserId(fantasyUserId);
        persona.setAccountName(accName);
        persona.flagNewUser(isNewUser);
        persona.setCredentials(credentials);
        persona.setDeviceId(deviceId);
        sPersona = persona;
    }

    public static void updateMyFantasyCredentials(@Nullable String fantasyToken, @Nullable String fantasyUserId) {
        // The field is read once into a local, so the null check and both setters act on the same
        // instance even if another thread replaces or clears it meanwhile.
        Me persona = sPersona;
        if (persona != null) {
               persona.setFantasyToken(fantasyToken);
               persona.setFantasyUserId(fantasyUserId);
        } else {
            Logger.e(TAG, "Unable to update user Fantasy credentials. User persona is not set!");
        }
    }

    public void setCredentials(String credentials) {
        mCredentials = credentials;
    }

    private void setAuthToken (String t) {
        mAuthToken = t;
    }

    private void setFantasyToken (String ft) {
        mFantasyToken = ft;
    }

    private void setFantasyUserId (String uid) {
        mFantasyUserId = uid;
    }

    public void setAccountName (String an) {
        mAccountName = an;
    }

    public void setDeviceId (String did) {
        mDeviceId = did;
    }

    public void flagNewUser (boolean isNew) {
        mIsNewUser = isNew;
    }

    public boolean isNewUser () {
        return mIsNewUser;
    }

    /**
     * Each getter may return null because setMe stores whatever it is given; saveAccount, for
     * example, passes null for the fantasy token and user id.
     */
    @Nullable
    public String getAuthToken () {
        return mAuthToken;
    }

    @Nullable
    public String getFantasyToken () {
        return mFantasyToken;
    }

    @Nullable
    public String getFantasyUserId () {
        return mFantasyUserId;
    }

    @Nullable
    public String getAccountName() {
        return mAccountName;
    }

    @Nullable
    public String getCredentials() {
        return mCredentials;
    }

    @Nullable
    public String getDeviceId() {
        return mDeviceId;
    }
}
