/*
 * Serializable Gson model of one entry in a channel list: numeric id, string channel id,
 * entitlement, promo, icon, content type, title and video counts. Equality and hashing use only
 * the numeric id, so two payloads with the same id count as one in sets or maps whatever their
 * other fields hold.
 */
package com.callerix.now.api.nflnow.model.channel;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChannelPayload implements Serializable {
    /**
     * Entitlement strings for free and paid channels.
     */
    public static final transient String FREE_CHANNEL = "REGISTERED";
    public static final transient String PAID_CHANNEL = "SUBSCRIBED";
    private static final long serialVersionUID = 1L;

    public int getId() {
        return mId;
    }

    public String getChannelIdString() {
        return mChannelIdString;
    }

    /**
     * The "channelId" key is kept as text, separate from the numeric "id" that equality uses.
     */
    @SerializedName("channelId")
    private String mChannelIdString;

    @SerializedName("entitlement")
    private String mEntitlement;

    public long getNewVidsThisWeek() {
        return mNewVidsThisWeek;
    }

    public long getNewVidsToday() {
        return mNewVidsToday;
    }

    public long getTotalVideos() {
        return mTotalVideos;
    }

    @SerializedName("promo")
    private ChannelListingPromo mPromo;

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
    public String getContentType() {
        return mContentType;
    }

    @Nullable
    public ChannelListingPromo getPromo() {
        return mPromo;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final ChannelPayload that = (ChannelPayload) o;

        // Only mId is compared, so payloads that both lack an "id" key both hold 0 and are equal.
        return mId == that.mId;

    }

    @Override
    public int hashCode() {
        // The id itself is the hash, which keeps hashCode consistent with equals.
        return mId;
    }

    @SerializedName("channelIcon")
    private String mChannelIcon;

    /**
     * These counts are longs, while ChannelDescription reads the same keys as ints.
     */
    @SerializedName("newThisWeek")
    private long mNewVidsThisWeek;

    @SerializedName("newToday")
    private long mNewVidsToday;

    @SerializedName("totalVideos")
    private long mTotalVideos;

    @SerializedName("contentType")
    private String mContentType;

    @SerializedName("id")
    private int mId;

    @SerializedName("title")
    private String mTitle;
}
