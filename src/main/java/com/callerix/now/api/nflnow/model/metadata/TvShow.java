/*
 * Maps the tvShow object of the video metadata JSON to an identifier string and season, episode
 * and segment numbers.
 */
package com.callerix.now.api.nflnow.model.metadata;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * This is the domain object representation for the tvShow metadata
 */
public class TvShow {

    /**
     * Bound to the JSON key id, so getName returns that id value.
     */
    @SerializedName("id")
    private String mName;

    /**
     * Each int field here reads 0 when its key is missing.
     */
    @SerializedName("season")
    private int mSeason;

    @SerializedName("episode")
    private int mEpisode;

    @SerializedName("segment")
    private int mSegment;

    @SerializedName("segmentTotal")
    private int mSegmentTotal;

    @Nullable
    public String getName() {
        return mName;
    }

    public int getSeason() {
        return mSeason;
    }

    public int getEpisode() {
        return mEpisode;
    }

    public int getSegment() {
        return mSegment;
    }

    public int getSegmentTotal() {
        return mSegmentTotal;
    }
}
