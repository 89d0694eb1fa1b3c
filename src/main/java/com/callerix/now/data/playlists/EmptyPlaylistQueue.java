/*
 * Acts as a playlist queue with no videos: current returns null, next returns an empty array, the
 * size is zero and it always reports itself as loaded. Moving, promoting, loading and forwarding
 * do nothing, so callers can hold it where a real queue is expected without null checks.
 */
package com.callerix.now.data.playlists;

import android.support.annotation.NonNull;

import com.callerix.now.ads.AdAwarePlayListQueue;
import com.callerix.now.db.now.models.NFLVideo;

public final class EmptyPlaylistQueue implements AdAwarePlayListQueue<NFLVideo> {
    @Override
    public boolean isRegisteredForPreloadAd() {
        return false;
    }

    @Override
    public NFLVideo current() {
        return null;
    }

    @NonNull
    @Override
    public NFLVideo[] next(int i) {
        return new NFLVideo[]{};
    }

    @Override
    public void advance() {
    }

    @Override
    public void backtrack() {
    }

    @Override
    public void promote(NFLVideo item) {
    }

    @Override
    public void load() {
    }

    @Override
    public void doUpdates(boolean allow) {
    }

    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public void unload() {
    }

    @Override
    public int getPlaylistSize() {
        return 0;
    }

    /**
     * Returns a fixed negative number and, below, a fixed string instead of real channel data.
     */
    @Override
    public int getChannel() {
        return -1337;
    }

    @Override
    public String getChannelIdString() {
        return "INVALID_CHANNEL";
    }

    @Override
    public void forwardTo(String contentId) {

    }

    @Override
    public void forwardTo(String contentId, int positionMs) {

    }
}
