/*
 * Snapshots the playlist controller's loaded queue channel number and active channel name at
 * construction time, so the receiver gets the channel that was active when the message was built;
 * the loaded queue is dereferenced directly and must exist by then.
 */
package com.callerix.now.data.playlists.chromecast;

import com.google.gson.annotations.SerializedName;
import com.callerix.now.data.playlists.controller.QueueMaster;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Channel info sent to the chromecast receiver.
 */
@SuppressFBWarnings("URF_UNREAD_FIELD")
public class ChannelInfo {
    @SerializedName("id")
    private int mId;
    @SerializedName("channelId")
    private String mChannelId;

    public ChannelInfo() {
        mId = QueueMaster.getInstance().getLoadedPlayListQueue().getChannel();
        mChannelId = QueueMaster.getInstance().getActiveChannelName();
    }

}
