/*
 * Immutable request body for a score post; Gson serializes its four fields under the annotated
 * JSON names, so for example mSecondsWatched is sent as "spot".
 */
package com.callerix.now.api.personalization.model;

import com.google.gson.annotations.SerializedName;

public final class VideoScore {
    /**
     * Intended values for the vote field; the constructor stores any string without checking it
     * against them.
     */
    public static final String VOTE_LIKE = "LIKE";
    public static final String VOTE_DISLIKE = "DISLIKE";
    public static final String VOTE_SKIP = "SKIP";
    public static final String VOTE_STARTED = "STARTED";
    public static final String VOTE_MOSTLY_WATCHED = "MOSTLY_WATCHED";

    @SerializedName("username")
    final String mUserName;
    @SerializedName("video")
    final String mVideoId;
    @SerializedName("vote")
    final String mVote;
    @SerializedName("spot")
    final long mSecondsWatched;

    public VideoScore(String userName, String videoId, String vote, long secondsWatched) {
        this.mUserName = userName;
        this.mVideoId = videoId;
        this.mVote = vote;
        this.mSecondsWatched = secondsWatched;
    }

}
