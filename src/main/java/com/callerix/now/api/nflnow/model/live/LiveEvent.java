/*
 * Gson model of one live event, read field by field from the keys in the annotations: ids, content
 * provider, headlines, summary, live flag, time texts, entitlement and nested CDN data carrying
 * the stream URL. The getters only return stored values and never parse or check them. The fields
 * are package-private, so other classes in this package can read or set them directly.
 */
package com.callerix.now.api.nflnow.model.live;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class LiveEvent {

    private static final String TAG = "UpcomingEvent";

    @Nullable
    public String getCmsId() {
        return mCmsId;
    }

    @SerializedName("cmsId")
    @Nullable
    String mCmsId;

    @Nullable
    public ContentProvider getContentProvider() {
        return mContentProvider;
    }

    /**
     * The nested object is deserialized by Gson into ContentProvider and is null when the key is
     * missing.
     */
    @SerializedName("contentProvider")
    @Nullable
    ContentProvider mContentProvider;

    @Nullable
    public String getEventIconUrl() {
        return mEventIconUrl;
    }

    @SerializedName("eventIconUrl")
    @Nullable
    String mEventIconUrl;

    @Nullable
    public String getOrigin() {
        return mOrigin;
    }

    @SerializedName("origin")
    @Nullable
    String mOrigin;

    @Nullable
    public String getPrimaryChannel() {
        return mPrimaryChannel;
    }

    @SerializedName("primaryChannel")
    @Nullable
    String mPrimaryChannel;

    @Nullable
    public String getFullHeadline() {
        return mFullHeadline;
    }

    @SerializedName("fullHeadline")
    @Nullable
    String mFullHeadline;

    @Nullable
    public String getShortHeadline() {
        return mShortHeadline;
    }

    @SerializedName("shortHeadline")
    @Nullable
    String mShortHeadline;

    @Nullable
    public String getSummary() {
        return mSummary;
    }

    @SerializedName("summary")
    @Nullable
    String mSummary;

    public boolean isLive() {
        return mLive;
    }

    /**
     * This is a primitive flag, so a missing "live" key reads as false.
     */
    @SerializedName("live")
    boolean mLive;

    @Nullable
    public String getCustomTimeMessage() {
        return mCustomTimeMessage;
    }

    @SerializedName("customTimeMessage")
    @Nullable
    String mCustomTimeMessage;


    @Nullable
    public String getScheduledStartTime() {
        return mScheduledStartTime;
    }

    /**
     * Start and end times stay as raw strings with no parsing here, so callers must handle both
     * their format and their absence.
     */
    @SerializedName("scheduledStartTime")
    @Nullable
    String mScheduledStartTime;

    @Nullable
    public String getActualStartTime() {
        return mActualStartTime;
    }

    @SerializedName("actualStartTime")
    @Nullable
    String mActualStartTime;

    @Nullable
    public String getActualEndTime() {
        return mActualEndTime;
    }

    @SerializedName("actualEndTime")
    @Nullable
    String mActualEndTime;

    @Nullable
    public String getEntitlement() {
        return mEntitlement;
    }

    @SerializedName("entitlement")
    @Nullable
    String mEntitlement;

    @Nullable
    public LiveCdnData getCdnData() {
        return mCdnData;
    }

    /**
     * Holds the stream and image URLs and is null when the event arrives without "cdnData".
     */
    @SerializedName("cdnData")
    @Nullable
    LiveCdnData mCdnData;
}
