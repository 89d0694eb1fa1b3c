/*
 * Describes the sending user for the receiver: display name, user id, auth token and entitlement
 * type. With a user present, name and id are both the account name, and the entitlement comes from
 * the last update held by CommBus.
 */
package com.callerix.now.data.playlists.chromecast;

import com.google.gson.annotations.SerializedName;
import com.callerix.now.common.CommBus;
import com.callerix.now.events.EntitlementsEvent;
import com.callerix.now.sync.identity.Me;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Part of the new chromecast message/receiver architecture.  This class is the sender info part
 * of the message sent to the receiver.
 */
@SuppressFBWarnings("URF_UNREAD_FIELD")
public class SenderInfo {
    @SerializedName("name")
    private String mName;
    @SerializedName("userId")
    private String mUserId;
    @SerializedName("entitlementType")
    private String mEntitlemenType;
    @SerializedName("authToken")
    private String mAuthToken;

    public SenderInfo(Me me) {
        if (me == null) {
            // With no user, every field becomes an empty string and the entitlement is ANONYMOUS,
            // so the receiver never gets nulls here.
            mName = "";
            mUserId = "";
            mAuthToken = "";
            mEntitlemenType = "ANONYMOUS";
        } else {
            mName = me.getAccountName();
            mUserId = me.getAccountName();
            mAuthToken = me.getAuthToken();
            // Dereferenced directly, so an entitlement update must already exist whenever a user
            // is passed.
            EntitlementsEvent entitle = CommBus.getLastEntitlementUpdate();
            mEntitlemenType = entitle.getStatus();
        }
    }
}
