package com.callerix.now.events.playlist;

import com.callerix.now.api.nflnow.model.channel.ChannelPayload;
import com.callerix.now.api.nflnow.model.channel.Channels;
import com.callerix.now.common.CommBus;

/**
 * ChannelListUpdateEvent is posted whenever there is new channel information to share.
 */
public class ChannelListUpdateEvent {
    private final Channels mChannels;

    /**
     * Utility to go from channelId -> short Channel name.
     */
    public static String resolveChannelName(int channelId) {
        String channelTitle = "Unknown";

        // These fixed ids map to fixed names without consulting the channel list. Any other id
        // stays "Unknown" unless the last posted list holds a match.
        if (channelId == -4263329) channelTitle = "Game Day";
        else if (channelId == -1776) channelTitle = "History";
        else if (channelId == -1) channelTitle = "My Channel";
        else if (channelId == -1173) channelTitle = "Live";
        else {
            //  Look the title up in the last posted channel list.
            ChannelListUpdateEvent sticky = CommBus.getInstance().getStickyEvent(
                    ChannelListUpdateEvent.class
            );
            if (sticky != null && sticky.getChannels() != null) {
                for (ChannelPayload channel : sticky.getChannels().getChannelList()) {
                    if (channel.getId() == channelId) {
                        channelTitle = channel.getTitle();
                        // If several channels share an id, the first one in list order wins.
                        break;
                    }
                }
            }
        }
        return channelTitle;
    }

    public ChannelListUpdateEvent(Channels channels) {
        mChannels = channels;
    }

    public Channels getChannels() {
        return mChannels;
    }
}
