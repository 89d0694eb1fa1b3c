/*
 * Holds a video id and score, filled by Gson from the "id" and "score" keys or by the array
 * deserializer, plus a channel id that is set separately. convertToNFLVideo builds the
 * database-side NFLVideo from it.
 */
package com.callerix.now.api.nflnow.model;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.callerix.now.db.now.models.NFLVideo;

public class NFLVideoIdentifier {

    @Nullable
    public String getId() {
        return mId;
    }

    @SerializedName("id")
    @Nullable
    private String mId;

    @Nullable
    public String getScore() {
        return mScore;
    }

    @SerializedName("score")
    @Nullable
    private String mScore;

    public void setId(final String id) {
        mId = id;
    }

    public void setScore(final String score) {
        mScore = score;
    }

    public int getChannelId() {
        return mChannelId;
    }

    public void setChannelId(final int channelId) {
        mChannelId = channelId;
    }

    private int mChannelId;

    /**
     * Uses the channelId argument rather than the stored mChannelId. Only the id is carried over,
     * and the score is dropped.
     */
    public NFLVideo convertToNFLVideo(final int channelId) {
        final NFLVideo nflVideo = new NFLVideo(mId);
        nflVideo.setChannel(channelId);
        return nflVideo;
    }
}
