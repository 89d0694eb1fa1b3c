package com.callerix.now.data.playlists.chromecast;

import com.google.gson.annotations.SerializedName;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Part of the new chromecast message/receiver architecture.  This class is the player info part
 * of the message sent to the receiver.
 */
@SuppressFBWarnings("URF_UNREAD_FIELD")
public class PlayerInfo {
    @SerializedName("cmsId")
    private String mCmsId;
    @SerializedName("startSeekPosition")
    private String mStartSeekPosition;
    /**
     * Both strings are sent exactly as given; the seek position is not parsed or checked, and a
     * null value leaves its key out of the JSON.
     */
    public PlayerInfo( String cmsId, String startSeekPosition ) {
        mCmsId = cmsId;
        mStartSeekPosition = startSeekPosition;
    }

}
