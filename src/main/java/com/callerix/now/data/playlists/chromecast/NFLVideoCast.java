/*
 * Flattens an NFLVideo into the field set the receiver expects, copying values once in the
 * constructor under their SerializedName keys. The same type also comes back inside
 * ChromecastReceiveMessage, where Gson fills the fields from JSON instead of running the
 * constructor. The nullable getters return whatever was copied or decoded. The list getters
 * replace a null list with an empty one, which matters for decoded objects whose JSON lacks those
 * keys.
 */
package com.callerix.now.data.playlists.chromecast;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.callerix.now.api.nflnow.model.metadata.CdnData;
import com.callerix.now.api.nflnow.model.metadata.OverlayPromo;
import com.callerix.now.api.nflnow.model.metadata.TvShow;
import com.callerix.now.db.now.models.NFLVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * Video info sent to the chromecast receiver.
 */
public class NFLVideoCast {
    private static final String TAG = "NFLVideoCast";

    @SerializedName("cmsId")
    private String mCmsId;
    @SerializedName("originalPublishDate")
    private long mOriginalPublishDate;
    @SerializedName("modifiedDate")
    private long mModifiedDate;
    /**
     * Never assigned by the constructor, so it is only non-null on objects Gson decoded from JSON
     * carrying eventOccuredDate.
     */
    @SerializedName("eventOccuredDate")
    private String mEventOccuredDate;
    @SerializedName("entitlement")
    private String mEntitlement;
    @SerializedName("noPreroll")
    private boolean mNoPreroll;
    @SerializedName("fullHeadline")
    private String mFullHeadline;
    @SerializedName("mediumHeadline")
    private String mMediumHeadline;
    @SerializedName("shortHeadline")
    private String mShortHeadline;
    @SerializedName("summary")
    private String mSummary;
    @SerializedName("runtime")
    private long mRuntime;
    @SerializedName("type")
    private String mType;
    @SerializedName("show")
    private TvShow mShow;
    @SerializedName("origin")
    private String mOrigin;
    @SerializedName("contentProvider")
    private String mContentProvider;
    @SerializedName("topics")
    private List<String> mTopic;
    @SerializedName("persons")
    private List<String> mPersons;
    @SerializedName("events")
    private List<String> mEvents;
    @SerializedName("games")
    private List<String> mGames;
    @SerializedName("teams")
    private List<String> mTeams;
    @SerializedName("players")
    private List<String> mPlayers;
    /**
     * Boxed Integer so it can hold -1 for a missing season; it stays null only when the
     * constructor got a null video or JSON had no season.
     */
    @SerializedName("season")
    private Integer mSeason;
    @SerializedName("seasonType")
    private String mSeasonType;
    @SerializedName("week")
    private String mWeek;

    @SerializedName("cdnData")
    private CdnData mCdnData;
    @SerializedName("overlayPromo")
    private OverlayPromo mOverlayPromo;

    /**
     * Copies scalar fields and references from the video; the topic, person, event, game, team and
     * player lists come from the model's AsArray getters.
     */
    public NFLVideoCast(NFLVideo video) {
        if (video == null) {
            // A null video is logged and leaves every field at its default: strings and lists
            // null, numbers 0, flags false and mSeason null.
            Log.e(TAG, "Video to cast is null");
        } else {
            mCmsId = video.getVideoIdentifier();
            mOriginalPublishDate = video.getOriginalPublishDate();
            mModifiedDate = video.getModifiedDate();
            mRuntime = video.getRunTime();
            mEntitlement = video.getEntitlement();
            mNoPreroll = video.getNoPreroll();
            mFullHeadline = video.getFullHeadline();
            mMediumHeadline = video.getMediumHeadline();
            mShortHeadline = video.getShortHeadline();
            mSummary = video.getSummary();
            mType = video.getType();
            mShow = video.getTvShow();
            mOrigin = video.getOrigin();
            mContentProvider = video.getContentProvider();
            mTopic = video.getTopicsAsArray();
            mPersons = video.getPersonsAsArray();
            mEvents = video.getEventsAsArray();
            mGames = video.getGamesAsArray();
            mTeams = video.getTeamsAsArray();
            mPlayers = video.getPlayersAsArray();
            // Example: season "2016" becomes 2016; a non-numeric string makes Integer.valueOf
            // throw NumberFormatException out of the constructor.
            if ( !TextUtils.isEmpty(video.getSeason())) {
                mSeason = Integer.valueOf(video.getSeason());
            } else {
                // An empty or null season string is sent as -1 rather than omitted.
                mSeason = -1;
            }
            mSeasonType = video.getSeasonType();
            mWeek= video.getWeek();
            mCdnData = video.getCdnData();
            mOverlayPromo = video.getOverlayPromo();
        }
    }
    public long getRuntime() {return mRuntime;}
    @Nullable
    public String getCmsId() {
        return mCmsId;
    }
    public long getOriginalPublishDate() {
        return mOriginalPublishDate;
    }
    public long getModifiedDate() {
        return mModifiedDate;
    }
    @Nullable
    public String getEventOccuredDate() {
        return mEventOccuredDate;
    }
    @Nullable
    public String getEntitlement() {
        return mEntitlement;
    }
    public boolean isNoPreroll() {
        return mNoPreroll;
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
    public String getType() {
        return mType;
    }
    @Nullable
    public TvShow getShow() {
        return mShow;
    }
    @Nullable
    public String getOrigin() {
        return mOrigin;
    }
    @Nullable
    public String getContentProvider() {
        return mContentProvider;
    }
    @NonNull
    public List<String> getTopic() {
        // The new list is kept in the field, so later calls return the same instance and edits by
        // callers persist in this object and any later serialization.
        if (mTopic == null) {
            mTopic = new ArrayList<String>();
        }
        return mTopic;
    }
    @NonNull
    public List<String> getPersons() {
        // Same lazy fill as getTopic.
        if (mPersons == null) {
            mPersons = new ArrayList<String>();
        }
        return mPersons;
    }
    @NonNull
    public List<String> getEvents() {
        // Same lazy fill as getTopic.
        if (mEvents == null) {
            mEvents = new ArrayList<String>();
        }
        return mEvents;
    }
    @NonNull
    public List<String> getGames() {
        // Same lazy fill as getTopic.
        if (mGames== null) {
            mGames= new ArrayList<String>();
        }
        return mGames;
    }
    @NonNull
    public List<String> getTeams() {
        // Same lazy fill as getTopic.
        if (mTeams== null) {
            mTeams= new ArrayList<String>();
        }
        return mTeams;
    }
    @NonNull
    public List<String> getPlayers() {
        // Same lazy fill as getTopic.
        if (mPlayers== null) {
            mPlayers= new ArrayList<String>();
        }
        return mPlayers;
    }
    public int getSeason() {
        // Unboxes mSeason, so when it is null, after a null video or decoding without season, this
        // throws NullPointerException.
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
    @Nullable
    public CdnData getCdnData() { return mCdnData; }
    @Nullable
    public OverlayPromo getOverlayPromo() {
        return mOverlayPromo;
    }

}
