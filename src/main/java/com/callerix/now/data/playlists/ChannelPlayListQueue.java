/*
 * Channel playlist queue that adds a queue id and a preroll-ad switch on top of
 * AbstractPlaylistQueue, passing the channel number and id string to it.
 */
package com.callerix.now.data.playlists;

import android.support.annotation.NonNull;

import com.callerix.now.data.playlists.base.AbstractPlaylistQueue;

/**
 * Represents the Videos in a channel.
 */
public class ChannelPlayListQueue extends AbstractPlaylistQueue
{
    /**
     * False until setShowPrerollAds is called; isRegisteredForPreloadAd reports it directly.
     */
    private boolean mShowPrerollAds;

    /**
     * Set once in the constructor and never changed afterwards.
     */
    private String mQueueId;

    public ChannelPlayListQueue(@NonNull String queueId, int channelLsId, String channelIdString) {
        super(channelLsId, channelIdString);
        mQueueId = queueId;
    }

    public void setShowPrerollAds(boolean showPrerollAds)
    {
        mShowPrerollAds = showPrerollAds;
    }

    @Override
    public boolean isRegisteredForPreloadAd() {
        return mShowPrerollAds;
    }

    /**
     * Channel queues never play rundown videos.
     *
     * @return always false.
     */
    @Override
    public boolean isTimeForRundownVideo () {
        return false;
    }

    @NonNull
    public String getQueueId()
    {
        return mQueueId;
    }
}
