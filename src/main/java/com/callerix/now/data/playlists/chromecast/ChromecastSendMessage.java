/*
 * Builds the outgoing receiver message from its parts: sender identity, analytics, channel and
 * player info, a queue action and the list of videos converted to NFLVideoCast. The constructor
 * fills sender, channel and analytics at once. Callers then add videos and set the queue action
 * and player info before serializing.
 */
package com.callerix.now.data.playlists.chromecast;

import com.google.gson.annotations.SerializedName;
import com.callerix.now.common.CommBus;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.sync.identity.Me;

import edu.umd.cs.findbugs.annotations.NonNull;
import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;

/**
 * Message sent to the chromecast receiver.
 */
@SuppressFBWarnings("URF_UNREAD_FIELD")
public class ChromecastSendMessage {
    @SerializedName("senderInfo")
    private SenderInfo mSenderInfo;
    @SerializedName("analytics")
    private ChromecastAnalytics mAnalytics;
    @SerializedName("channel")
    private ChannelInfo mChannelInfo;
    @SerializedName("videos")
    private ArrayList<NFLVideoCast> mVideos;
    @SerializedName("playerInfo")
    private PlayerInfo mPlayerInfo;
    @SerializedName("queueAction")
    private String mQueueAction;

    public ChromecastSendMessage(Me me) {
        mSenderInfo = new SenderInfo(me);
        mChannelInfo = new ChannelInfo();
        mVideos = new ArrayList<NFLVideoCast>();
        mAnalytics = new ChromecastAnalytics();
        // A null user gives an empty profile id, matching the empty strings SenderInfo uses for a
        // null user.
        mAnalytics.setProfileId(me != null ? me.getAccountName() : "");
        // Unlike SenderInfo, this reads the last entitlement update whether or not a user is
        // present.
        mAnalytics.setUserEntitlement(CommBus.getLastEntitlementUpdate().getStatus());
    }

    public void setQueueAction(String action) {
        mQueueAction = action;
    }

    /**
     * A null video is not skipped here; NFLVideoCast logs it and adds an entry with no fields set.
     */
    public void add(@NonNull NFLVideo video) {
            mVideos.add(new NFLVideoCast(video));
    }

    public void addList(@NonNull ArrayList<NFLVideo> videos) {
        for (NFLVideo video : videos) {
            // Null entries are skipped, so the receiver list can be shorter than the input list.
            if (video != null) mVideos.add(new NFLVideoCast(video));
        }
    }


    /**
     * Each call replaces the earlier PlayerInfo; until it is called the field stays null.
     */
    public void setPlayerInfo(String cmsId, String startSeekPosition) {
        mPlayerInfo = new PlayerInfo(cmsId, startSeekPosition);
    }

    public ChannelInfo getChannelInfo() {return mChannelInfo;}

}
