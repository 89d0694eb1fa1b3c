/*
 * Gson model of a channel's header: numeric id, content type, title, entitlement, icon, optional
 * promo and video counts. Every value comes from the JSON key named in its annotation, and the
 * getters only read the stored values, adding no defaults.
 */
package com.callerix.now.api.nflnow.model.channel;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class ChannelDescription {

    public int getId() {
        return mId;
    }

    /**
     * This is a primitive, so a missing "id" leaves it at 0 rather than null.
     */
    @SerializedName("id")
    private int mId;

    @Nullable
    public String getContentType() {
        return mContentType;
    }

    @SerializedName("contentType")
    @Nullable
    private String mContentType;

    @Nullable
    public String getTitle() {
        return mTitle;
    }

    @Nullable
    public String getEntitlement() {
        return mEntitlement;
    }

    @Nullable
    public String getChannelIcon() {
        return mChannelIcon;
    }

    @Nullable
    public ChannelListingPromo getPromo() {
        return mPromo;
    }

    public int getNewThisWeek() {
        return mNewThisWeek;
    }

    public int getNewToday() {
        return mNewToday;
    }

    public int getTotalVideos() {
        return mTotalVideos;
    }

    @SerializedName("title")
    @Nullable
    private String mTitle;

    @SerializedName("entitlement")
    @Nullable
    private String mEntitlement;

    @SerializedName("channelIcon")
    @Nullable
    private String mChannelIcon;

    @SerializedName("promo")
    @Nullable
    private ChannelListingPromo mPromo;

    /**
     * The counts are primitive ints, so an absent key reads as 0 and cannot be told apart from a
     * real zero.
     */
    @SerializedName("newThisWeek")
    private int mNewThisWeek;

    @SerializedName("newToday")
    private int mNewToday;

    @SerializedName("totalVideos")
    private int mTotalVideos;
}
