/*
 * Gson model of a live event's delivery data: two image URLs and the stream URL, each null when
 * its key is absent.
 */
package com.callerix.now.api.nflnow.model.live;

import com.google.gson.annotations.SerializedName;

public class LiveCdnData {

    public String getVideoImage1() {
        return mVideoImage1;
    }

    @SerializedName("videoImageUrl1")
    private String mVideoImage1;

    public String getVideoImage2() {
        return mVideoImage2;
    }

    @SerializedName("videoImageUrl2")
    private String mVideoImage2;

    public String getStreamUrl() {
        return mStreamUrl;
    }

    @SerializedName("streamUrl")
    private String mStreamUrl;

}
