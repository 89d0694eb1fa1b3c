package com.callerix.now.events.personalized;

import android.content.Context;
import android.support.annotation.Nullable;

import com.callerix.now.db.now.NowDBHelper;
import com.callerix.now.util.Logger;

/**
 * Send this event to force a refresh of the personalized channel.
 */
public class ForcePersonalizedRefresh {
    private static final String TAG = "ForcePersonalizedRefresh";

    /**
     * Constructing this event already removes the cached playlist, before it is posted anywhere.
     * With a null context nothing is removed and only an error is logged.
     */
    public ForcePersonalizedRefresh(@Nullable Context context) {
        if (context != null) {
            NowDBHelper nowDbHelper = new NowDBHelper(context.getApplicationContext());

            //  Remove the cached playlist of the personalized channel (id -1).
            nowDbHelper.removeCachedPlaylist(-1);
        } else {
            Logger.e(TAG, "Unable to force refresh. Context was null!");
        }
    }
}
