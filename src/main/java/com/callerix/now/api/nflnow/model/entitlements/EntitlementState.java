/*
 * Gson model of an entitlement check result: status, success flag, error code and error message.
 * getState returns a non-null status for callers, while getStatus returns the raw value.
 */
package com.callerix.now.api.nflnow.model.entitlements;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.callerix.now.util.Logger;

public class EntitlementState {

    private static final String TAG = "EntitlementState";

    @NonNull
    public String getState() {
        final String status;
        // A null or empty status is logged as an error and treated as "REGISTERED", the same text
        // as ChannelPayload.FREE_CHANNEL. For example, {"status":""} yields "REGISTERED".
        if(mStatus == null || mStatus.isEmpty()) {
            Logger.e(TAG, "No status found!");
            status = "REGISTERED";
        } else {
            status = mStatus;
        }

        return status;
    }

    @Nullable
    public String getStatus() {
        return mStatus;
    }

    @SerializedName("status")
    private String mStatus;

    @Nullable
    public Boolean getSuccess() {
        return mSuccess;
    }

    /**
     * Boxed types keep a missing key as null, distinct from false or 0.
     */
    @SerializedName("success")
    private Boolean mSuccess;

    @Nullable
    public Integer getErrorCode() {
        return mErrorCode;
    }

    @SerializedName("errorCode")
    private Integer mErrorCode;

    @Nullable
    public String getMessage() {
        return mMessage;
    }

    @SerializedName("errorMessage")
    private String mMessage;
}
