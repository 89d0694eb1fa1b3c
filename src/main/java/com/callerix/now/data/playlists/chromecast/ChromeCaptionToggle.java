/*
 * Serializes to a one-field JSON object whose type value is the caption-toggle command, using a
 * new Gson on each call.
 */
package com.callerix.now.data.playlists.chromecast;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ChromeCaptionToggle {

    @SerializedName("type")
    private String type = "chromecast::toggle:cc";

    public final String toJSONString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
