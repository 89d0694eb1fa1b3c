/*
 * Plain profile holder with string fields for identity, address, contact, favorite team and birth
 * date, plus int day, month and year of birth. Getters return fields exactly as stored, so unset
 * strings come back null and unset ints come back 0. NewUser extends it, and these getters feed
 * getUserMap and RegisterRequestData.
 */
package com.callerix.now.api.sso.model;

import android.support.annotation.Nullable;

public class User {

    /**
     * Identifier with a getter and setter. It is not among the keys getUserMap writes.
     */
    private String mId;
    private String mUsername;
    private String mFirstName;
    private String mLastName;
    private String mGender;
    private String mPrimaryAddress;
    private String mSecondaryAddress;
    private String mCity;
    private String mState;
    private String mZipCode;
    private String mCountry;
    private String mPhone;
    private String mEmail;
    /**
     * Sent by getUserMap under favoriteTeam but not copied into RegisterRequestData.
     */
    private String mFavoriteTeam;
    /**
     * Date of birth is held as one string here and separately as three ints. This class does not
     * derive either form from the other.
     */
    private String mDateOfBirth;
    /**
     * Stays 0 until set, and this class has no setter for these three ints.
     */
    private int mDayOfBirth;
    private int mMonthOfBirth;
    private int mYearOfBirth;
    private String mAboutMe;
    /**
     * Age is a plain string that is not computed from the birth fields. The class only offers a
     * getter for it.
     */
    private String mAge;

    @Nullable
    public String getAge() {
        return mAge;
    }

    @Nullable
    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    @Nullable
    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        this.mUsername = username;
    }

    @Nullable
    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        this.mFirstName = firstName;
    }

    @Nullable
    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        this.mLastName = lastName;
    }

    @Nullable
    public String getGender() {
        return mGender;
    }

    public void setGender(String gender) {
        this.mGender = gender;
    }

    @Nullable
    public String getPrimaryAddress() {
        return mPrimaryAddress;
    }

    public void setPrimaryAddress(String primaryAddress) {
        this.mPrimaryAddress = primaryAddress;
    }

    @Nullable
    public String getSecondaryAddress() {
        return mSecondaryAddress;
    }

    public void setSecondaryAddress(String secondaryAddress) {
        this.mSecondaryAddress = secondaryAddress;
    }

    @Nullable
    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        this.mCity = city;
    }

    @Nullable
    public String getState() {
        return mState;
    }

    public void setState(String state) {
        this.mState = state;
    }

    @Nullable
    public String getZipCode() {
        return mZipCode;
    }

    public void setZipCode(String zipCode) {
        this.mZipCode = zipCode;
    }

    @Nullable
    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        this.mCountry = country;
    }

    @Nullable
    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        this.mPhone = phone;
    }

    @Nullable
    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    @Nullable
    public String getFavoriteTeam() {
        return mFavoriteTeam;
    }

    public void setFavoriteTeam(String favoriteTeam) {
        this.mFavoriteTeam = favoriteTeam;
    }

    public int getDayOfBirth() {
        return mDayOfBirth;
    }

    public int getMonthOfBirth() {
        return mMonthOfBirth;
    }

    public int getYearOfBirth() {
        return mYearOfBirth;
    }

    /**
     * Returns the stored string without parsing. RegisterRequestData and getUserMap both send it
     * unchanged.
     */
    @Nullable
    public String getDateOfBirth() {
        return mDateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.mDateOfBirth = dateOfBirth;
    }

    /**
     * Getter only, with no setter in this class. getUserMap still reads it into the aboutMe key.
     */
    @Nullable
    public String getAboutMe() {
        return mAboutMe;
    }
}
