package com.callerix.now.api.config.model;

import com.google.gson.annotations.SerializedName;

/**
 * This is a POJO object that will contain all of the modal data we need from appConfig
 *
 */

public class Modals {

    /**
     * Null when the config has no subscriptionModal element.
     */
    @SerializedName("subscriptionModal") private SubscriptionModal mSubscriptionModal;

    public SubscriptionModal getSubscriptionModal() {
        return mSubscriptionModal;
    }
}
