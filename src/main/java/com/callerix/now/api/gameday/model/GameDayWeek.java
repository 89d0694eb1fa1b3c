/*
 * Gson fills these fields from the JSON keys season, seasonType and week; the class only exposes
 * getters, so a parsed week is read-only.
 */
package com.callerix.now.api.gameday.model;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class GameDayWeek {
    @SerializedName ("season")
    private int mSeasonId;

    @SerializedName ("seasonType")
    private String mSeasonType;

    @SerializedName ("week")
    private int mWeek;

    public int getSeason() {
        return mSeasonId;
    }

    /**
     * Null when the response has no seasonType key, because Gson then leaves the field unset.
     */
    @Nullable
    public String getSeasonType() {
        return mSeasonType;
    }

    public int getWeek() {
        return mWeek;
    }
}
