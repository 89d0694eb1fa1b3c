/*
 * Gson model holding only the live event count, which stays 0 when "liveEventsCount" is absent.
 */
package com.callerix.now.api.nflnow.model.live;

import com.google.gson.annotations.SerializedName;

public class LiveEventsCounter {

    public int getLiveEventsCount() {
        return mLiveEventsCount;
    }

    @SerializedName("liveEventsCount")
    int mLiveEventsCount;
}
