package com.callerix.now.schedulers;

import com.callerix.now.util.Logger;

public class OnRundownScheduler {
    private static final String TAG = "OnRundownScheduler";

    /** Show Rundown time in seconds */
    private static final int SHOW_TIME = 42000;

    /** Total view time in seconds */
    private int mTotalViewTime = 0;

    public OnRundownScheduler() {

    }

    /**
     * Add ViewTime
     *
     * @param seconds time in seconds
     * @return Total ViewTime in seconds
     */
    public int addTime(int seconds) {
        mTotalViewTime += seconds;
        Logger.i(TAG, "Total ViewTime: %d", mTotalViewTime);
        return mTotalViewTime;
    }

    /**
     * Reading is not side-effect free: a true result resets the total to zero, so each crossing of
     * SHOW_TIME reports true once.
     */
    public boolean isRundownShowTime() {
        if (mTotalViewTime >= SHOW_TIME) {
            // Reset
            mTotalViewTime = 0;
            return true;
        }
        return false;
    }
}
