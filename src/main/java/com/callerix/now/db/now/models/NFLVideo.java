/*
 * Holds one video as a flat record of strings, longs and flags that can be filled from a live
 * event, fetched metadata, a cast payload, a string map, a parcel or JSON. It gives the record
 * back out as a parcel, as JSON, or as a Cast MediaInfo. Nested structures (show, CDN data,
 * overlay promo) are kept as Gson JSON text and decoded again on every getter call, and
 * list-valued fields are kept as comma-joined text and split back on demand. Equality and hashing
 * look only at the video identifier, so two records with the same cmsId but different ids or
 * headlines are equal. The parcel constructor and writeToParcel must read and write fields in the
 * same order.
 */
package com.callerix.now.db.now.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.Time;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.callerix.now.api.nflnow.model.NFLVideoIdentifier;
import com.callerix.now.api.nflnow.model.live.LiveCdnData;
import com.callerix.now.api.nflnow.model.live.LiveEvent;
import com.callerix.now.api.nflnow.model.metadata.CdnData;
import com.callerix.now.api.nflnow.model.metadata.OverlayPromo;
import com.callerix.now.api.nflnow.model.metadata.TvShow;
import com.callerix.now.api.nflnow.model.metadata.VideoMetaData;
import com.callerix.now.data.playlists.chromecast.NFLVideoCast;
import com.callerix.now.models.Video;
import com.callerix.now.util.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * NFLVideo - This class represents an NFL video.
 */
public class NFLVideo extends Video implements Parcelable {

    // ---------- Member Variables ----------

    @SerializedName("id")
    private Long mId;

    @SerializedName("channel")
    private int mChannel;

    /**
     * The only input to equals and hashCode; it is read from and written to JSON under the key
     * cmsId.
     */
    @SerializedName("cmsId")
    private String mVideoIdentifier;

    /**
     * When filled through setMetaData this holds epoch milliseconds parsed from RFC 3339 text in
     * UTC, or 0 when the source value is null or fails to parse; other sources copy their value as
     * given.
     */
    @SerializedName("originalPublishDate")
    private long mOriginalPublishDate;

    @SerializedName("modifiedDate")
    private long mModifiedDate;

    @SerializedName("fullHeadline")
    private String mFullHeadline;

    @SerializedName("mediumHeadline")
    private String mMediumHeadline;

    @SerializedName("shortHeadline")
    private String mShortHeadline;

    @SerializedName("summary")
    private String mSummary;

    /**
     * Boxed so it can be null, which is why the parcel format writes a presence byte before it;
     * the live-event constructor sets it to 0.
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
     * getTvShow decodes this text into a fresh TvShow on each call, so changes made to the
     * returned object are not written back here.
     */
    @SerializedName("tvShow")
    private String mTvShow;      // stored as JSON

    @SerializedName("partner")
    private String mPartner;

    /**
     * Comma-joined list built by convertArrayToString and split back by getTopicsAsArray; an
     * element that itself contains a comma comes back as two elements.
     */
    @SerializedName("topics")
    private String mTopics;

    @SerializedName("persons")
    private String mPersons;

    @SerializedName("events")
    private String mEvents;

    @SerializedName("games")
    private String mGames;

    @SerializedName("teams")
    private String mTeams;

    @SerializedName("players")
    private String mPlayers;

    @SerializedName("season")
    private String mSeason;

    @SerializedName("seasonType")
    private String mSeasonType;

    @SerializedName("week")
    private String mWeek;

    /**
     * Source of getVideoUrl and of the cast image; setVideoUrl and setCdnDataFromLiveEvent decode
     * it, change it and re-encode it, so CDN fields they do not touch survive.
     */
    @SerializedName("cdnData")
    private String mCdnData;    // stored as JSON

    @SerializedName("overlayPromo")
    private String mOverlayPromo;   // stored as JSON

    /**
     * Carried through the parcel as a single byte, 1 for true and 0 for false.
     */
    @SerializedName("noPreroll")
    private boolean mNoPreroll;

    @SerializedName("entitlement")
    private String mEntitlement;

    @SerializedName("primaryChannel")
    private String mPrimaryChannel;

    @SerializedName("origin")
    private String mOrigin;

    @SerializedName("inserted")
    private long mInserted;

    // Extra info for live events.
    private boolean mIsLive = false;
    private String mActualStartTime;

    // ---------- Constructors ----------


    public NFLVideo(){
        // Sentinel id of -1 rather than null, so writeToParcel writes it with the present byte,
        // because only null is flagged absent.
        mId = -1L;
        mChannel = 0;
    }

    /**
     * Creates a video from the database id.
     *
     * @param databaseId
     */
    public NFLVideo(Long databaseId){
        // Only the id is set, so the identifier stays null and equals treats this instance as
        // equal to any other NFLVideo whose identifier is also null.
        mId = databaseId;
    }

    /**
     * Creates a new NFLVideo from a video identifier.
     *
     * @param v
     */
    public NFLVideo(NFLVideoIdentifier v) {
        // The argument must not be null; only the identifier is copied, and the id stays null.
        mVideoIdentifier = v.getId();
    }

    /**
     * Creates a live NFLVideo from a live event.
     *
     * @param event
     */
    public NFLVideo(LiveEvent event) {
        mVideoIdentifier = event.getCmsId();
        mFullHeadline = event.getFullHeadline();
        mShortHeadline = event.getShortHeadline();
        mSummary = event.getSummary();
        // Zero rather than null, so the parcel presence byte is 1 and the cast builder receives a
        // duration.
        mRunTime = 0L;
        // Empty strings rather than null; because splitting an empty string on commas yields one
        // empty element, getPlayersAsArray and getTeamsAsArray return a one-element list holding
        // an empty string.
        mPlayers = "";
        mTeams = "";
        mActualStartTime = event.getActualStartTime();
        // getCastMediaInfo reads this flag to choose STREAM_TYPE_LIVE over STREAM_TYPE_BUFFERED.
        mIsLive = true;
        mOrigin = event.getOrigin();
        // The content provider object may be absent, in which case mContentProvider stays null
        // instead of throwing.
        if (event.getContentProvider() != null) {
            mContentProvider = event.getContentProvider().getValue();
        }
        mPrimaryChannel = event.getPrimaryChannel();
    }

    /**
     * Creates a new NFLVideo from video metadata.
     *
     * @param metaData
     */
    public NFLVideo(VideoMetaData metaData) {
        // With null metadata every field keeps its Java default, so mId is null here, unlike the
        // -1 set by the no-argument constructor.
        if (metaData == null) {
            return;
        }
        // setMetaData assigns the identifier again from the same source, so this line does not
        // change the outcome.
        mVideoIdentifier = metaData.getVideoIdentifier();
        setMetaData(metaData);
    }

    /**
     * Creates a minimal video containing just the identifier.
     *
     * @param videoId
     */
    public NFLVideo(String videoId) {
        mVideoIdentifier = videoId;
    }


    /**
     * Creates an NFLVideo from a {@link NFLVideoCast}.
     *
     * @param o {@link NFLVideoCast}
     */
    public NFLVideo(@NonNull NFLVideoCast o) {
        mVideoIdentifier = o.getCmsId();
        mOriginalPublishDate = o.getOriginalPublishDate();
        mModifiedDate = o.getModifiedDate();
        mRunTime = o.getRuntime();
        mEntitlement = o.getEntitlement();
        mNoPreroll = o.isNoPreroll();
        mFullHeadline = o.getFullHeadline();
        mMediumHeadline = o.getMediumHeadline();
        mShortHeadline = o.getShortHeadline();
        mSummary = o.getSummary();
        mType = o.getType();
        // A null show stays null, because convertObjectToString encodes only non-null objects.
        mTvShow = convertObjectToString(o.getShow(), TvShow.class);

        mOrigin = o.getOrigin();
        mContentProvider = o.getContentProvider();

        // A null or empty array becomes an empty string, not null; the id stays null and the
        // channel stays 0 in this constructor.
        mPlayers = convertArrayToString(o.getPlayers());
        mTopics = convertArrayToString(o.getTopic());
        mPersons = convertArrayToString(o.getPersons());
        mEvents = convertArrayToString(o.getEvents());
        mGames = convertArrayToString(o.getGames());
        mTeams = convertArrayToString(o.getTeams());
        mSeason = String.valueOf(o.getSeason());
        mSeasonType = o.getSeasonType();
        mWeek = o.getWeek();

        mCdnData = convertObjectToString(o.getCdnData(), CdnData.class);
        mOverlayPromo = convertObjectToString(o.getOverlayPromo(), OverlayPromo.class);
    }


    /**
     * Creates a video from a HashMap
     *
     * @param map
     */
    public NFLVideo(Map<String, String> map) {
        // Make sure there's a valid ID associated with the video
        if(!(map.get("id") == null || map.get("id").isEmpty())) {
            // Reached only when id is present and non-empty; otherwise every field keeps its
            // default and only an error is logged.
            mId = Long.valueOf(map.get("id"));

            mVideoIdentifier = map.get("cmsId");

            mFullHeadline = map.get("fullHeadline");
            mMediumHeadline = map.get("mediumHeadline");
            mShortHeadline = map.get("shortHeadline");
            mSummary = map.get("summary");

            // Long.valueOf, Long.parseLong and Integer.parseInt throw NumberFormatException on
            // null or non-numeric text, so runtime, inserted, channel and both dates must be
            // present as decimal strings.
            mRunTime = Long.valueOf(map.get("runtime"));

            mType = map.get("type");
            mSubType = map.get("subtype");
            mContentProvider = map.get("contentProvider");
            // tvShow, cdnData and overlayPromo are expected to arrive already as JSON text and are
            // stored without decoding.
            mTvShow = map.get("tvShow");

            mPartner = map.get("partner");
            mTopics = map.get("topics");
            mPersons = map.get("persons");
            mEvents = map.get("events");
            mGames = map.get("games");
            mTeams = map.get("teams");
            mPlayers = map.get("players");

            mSeason = map.get("season");
            mSeasonType = map.get("seasonType");
            mWeek = map.get("week");

            mCdnData = map.get("cdnData");
            mOverlayPromo = map.get("overlayPromo");

            mInserted = Long.parseLong(map.get("inserted"));
            mChannel = Integer.parseInt(map.get("channel"));

            // parseBoolean yields true only for the text true in any letter case; null or anything
            // else gives false.
            mNoPreroll = Boolean.parseBoolean(map.get("noPreroll"));
            mEntitlement = map.get("entitlement");

            mOriginalPublishDate = Long.parseLong(map.get("originalPublishDate"));
            mModifiedDate = Long.parseLong(map.get("modifiedDate"));

            mPrimaryChannel = map.get("primaryChannel");
        }
        else {
            Logger.e("NowVideo", "Unable to create playlist. ID is invalid!");
        }
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field means changing both methods together, or later fields are read from the wrong bytes.
     */
    protected NFLVideo(Parcel in) {
        // A leading byte of 0 means the boxed id was null and no long follows.
        mId = in.readByte() == 0x00 ? null : in.readLong();
        mVideoIdentifier = in.readString();
        mOriginalPublishDate = in.readLong();
        mModifiedDate = in.readLong();
        mFullHeadline = in.readString();
        mMediumHeadline = in.readString();
        mShortHeadline = in.readString();
        mSummary = in.readString();
        mRunTime = in.readByte() == 0x00 ? null : in.readLong();
        mType = in.readString();
        mChannel = in.readInt();
        mSubType = in.readString();
        mContentProvider = in.readString();
        mTvShow = in.readString();
        mPartner = in.readString();
        mTopics = in.readString();
        mPersons = in.readString();
        mEvents = in.readString();
        mGames = in.readString();
        mTeams = in.readString();
        mPlayers = in.readString();
        mSeason = in.readString();
        mSeasonType = in.readString();
        mWeek = in.readString();
        mCdnData = in.readString();
        mOverlayPromo = in.readString();
        mNoPreroll = in.readByte() != 0x00;
        mEntitlement = in.readString();
        mPrimaryChannel = in.readString();
        mOrigin = in.readString();
        mInserted = in.readLong();
        mIsLive = in.readByte() != 0x00;
        mActualStartTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeLong cannot carry null, so a byte of 0 or 1 first records whether a long follows.
        if (mId == null) {
            dest.writeByte((byte) 0x00);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeLong(mId);
        }
        dest.writeString(mVideoIdentifier);
        dest.writeLong(mOriginalPublishDate);
        dest.writeLong(mModifiedDate);
        dest.writeString(mFullHeadline);
        dest.writeString(mMediumHeadline);
        dest.writeString(mShortHeadline);
        dest.writeString(mSummary);
        if (mRunTime == null) {
            dest.writeByte((byte) 0x00);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeLong(mRunTime);
        }
        dest.writeString(mType);
        dest.writeInt(mChannel);
        dest.writeString(mSubType);
        dest.writeString(mContentProvider);
        dest.writeString(mTvShow);
        dest.writeString(mPartner);
        dest.writeString(mTopics);
        dest.writeString(mPersons);
        dest.writeString(mEvents);
        dest.writeString(mGames);
        dest.writeString(mTeams);
        dest.writeString(mPlayers);
        dest.writeString(mSeason);
        dest.writeString(mSeasonType);
        dest.writeString(mWeek);
        dest.writeString(mCdnData);
        dest.writeString(mOverlayPromo);
        // Booleans are written as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (mNoPreroll ? 0x01 : 0x00));
        dest.writeString(mEntitlement);
        dest.writeString(mPrimaryChannel);
        dest.writeString(mOrigin);
        dest.writeLong(mInserted);
        dest.writeByte((byte) (mIsLive ? 0x01 : 0x00));
        dest.writeString(mActualStartTime);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * The static CREATOR is what Parcelable uses to rebuild instances and arrays through the
     * protected Parcel constructor.
     */
    public static final Creator<NFLVideo> CREATOR = new Creator<NFLVideo>() {
        @Override
        public NFLVideo createFromParcel(Parcel in) {
            return new NFLVideo(in);
        }

        @Override
        public NFLVideo[] newArray(int size) {
            return new NFLVideo[size];
        }
    };

    // ---------- Getters ----------

    @Nullable
    public Long getId() { return mId; }

    public int getChannel() { return mChannel; }

    @Override
    @Nullable
    public String getVideoIdentifier() { return mVideoIdentifier; }

    public long getOriginalPublishDate() { return mOriginalPublishDate; }

    public long getModifiedDate() { return mModifiedDate; }

    @Nullable
    public String getFullHeadline() { return mFullHeadline; }

    @Nullable
    public String getMediumHeadline() { return mMediumHeadline; }

    @Nullable
    public String getShortHeadline() { return mShortHeadline; }

    @Nullable
    public String getSummary() { return mSummary; }

    @Override
    public Long getRunTime() { return mRunTime; }

    @Nullable
    public String getType() { return mType; }

    @Nullable
    public String getSubType() { return mSubType; }

    @Nullable
    public String getContentProvider() { return mContentProvider; }

    /**
     * Gson returns null for a null string, so this returns null when no show is stored.
     */
    @Nullable
    public TvShow getTvShow() { return (TvShow) convertStringToObject(mTvShow, TvShow.class); }

    @Nullable
    public String getTvShowString() { return mTvShow; }

    @Nullable
    public String getPartner() { return mPartner; }

    @Nullable
    public String getTopics() { return mTopics; }

    /**
     * Returns a new mutable list on each call; a null field gives an empty list rather than null.
     */
    @Nullable
    public List<String> getTopicsAsArray() { return convertStringToArray(mTopics); }

    @Nullable
    public String getPersons() { return mPersons; }

    @Nullable
    public List<String> getPersonsAsArray() { return convertStringToArray(mPersons); }

    @Nullable
    public String getEvents() { return mEvents; }

    @Nullable
    public List<String> getEventsAsArray() { return convertStringToArray(mEvents); }

    @Nullable
    public String getGames() { return mGames; }

    @Nullable
    public List<String> getGamesAsArray() { return convertStringToArray(mGames); }

    @Nullable
    public String getTeams() { return mTeams; }

    @Nullable
    public List<String> getTeamsAsArray() { return convertStringToArray(mTeams); }

    @Nullable
    public String getPlayers() { return mPlayers; }

    @Nullable
    public List<String> getPlayersAsArray() { return convertStringToArray(mPlayers); }

    public long getInserted() { return mInserted; }

    @Nullable
    public String getSeason() { return mSeason; }

    @Nullable
    public String getSeasonType() { return mSeasonType; }

    @Nullable
    public String getWeek() { return mWeek; }

    /**
     * Decoded fresh on every call; getCastMediaInfo calls it twice and so parses the JSON twice.
     */
    @Nullable
    public CdnData getCdnData() { return (CdnData) convertStringToObject(mCdnData, CdnData.class); }

    @Nullable
    public String getCdnDataString() { return mCdnData; }

    @Nullable
    public OverlayPromo getOverlayPromo() {
        return (OverlayPromo) convertStringToObject(mOverlayPromo, OverlayPromo.class);
    }

    @Nullable
    public String getOverlayPromoString() { return mOverlayPromo; }

    public boolean getNoPreroll() { return mNoPreroll; }

    @Nullable
    public String getEntitlement() { return mEntitlement; }

    @Nullable
    public String getPrimaryChannel() { return mPrimaryChannel; }

    @Nullable
    public String getOrigin() {
        return mOrigin;
    }

    // ---------- Setters ----------

    public void setChannel(int channel) { mChannel = channel; }

    public void setOrigin(String origin) { mOrigin = origin; }

    public void setId(Long id) { mId = id; }

    public void setVideoIdentifier(String videoIdentifier) {
        mVideoIdentifier = videoIdentifier;
    }

    public void setOriginalPublishDate(long originalPublishDate) {
        mOriginalPublishDate = originalPublishDate;
    }

    public void setModifiedDate(long modifiedDate) { mModifiedDate = modifiedDate; }

    public void setFullHeadline(String fullHeadline) { mFullHeadline = fullHeadline; }

    public void setMediumHeadline(String mediumHeadline) {
        mMediumHeadline = mediumHeadline;
    }

    public void setShortHeadline(String shortHeadline) {
        mShortHeadline = shortHeadline;
    }

    public void setSummary(String summary) { mSummary = summary; }

    public void setRunTime(Long runTime) {
        mRunTime = runTime;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setSubType(String subType) { mSubType = subType; }

    public void setPrimaryChannel(String channel) { mPrimaryChannel = channel; }

    public void setContentProvider(String contentProvider) {
        mContentProvider = contentProvider;
    }

    public void setTvShow(String tvShow) { mTvShow = tvShow; }

    public void setPartner(String partner) {
        mPartner = partner;
    }

    public void setTopics(String topics) { mTopics = topics; }

    public void setPersons(String persons) {
        mPersons = persons;
    }

    public void setEvents(String events) { mEvents = events; }

    public void setGames(String games) {
        mGames = games;
    }

    public void setTeams(String teams) {
        mTeams = teams;
    }

    public void setPlayers(String players) {
        mPlayers = players;
    }

    public void setSeason(String season) {
        mSeason = season;
    }

    public void setSeasonType(String seasonType) { mSeasonType = seasonType; }

    public void setWeek(String week) { mWeek = week; }

    public void setCdnData(String cdnData) {
        mCdnData = cdnData;
    }

    public void setOverlayPromo(String overlayPromo) {
        mOverlayPromo = overlayPromo;
    }

    public void setInserted(long inserted) { mInserted = inserted; }

    public void setNoPreroll(boolean noPreroll) { mNoPreroll = noPreroll; }

    public void setEntitlement(String entitlement) { mEntitlement = entitlement; }

    public String getActualStartTime() { return mActualStartTime; }

    public boolean isLive() { return mIsLive; }

    /**
     * Return the video url from the NFLVideo cdn data.
     */
    @Override
    @Nullable
    public String getVideoUrl() {
        // Null when no CDN data is stored; otherwise the URL is read from a freshly decoded
        // CdnData.
        return (mCdnData == null) ? null : ((CdnData)convertStringToObject(mCdnData, CdnData.class)).getVideoUrl();
    }

    /**
     * Decodes the existing CDN JSON, or starts from a blank CdnData, overwrites the URL, live flag
     * and image from the live data, and re-encodes it. With null live data the existing JSON is
     * only round-tripped, and with no prior data an empty CdnData is still encoded, so mCdnData is
     * never null afterwards. mIsLive is not changed here.
     */
    public void setCdnDataFromLiveEvent(LiveCdnData liveCdnData) {
        CdnData cdnData;

        if(mCdnData != null) {
            cdnData = (CdnData) convertStringToObject(mCdnData, CdnData.class);
        } else {
            cdnData = new CdnData();
        }

        if(liveCdnData != null) {
            // A missing stream URL or image is stored as an empty string rather than null.
            cdnData.setVideoUrl(liveCdnData.getStreamUrl() == null ? "" : liveCdnData.getStreamUrl());
            cdnData.setLive(true);
            cdnData.setVideoImageUrl(liveCdnData.getVideoImage1() == null ? "" : liveCdnData.getVideoImage1());
        }

        mCdnData = convertObjectToString(cdnData, CdnData.class);
    }

    /* Sets the video URL for NFLVideo. Uses CdnData.setVideoUrl to do the work.
    *
    * @param videoUrl
    */
    @Override
    public void setVideoUrl(String videoUrl) {
        // Decoding the existing JSON first keeps the other CDN fields; only the URL is replaced
        // before re-encoding.
        CdnData cdnData;

        if (mCdnData != null) {
            cdnData = (CdnData) convertStringToObject(mCdnData, CdnData.class);
        } else {
            cdnData = new CdnData();
        }

        cdnData.setVideoUrl(videoUrl);

        mCdnData = convertObjectToString(cdnData, CdnData.class);
    }

    @Override
    public int hashCode() {
        // Uses only the identifier, matching equals; a null identifier hashes to 21, and
        // identifier a hashes to 21 + 97 = 118.
        return 21 + (mVideoIdentifier == null ? 0 : mVideoIdentifier.hashCode());
    }

    @Override
    public boolean equals(Object o) {
        // Compares exact classes instead of using instanceof, so an instance of a subclass is
        // never equal to a plain NFLVideo.
        if (o == null || getClass() != o.getClass()) {return false;}
        boolean ret;
        NFLVideo p = (NFLVideo) o;

        // Two videos that both have null identifiers count as equal.
        ret = (this.getVideoIdentifier() == null && p.getVideoIdentifier() == null);

        if (!ret) {
            ret = (this.getVideoIdentifier() != null && this.getVideoIdentifier().equals(p.getVideoIdentifier()));
        }
        return ret;
    }

    // ---------- Utility Methods ----------

    public final void setMetaData(@NonNull VideoMetaData metaData) {
        // Overwrites every metadata-backed field, including with nulls; id, channel, inserted,
        // origin, the live flag and the start time are left unchanged. Being final, it cannot be
        // overridden by a subclass while the constructor calls it on a partly built object.
        mVideoIdentifier = metaData.getVideoIdentifier();
        mFullHeadline = metaData.getFullHeadline();
        mMediumHeadline = metaData.getMediumHeadline();
        mShortHeadline = metaData.getShortHeadline();
        mSummary = metaData.getSummary();
        mRunTime = metaData.getRunTime();
        mType = metaData.getType();
        mSubType = metaData.getSubType();
        mContentProvider = metaData.getContentProvider();
        mTvShow = convertObjectToString(metaData.getTvShow(), TvShow.class);
        mPartner = metaData.getPartner();
        mTopics = convertArrayToString(metaData.getTopics());
        mPersons = convertArrayToString(metaData.getPersons());
        mEvents = convertArrayToString(metaData.getEvents());
        mGames = convertArrayToString(metaData.getGames());
        mTeams = convertArrayToString(metaData.getTeams());
        mPlayers = convertArrayToString(metaData.getPlayers());
        mSeason = metaData.getSeason();
        mSeasonType = metaData.getSeasonType();
        mWeek = metaData.getWeek();
        mCdnData = convertObjectToString(metaData.getCdnData(), CdnData.class);
        mOverlayPromo = convertObjectToString(metaData.getOverlayPromo(), OverlayPromo.class);
        mNoPreroll = metaData.getNoPreroll();
        mEntitlement = metaData.getEntitlement();
        mPrimaryChannel = metaData.getPrimaryChannel();
        // One UTC Time object is reused for both dates, and each parse3339 call overwrites its
        // previous state.
        Time t = new Time("UTC");

        try {
            // A null date becomes 0, and text that parse3339 rejects is logged and also becomes 0,
            // so a bad date never aborts the metadata copy.
            if (metaData.getModifiedDate() == null) {
                mModifiedDate = 0;
            } else {
                t.parse3339(metaData.getModifiedDate());
                mModifiedDate = t.toMillis(false);
            }
        } catch (Exception e) {
            Logger.e("NowVideo", "Can't get date");
            mModifiedDate = 0;
        }
        try {
            if (metaData.getOriginalPublishDate() == null) {
                mOriginalPublishDate = 0;
            } else {
                t.parse3339(metaData.getOriginalPublishDate());
                mOriginalPublishDate = t.toMillis(false);
            }
        } catch (Exception e) {
            Logger.e("NowVideo", "Can't get date");
            mOriginalPublishDate = 0;
        }
    }

    /* Converts a JSON string into an object.
     *
     * @param item (String) - the string to convert.
     * @param kls  (Type)   - The type of the object.
     * @return object
     */
    private static Object convertStringToObject(String item, Type kls) {
        // A new Gson is built on every call; fromJson returns null when the input string is null.
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(item, kls);
    }

    /* Converts an object into a JSON string.
     *
     * @param object (Object) - the object to convert.
     * @param kls    (Type)   - The type of the object.
     * @return String
     */
    @Nullable
    private static String convertObjectToString(Object object, Type kls) {
        // Null input gives null output, so absent nested objects stay null instead of becoming the
        // JSON text null.
        String ret = null;
        if (object != null) {
            Gson gson = new GsonBuilder().create();
            ret = gson.toJson(object, kls);
        }
        return ret;
    }

    @Override
    public String toString() {
        // Produces the same JSON shape that fromJson reads back.
        return convertObjectToString(this, NFLVideo.class);
    }

    @Override
    @NonNull
    public MediaInfo getCastMediaInfo(@NonNull String studioName)  {
        // The title comes from the full headline and the subtitle from the short headline; a
        // missing headline is passed through as null.
        MediaMetadata mediaMetadata =
                new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

        mediaMetadata.putString(MediaMetadata.KEY_TITLE, getFullHeadline());
        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, getShortHeadline());
        mediaMetadata.putString(MediaMetadata.KEY_STUDIO, studioName);
        // An image is added only when CDN data exists, using its image URL.
        if (getCdnData() != null) {
            mediaMetadata.addImage(new WebImage(Uri.parse(getCdnData().getVideoImageUrl())));
        }

        // The content type is fixed to HLS, and the stream type follows mIsLive. The URL comes
        // from getVideoUrl and can be null when no CDN data is stored.
        return new MediaInfo.Builder(getVideoUrl())
                .setContentType("application/x-mpegURL")
                .setStreamType(mIsLive ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(mediaMetadata)
                .setStreamDuration(getRunTime())
                .build();
    }

    /* Converts a JSON string into an NFLVideo Object
     *
     * @param item (String) - the string to convert.
     * @return NFLVideo
     */
    public static NFLVideo fromJson(String item){
        // Returns null for null input. Gson builds the instance through the public no-argument
        // constructor, so JSON without an id leaves mId at -1.
        return (NFLVideo) convertStringToObject(item, NFLVideo.class);
    }

    private List<String> convertStringToArray(String item) {
        List<String> ret;
        if (item == null) {
            ret = new ArrayList<String>();
        } else {
            // String.split drops trailing empty pieces, so a,b, gives [a, b], while an empty
            // string gives a single empty element.
            ret = new ArrayList<String>(Arrays.asList(item.split(",")));
        }
        return ret;
    }

    private String convertArrayToString(List<String> item) {
        String ret = "";
        // For [a, b] the builder holds ,a,b and substring(1) drops the leading comma, giving a,b.
        // Null or empty input gives an empty string, and a null element is appended as the text
        // null.
        if (item != null && !item.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (String s : item) {
                sb.append(",");
                sb.append(s);
            }
            ret = sb.substring(1);
        }
        return ret;
    }

    /**
     * Array twin of the list version above, with the same joining rules and the same empty-string
     * result for null or empty input.
     */
    private String convertArrayToString(String[] item) {
        String ret = "";
        if (item != null && item.length != 0) {
            StringBuilder sb = new StringBuilder();
            for (String s : item) {
                sb.append(",");
                sb.append(s);
            }
            ret = sb.substring(1);
        }
        return ret;
    }
}
