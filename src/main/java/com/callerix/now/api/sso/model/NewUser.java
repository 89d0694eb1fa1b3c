/*
 * Registration form model that extends User with a second password, a value h, agreement and
 * opt-in flags and an isNew flag. getUserMap flattens these together with the inherited profile
 * fields into string pairs. RegisterRequestData copies only some of them.
 */
package com.callerix.now.api.sso.model;

import android.support.annotation.Nullable;

import java.util.HashMap;

public class NewUser extends User {

    private String h;
    private String password;
    private String password2;
    private boolean agreement;
    private boolean generalOptIn;
    private boolean isNew;

    /**
     * Builds a new map on each call with a fixed set of twenty keys. Unset fields are stored as
     * null values, which HashMap accepts. The two flags become the strings true or false, and both
     * passwords are included as entered. Id, age and the split day, month and year birth fields
     * are not included.
     */
    public HashMap<String, String> getUserMap() {
        HashMap<String, String> map = new HashMap<>();

        map.put("h", h);
        map.put("username", getUsername());
        map.put("firstName", getFirstName());
        map.put("lastName", getLastName());
        map.put("email", getEmail());
        map.put("password", password);
        map.put("password2", password2);
        map.put("dateOfBirth", getDateOfBirth());
        map.put("agreement", Boolean.toString(agreement));
        map.put("favoriteTeam", getFavoriteTeam());
        map.put("generalOptIn", Boolean.toString(generalOptIn));
        map.put("country", getCountry());
        map.put("zipCode", getZipCode());
        map.put("gender", getGender());
        map.put("aboutMe", getAboutMe());
        map.put("primaryAddress", getPrimaryAddress());
        map.put("secondaryAddress", getSecondaryAddress());
        map.put("city", getCity());
        map.put("state", getState());
        map.put("phone", getPhone());

        return map;
    }

    @Nullable
    public String getH() {
        return h;
    }

    public void setH(String h) {
        this.h = h;
    }

    /**
     * Setter for the isNew flag, overloaded by parameter with the getter below.
     */
    public void isNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isNew() {
        return isNew;
    }

    @Nullable
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Nullable
    public String getPassword2() {
        return password2;
    }

    public void setPassword2(String password2) {
        this.password2 = password2;
    }

    /**
     * This flag is written into getUserMap. RegisterRequestData does not read it and sends
     * agreement as true.
     */
    public boolean isAgreement() {
        return agreement;
    }

    public void setAgreement(boolean agreement) {
        this.agreement = agreement;
    }

    public boolean isGeneralOptIn() {
        return generalOptIn;
    }

    public void setGeneralOptIn(boolean generalOptIn) {
        this.generalOptIn = generalOptIn;
    }
}
