/*
 * Registration request body built from a NewUser and the app key. The username and password go
 * into Credentials, and selected profile fields sit beside it under their JSON keys.
 */
package com.callerix.now.api.sso.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class RegisterRequestData {

    @SerializedName("credentials")
    private final Credentials mCredentials;

    @SerializedName("firstName")
    private final String mFirstName;

    @SerializedName("lastName")
    private final String mLastName;

    @SerializedName("email")
    private final String mEmail;

    @SerializedName("dateOfBirth")
    private final String mDateOfBirth;

    @SerializedName("agreement")
    private final boolean mAgreement;

    @SerializedName("generalOptIn")
    private final boolean mGeneralOptIn;

    @SerializedName("country")
    private final String mCountry;

    /**
     * Values are copied once at construction into final fields, so later setter calls on the
     * NewUser do not change this request. Agreement is always set to true here; the user's own
     * agreement flag is not read.
     */
    public RegisterRequestData(@NonNull final String appId, @NonNull final NewUser user) {
        mCredentials = new Credentials(appId, user.getUsername(), user.getPassword());
        mFirstName = user.getFirstName();
        mLastName = user.getLastName();
        mEmail = user.getEmail();
        mDateOfBirth = user.getDateOfBirth();
        mAgreement = true;
        mGeneralOptIn = user.isGeneralOptIn();
        mCountry = user.getCountry();
    }
}
