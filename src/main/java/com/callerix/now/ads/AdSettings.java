package com.callerix.now.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Container class to stash away ad related stuff in SharedPreferences.
 */
public class AdSettings {
    private static final String PREFS_KEY  = "AdSettings";
    private static final String ONLOADER_PRESENTED_DATE_MILLIS = "LastOnloaderDatePresented";
    private static final String TOTAL_TIME_WATCHED = "TotalVideoWatched";
    private Context mContext;

    /**
     * Create settings wrapper.
     * @param context The context used to access SharedPreferences.
     */
    public AdSettings(Context context) {
        // The context is kept for the object's lifetime, and every call reopens the "AdSettings"
        // preferences file by name.
        mContext = context;
    }

    /**
     * Add the seconds watched to the total.
     * @param seconds How many seconds were watched.
     */
    @SuppressLint("CommitPrefEdits")
    public void addTotalVideoWatchedTime(int seconds) {

        // The total starts from 0 when nothing is stored, and a negative value lowers it. apply()
        // writes in the background, but reads in the same process already see the new value.
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        int totalSecondsWatched = prefs.getInt(TOTAL_TIME_WATCHED, 0);
        editor.putInt(TOTAL_TIME_WATCHED, totalSecondsWatched + seconds);
        editor.apply();
    }

    /**
     * Get the total time in seconds video has been watched.
     * @return An int value of the total seconds watched.
     */
    public int  getTotalVideoWatchedTime() {
        // Returns 0 until something has been added.
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        return prefs.getInt(TOTAL_TIME_WATCHED, 0);
    }


    /**
     * Reset the total time watched time to zero.
     */
    @SuppressLint("CommitPrefEdits")
    public void resetTotalVideoWatchedTime() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(TOTAL_TIME_WATCHED, 0);
        // commit() writes synchronously, so the zero is stored before this method returns.
        editor.commit();
    }

}
