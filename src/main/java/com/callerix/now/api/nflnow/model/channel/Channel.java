/*
 * Gson model for one channel response, with the channel's description under "channel" and its
 * videos under "videos".
 */
package com.callerix.now.api.nflnow.model.channel;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.callerix.now.api.nflnow.model.metadata.VideoMetaData;

import java.util.ArrayList;

public class Channel {

    @NonNull
    public ArrayList<VideoMetaData> getVideos() {
        // A missing "videos" list is replaced by an empty one, so callers need no null check. The
        // same list is returned on every call, so caller changes persist.
        if(mVideos == null) {
            mVideos = new ArrayList<VideoMetaData>();
        }
        return mVideos;
    }

    @SerializedName("videos")
    private ArrayList<VideoMetaData> mVideos;

    @Nullable
    public ChannelDescription getChannelDescription() {
        return mChannelDescription;
    }

    @SerializedName("channel")
    private ChannelDescription mChannelDescription;


}
