/*
 * Describes a chosen game week by season, season type string and week number, plus whether it is
 * the current week. Every value is fixed at construction and read back unchanged.
 */
package com.callerix.now.events.gameday;

import android.support.annotation.Nullable;

public class GameWeekSelectionEvent {

    private int mSeason;
    private String mSeasonType;
    private int mWeek;
    private boolean mIsCurrentWeek;

    public GameWeekSelectionEvent(int season, String seasonType, int week, boolean isCurrentWeek) {
        mSeason = season;
        mSeasonType = seasonType;
        mWeek = week;
        mIsCurrentWeek = isCurrentWeek;
    }

    public int getSeason() {
        return mSeason;
    }

    /**
     * Marked nullable because the constructor stores any string, null included, without checking.
     */
    public @Nullable String getSeasonType() {
        return mSeasonType;
    }

    public int getWeek() {
        return mWeek;
    }

    public boolean isCurrentWeek() {
        return mIsCurrentWeek ;
    }
}
