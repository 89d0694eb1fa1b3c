/*
 * Serializable action attached to a promo: a type, a URL, a target screen and detail text, each
 * read from the JSON key in its annotation.
 */
package com.callerix.now.api.nflnow.model.channel;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LinkAction implements Serializable {

    private static final long serialVersionUID = 1L;

    @Nullable
    public String getType() {
        return mType;
    }

    @Nullable
    public String getUrl() {
        return mUrl;
    }

    @Nullable
    public String getActionScreen() {
        return mActionScreen;
    }

    @Nullable
    public String getDetail() {
        return mDetail;
    }

    /**
     * Every field starts as an empty string. A fresh LinkAction, such as the default one
     * ChannelListingPromo creates, therefore returns empty text rather than null until JSON
     * supplies a value.
     */
    @SerializedName("type")
    private String mType = "";

    @SerializedName("url")
    private String mUrl = "";

    @SerializedName("actionScreen")
    private String mActionScreen = "";

    @SerializedName("detail")
    private String mDetail = "";

}
