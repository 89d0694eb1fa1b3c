/*
 * Decodes the receiver's custom data into caption state, the currently playing item, the video
 * queue and ad timing. from turns the JSONObject into text and lets Gson fill the private fields
 * by their SerializedName keys. Keys missing from the JSON leave booleans false, ints 0 and
 * objects null, so callers must null-check getCurrentlyPlaying and getVideos.
 */
package com.callerix.now.data.playlists.chromecast;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Message received from the chromecast receiver.
 */
public class ChromecastReceiveMessage {

    @SerializedName("currentlyPlaying")
    private CurrentlyPlaying mCurrentlyPlaying;
    @SerializedName("isCaptionsEnabled")
    private boolean mCaptionsEnabled;
    @SerializedName("videos")
    private ArrayList<NFLVideoCast> mVideos;
    @SerializedName("isAdRunning")
    private boolean mIsAdRunning;
    @SerializedName("adTotalTime")
    private int mAdTotalTime;
    @SerializedName("adCurrentTime")
    private int mAdCurrentTime;


    public boolean isCaptionsEnabled() {
        return mCaptionsEnabled;
    }
    public CurrentlyPlaying getCurrentlyPlaying() {
        return mCurrentlyPlaying;
    }
    public boolean isAdRunning() {
        return mIsAdRunning;
    }
    public int getAdTotalTime() {
        return mAdTotalTime;
    }
    public int getAdCurrentTime() {
        return mAdCurrentTime;
    }

    public ArrayList<NFLVideoCast> getVideos() {
        return mVideos;
    }

    /**
     * A null customData throws NullPointerException at toString; malformed JSON surfaces as a Gson
     * parse exception.
     */
    public static ChromecastReceiveMessage from(JSONObject customData) {
        Gson gson = new Gson();
        return gson.fromJson(customData.toString(), ChromecastReceiveMessage.class);
    }

}
