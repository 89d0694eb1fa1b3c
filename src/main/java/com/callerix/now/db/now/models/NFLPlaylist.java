/*
 * Keeps a playlist's id and channel and an ordered, duplicate-free set of video identifiers, which
 * is filled from NFLVideo objects or from a comma-joined string and read back as an array.
 */
package com.callerix.now.db.now.models;

import android.support.annotation.NonNull;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

public class NFLPlaylist {
    /**
     * Marks an id or channel that was never set; the no-argument constructor starts both fields at
     * this value.
     */
    private static final int INVALID = -1337;
    /**
     * Keeps insertion order and drops repeats, so adding "a", "b", "a" leaves [a, b].
     */
    private final LinkedHashSet<String> mVideoIdentifiers;
    private long mUniqueId;
    private int mChannelId;

    public NFLPlaylist() {
        mUniqueId = INVALID;
        mVideoIdentifiers = new LinkedHashSet<>();
        mChannelId = INVALID;
    }

    public NFLPlaylist(long uniqueId, int channel) {
        mUniqueId = uniqueId;
        mVideoIdentifiers = new LinkedHashSet<>();
        mChannelId = channel;
    }

    public void addVideos(List<NFLVideo> nflVideos) {
        for (NFLVideo nflVideo : nflVideos) {
            mVideoIdentifiers.add(nflVideo.getVideoIdentifier());
        }
    }

    public void setVideos(List<NFLVideo> nflVideos) {
        // Clearing first makes this a replace, unlike addVideos, which appends to what is already
        // there.
        mVideoIdentifiers.clear();
        for (NFLVideo nflVideo : nflVideos) {
            mVideoIdentifiers.add(nflVideo.getVideoIdentifier());
        }
    }

    public void setPlaylistVideoIdentifiers(String playlistVideoIdentifiers) {
        // Appends without clearing: "a,b" adds a and b, while an empty string adds one empty
        // identifier, since "".split(",") returns [""].
        mVideoIdentifiers.addAll(Arrays.asList(playlistVideoIdentifiers.split(",")));
    }

    public void setUniqueId(long uniqueId) {
        mUniqueId = uniqueId;
    }

    public void setChannelId(int channelId) {
        mChannelId = channelId;
    }

    public long getUniqueId() {
        return mUniqueId;
    }

    public int getChannelId() {
        return mChannelId;
    }

    @NonNull
    public String[] getPlaylistVideoIdentifiers() {
        return mVideoIdentifiers.toArray(new String[mVideoIdentifiers.size()]);
    }
}
