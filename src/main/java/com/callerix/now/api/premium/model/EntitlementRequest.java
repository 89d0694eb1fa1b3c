/*
 * JSON body for the entitlement PUT; Gson writes the four fields under the annotated names, so the
 * alternate user id is sent as storeUserId and the device type as deviceTypeSubscribedOn.
 */
package com.callerix.now.api.premium.model;

import com.google.gson.annotations.SerializedName;

public class EntitlementRequest {
    @SerializedName("transactionId")
    private String mTransactionId;
    @SerializedName("entitlement")
    private String mEntitlement;
    @SerializedName("deviceTypeSubscribedOn")
    private String mDeviceTypeSubscribedOn;
    @SerializedName("storeUserId")
    private String mAlternateUserId;

    /**
     * Fields are set only here and read afterwards through the getters; a null alternateUserId is
     * stored as given.
     */
    public EntitlementRequest(String transactionId, String entitlement, String deviceType, String alternateUserId) {
        mTransactionId = transactionId;
        mEntitlement = entitlement;
        mDeviceTypeSubscribedOn = deviceType;
        mAlternateUserId = alternateUserId;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public String getEntitlement() {
        return mEntitlement;
    }

    public String getDeviceTypeSubscribedOn() {
        return mDeviceTypeSubscribedOn;
    }

    public String getAlternateUserId() {
        return mAlternateUserId;
    }
}
