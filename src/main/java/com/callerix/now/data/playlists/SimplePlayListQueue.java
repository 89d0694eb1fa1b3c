package com.callerix.now.data.playlists;

import android.support.annotation.NonNull;

import com.callerix.now.ads.AdAwarePlayListQueue;
import com.callerix.now.db.now.models.NFLVideo;

import java.util.LinkedList;
import java.util.List;

/**
 * This class represents a list of videos. This PlayListQueue does not involve any
 * loading of videos from somewhere it's just a collection of videos used by the
 * video player.
 *
 */
public class SimplePlayListQueue implements AdAwarePlayListQueue<NFLVideo>
{
    /**
     * The head is the current video. advance() moves the head to the tail, so playback never
     * shrinks the queue.
     */
    LinkedList<NFLVideo> mVideoQueue = new LinkedList<>();
    private boolean    mShowPrerollAds;
    private String mQueueId;
    private int        mChannelId;
    private String mChannelIdString;

    public SimplePlayListQueue(int channelLsId, String channelIdString) {
        mChannelId = channelLsId;
        mChannelIdString = channelIdString;
    }

    /**
     * Leaves the channel id at 0 and the channel string null.
     */
    public SimplePlayListQueue(String id) {
        mQueueId = id;
    }

    public void setShowPrerollAds(boolean showPrerollAds)
    {
        mShowPrerollAds = showPrerollAds;
    }

    @Override
    public boolean isRegisteredForPreloadAd() {
        return mShowPrerollAds;
    }

    @Override
    public NFLVideo current()
    {
        return (mVideoQueue.size() < 1 ? null : mVideoQueue.peek());
    }

    /**
     * Get up to the given number of videos from the head of the queue.
     */
    @NonNull
    @Override
    public NFLVideo[] next(int maxPreload)
    {
        // Capped at the queue size: with 3 videos and maxPreload 5, all 3 are returned in a new
        // array.
        final int size = Math.min(maxPreload, mVideoQueue.size());
        return mVideoQueue.subList(0, size).toArray(new NFLVideo[size]);
    }

    /**
     * Skip to the next video in the list
     */
    @Override
    public void advance()
    {
        // pop() throws NoSuchElementException on an empty queue, unlike current().
        NFLVideo oldHead = mVideoQueue.pop();
        mVideoQueue.add(oldHead);
    }

    public void advanceTo(NFLVideo v) {
        // indexOf uses equals(). If v is absent, idx is -1 and nothing moves. Rotating idx times
        // brings v to the head and keeps the order: [A,B,C] advanced to C gives [C,A,B].
        int idx = mVideoQueue.indexOf(v);

        for (int i = 0; i < idx; ++i) {
            NFLVideo oldHead = mVideoQueue.pop();
            mVideoQueue.add(oldHead);
        }
    }

    @Override
    public void backtrack() {
        // The reverse of advance(): the tail becomes the head, e.g. [A,B,C] becomes [C,A,B].
        NFLVideo oldTail = mVideoQueue.removeLast();
        mVideoQueue.push(oldTail);
    }

    @Override
    public void promote(NFLVideo invalid) {
        // Removes only the first equal entry, then puts the item at the head. An item not in the
        // queue is added, so the queue grows.
        mVideoQueue.removeFirstOccurrence(invalid);
        mVideoQueue.addFirst(invalid);
    }

    @Override
    public void load() {

    }

    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public void unload() {

    }

    @Override
    public void doUpdates(boolean updates) {

    }

    public void addVideo(NFLVideo video)
    {
        mVideoQueue.add(video);
    }

    public void addVideos(List<NFLVideo> videos) {
        mVideoQueue.addAll(videos);
    }

    /**
     * Empties out all videos from the queue.
     */
    public void clear()
    {
        mVideoQueue.clear();
    }

    public String getQueueId() {
        return mQueueId;
    }


    /**
     * Sets the unique ID for this queue.
     * @param id the resulting id, or null if there is none.
     *           null will be replaced with an empty string.
     */
    public void setQueueId(String id)
    {
        mQueueId = (id == null ? "" : id);
    }

    @Override
    public int getPlaylistSize() {
        return mVideoQueue.size();
    }

    @Override
    public int getChannel() {
        return mChannelId;
    }

    @Override
    public String getChannelIdString() {
        return mChannelIdString;
    }

    @Override
    public void forwardTo(String contentId) {

    }

    @Override
    public void forwardTo(String contentId, int positionMs) {

    }
}
