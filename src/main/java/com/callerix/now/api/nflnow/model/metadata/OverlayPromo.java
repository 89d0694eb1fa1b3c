/*
 * Carries the promo shown over a video: promo text, link text, the quadrant it sits in, a delay
 * and a link action, all read by Gson from the overlayPromo object of the video metadata JSON.
 */
package com.callerix.now.api.nflnow.model.metadata;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * This is the domain object representation for the overlay promo for the video metadata
 */
public class OverlayPromo  {

    /**
     * Reads 0 when the delay key is missing.
     */
    @SerializedName("delay")
    private int mDelay;

    @SerializedName("quadrantLocation")
    private String mQuadrantLocation;

    /**
     * Fully qualified, so this resolves to the channel package's LinkAction, not the same-named
     * class in this package.
     */
    @SerializedName("linkAction")
    private com.callerix.now.api.nflnow.model.channel.LinkAction mLinkAction;

    @SerializedName("linkText")
    private String mLinkText;

    @SerializedName("promoText")
    private String mPromoText;

    @Nullable
    public String getQuadrantLocation() {
        return mQuadrantLocation;
    }

    public int getDelay() {
        return mDelay;
    }

    @Nullable
    public String getLinkText() {
        return mLinkText;
    }

    @Nullable
    public String getPromoText() {
        return mPromoText;
    }

    @Nullable
    public com.callerix.now.api.nflnow.model.channel.LinkAction getLinkAction(){
        return mLinkAction;
    }
}
