/*
 * Holds one video's metadata as Gson reads it from the per-video JSON that NFLNowRetrofitService
 * fetches with getVideoMetaData or getVideoMetaDataSync. Scalar getters return fields as parsed,
 * null when a key was missing, while TvShow, CdnData and OverlayPromo carry the show, stream and
 * promo parts. The six array getters never return null: each swaps a missing array for an empty
 * one in the field, then returns a copy, so callers cannot change the stored array.
 */
package com.callerix.now.api.nflnow.model.metadata;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class VideoMetaData {

    /**
     * The JSON key is cmsId; getVideoIdentifier returns this value.
     */
    @SerializedName("cmsId")
    private String mVideoIdentifier;

    /**
     * Dates are kept as raw strings; nothing here parses or checks their format.
     */
    @SerializedName("originalPublishDate")
    private String mOriginalPublishDate;

    @SerializedName("modifiedDate")
    private String mModifiedDate;

    @SerializedName("fullHeadline")
    private String mFullHeadline;

    @SerializedName("mediumHeadline")
    private String mMediumHeadline;

    @SerializedName("shortHeadline")
    private String mShortHeadline;

    @SerializedName("summary")
    private String mSummary;

    /**
     * Boxed Long so a missing runtime stays null rather than reading as 0.
     */
    @SerializedName("runtime")
    private Long mRunTime;

    @SerializedName("type")
    private String mType;

    @SerializedName("subtype")
    private String mSubType;

    @SerializedName("contentProvider")
    private String mContentProvider;

    /**
     * Nested objects are built by Gson from their own JSON objects using the serialized names
     * declared in their classes.
     */
    @SerializedName("tvShow")
    private TvShow mTvShow;

    @SerializedName("partner")
    private String mPartner;

    @SerializedName("primaryChannel")
    private String mPrimaryChannel;

    @SerializedName("origin")
    private String mOrigin;

    @SerializedName("topics")
    private String[] mTopics;

    @SerializedName("persons")
    private String[] mPersons;

    @SerializedName("events")
    private String[] mEvents;

    @SerializedName("games")
    private String[] mGames;

    @SerializedName("teams")
    private String[] mTeams;

    @SerializedName("players")
    private String[] mPlayers;

    /**
     * Season and week are strings here, unlike the int season in TvShow.
     */
    @SerializedName("season")
    private String mSeason;

    @SerializedName("seasonType")
    private String mSeasonType;

    @SerializedName("week")
    private String mWeek;

    @SerializedName("cdnData")
    private CdnData mCdnData;

    @SerializedName("overlayPromo")
    private OverlayPromo mOverlayPromo;

    /**
     * Primitive, so a missing noPreroll key reads as false.
     */
    @SerializedName("noPreroll")
    private boolean mNoPreroll;

    @SerializedName("entitlement")
    private String mEntitlement;


    @Nullable
    public String getVideoIdentifier() {
        return mVideoIdentifier;
    }

    @Nullable
    public String getOriginalPublishDate() {
        return mOriginalPublishDate;
    }

    @Nullable
    public String getModifiedDate() {
        return mModifiedDate;
    }

    @Nullable
    public String getFullHeadline() {
        return mFullHeadline;
    }

    @Nullable
    public String getMediumHeadline() {
        return mMediumHeadline;
    }

    @Nullable
    public String getShortHeadline() {
        return mShortHeadline;
    }

    @Nullable
    public String getSummary() {
        return mSummary;
    }

    @Nullable
    public Long getRunTime() {
        return mRunTime;
    }

    @Nullable
    public String getType() {
        return mType;
    }

    @Nullable
    public String getSubType() {
        return mSubType;
    }

    @Nullable

    public String getContentProvider() {
        return mContentProvider;
    }

    @Nullable
    public TvShow getTvShow() {
        return mTvShow;
    }

    @Nullable
    public String getPartner() {
        return mPartner;
    }

    @Nullable
    public String getPrimaryChannel() {
        return mPrimaryChannel;
    }

    @Nullable
    public String getOrigin() {
        return mOrigin;
    }

    @NonNull
    public String[] getTopics() {
        // Writing the empty array back to the field means later calls skip this branch and copy
        // the stored array directly.
        if(mTopics == null) {
            mTopics = new String[0];
        }

        // The copy has the same length, so an empty field gives a new empty array; the String
        // elements are shared, which cannot leak changes because strings are immutable.
        return Arrays.copyOf(mTopics, mTopics.length);
    }

    @NonNull
    public String[] getPersons() {
        if(mPersons == null) {
            mPersons = new String[0];
        }

        return Arrays.copyOf(mPersons,mPersons.length);
    }

    @NonNull
    public String[] getEvents() {
        if(mEvents == null) {
            mEvents = new String[0];
        }

        return Arrays.copyOf(mEvents,mEvents.length);
    }

    @NonNull
    public String[] getGames() {
        if(mGames == null) {
            mGames = new String[0];
        }

        return Arrays.copyOf(mGames,mGames.length);
    }

    @NonNull
    public String[] getTeams() {
        if (mTeams == null) {
            mTeams = new String[0];
        }

        return Arrays.copyOf(mTeams, mTeams.length);
    }

    @NonNull
    public String[] getPlayers() {
        if (mPlayers == null) {
            mPlayers = new String[0];
        }

        return Arrays.copyOf(mPlayers, mPlayers.length);
    }

    @Nullable
    public String getSeason() {
        return mSeason;
    }

    @Nullable
    public String getSeasonType() {
        return mSeasonType;
    }

    @Nullable
    public String getWeek() {
        return mWeek;
    }

    /**
     * Null when the response has no cdnData object, so callers check before reading stream fields.
     */
    @Nullable
    public CdnData getCdnData() {
        return mCdnData;
    }

    @Nullable
    public OverlayPromo getOverlayPromo() {
        return mOverlayPromo;
    }

    public boolean getNoPreroll() {
        return mNoPreroll;
    }

    @Nullable
    public String getEntitlement() {
        return mEntitlement;
    }

}
