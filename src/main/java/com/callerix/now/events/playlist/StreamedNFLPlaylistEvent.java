/*
 * Immutable carrier that pairs a channel's list of videos with the channel id and playlist id they
 * belong to; the getters return the fields as stored.
 */
package com.callerix.now.events.playlist;

import android.support.annotation.NonNull;

import com.callerix.now.db.now.models.NFLVideo;

import java.util.List;

/**
 *  Carries the videos of a streamed playlist for a channel.
 */
public class StreamedNFLPlaylistEvent {
    private final long mPlaylistId;
    private final List<NFLVideo> mVideos;
    private final int mChannelId;

    public StreamedNFLPlaylistEvent(@NonNull List<NFLVideo> videos, int channelId, long playlistId) {
        // The list reference is kept as passed, not copied, so later changes to it by the sender
        // show through getVideos.
        mVideos = videos;
        mPlaylistId=playlistId;
        mChannelId = channelId;

    }
    public long getPlaylistId() { return mPlaylistId; }
    @NonNull
    public List<NFLVideo> getVideos() {
        return mVideos;
    }

    public int getChannelId() {
        return mChannelId;
    }
}
