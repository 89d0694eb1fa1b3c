package com.callerix.now.api.sso.model.base;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * This is a base model object that all other SSO responses extend.
 *
 * Not all response types use all fields.
 */
public abstract class SSOData {

    /**
     * Gson fills these fields by reflection, so nothing in the class assigns them. Any of them is
     * null when the response omits that key.
     */
    @SerializedName("error")
    @SuppressFBWarnings("UWF_UNWRITTEN_FIELD")
    private String mError;

    @SerializedName("action")
    @SuppressFBWarnings("UWF_UNWRITTEN_FIELD")
    private String mAction;

    @SerializedName("response_status")
    @SuppressFBWarnings("UWF_UNWRITTEN_FIELD")
    private String mResponseStatus;

    @Nullable
    public String getAction() {
        return mAction;
    }

    @Nullable
    public String getResponseStatus() {
        return mResponseStatus;
    }

    @Nullable
    public String getError() {
        return mError;
    }
}
