/*
 * Serializable promo holding an image URL and a LinkAction, used by both the channel list and
 * single channel payloads.
 */
package com.callerix.now.api.nflnow.model.channel;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChannelListingPromo implements Serializable {

    private static final long serialVersionUID = 1L;

    @Nullable
    public String getImageUrl() {
        return mImageUrl;
    }

    @Nullable
    public LinkAction getLinkAction() {
        return mLinkAction;
    }

    /**
     * Starts with empty defaults, and Gson overwrites them only when the key is present in the
     * JSON.
     */
    @SerializedName("imageUrl")
    private String mImageUrl = "";

    @SerializedName("linkAction")
    private LinkAction mLinkAction = new LinkAction();

}
