/*
 * Top-level channel-list response holding the array of channel payloads and an optional listing
 * promo.
 */
package com.callerix.now.api.nflnow.model.channel;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class Channels {

    @SerializedName("channelList")
    ChannelPayload[] mChannelPayloads;

    @SerializedName("channelListingPromo")
    ChannelListingPromo mChannelListingPromo;

    @NonNull
    public ChannelPayload[] getChannelList() {
        if(mChannelPayloads == null) {
            mChannelPayloads = new ChannelPayload[0];
        }

        // Returns a shallow copy, so callers cannot replace entries in the stored array. A missing
        // list becomes an empty array and stays one.
        return Arrays.copyOf(mChannelPayloads, mChannelPayloads.length);
    }

    @Nullable
    public ChannelListingPromo getChannelListingPromo() {
        return mChannelListingPromo;
    }

}
