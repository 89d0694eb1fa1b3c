/*
 * Holds one watch record: which user watched which video and when, plus a key built from the user
 * and the video.
 */
package com.callerix.now.db.now.models;

import android.support.annotation.NonNull;

public class NFLHistory {
    private String mUsername;
    private String mVideoIdentifier;
    private long mWatchedDateTime;

    /**
     * Starting the time at -1 lets a record that has not been filled in yet be told apart from a
     * real millisecond timestamp.
     */
    public NFLHistory() {
        mWatchedDateTime = -1L;
    }

    public NFLHistory(@NonNull String username, @NonNull NFLVideo nflVideo) {
        mUsername = username;
        mVideoIdentifier = nflVideo.getVideoIdentifier();
        mWatchedDateTime = System.currentTimeMillis();
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public void setVideoIdentifier(String videoIdentifier) {
        mVideoIdentifier = videoIdentifier;
    }

    public void setWatchedDateTime(long watchedDateTime) {
        mWatchedDateTime = watchedDateTime;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getVideoIdentifier() {
        return mVideoIdentifier;
    }

    public long getWatchDateTime() {
        return mWatchedDateTime;
    }

    /**
     * Plain concatenation with no separator, e.g. "fan" and "123" give "fan123"; a null field
     * shows up as the text "null".
     */
    public String getKey() {
        return mUsername + mVideoIdentifier;
    }
}
