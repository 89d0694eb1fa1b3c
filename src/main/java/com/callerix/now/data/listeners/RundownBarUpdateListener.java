package com.callerix.now.data.listeners;

import android.support.annotation.NonNull;

import com.callerix.now.db.now.models.NFLVideo;

import java.util.List;

/**
 * Callback that tells the rundown bar which videos it should now display.
 */
public interface RundownBarUpdateListener
{
    /**
     * Notification that the rundown has been updated.
     *
     * @param videos videos to display on the rundown bar.
     */
    void onRundownUpdate(@NonNull List<NFLVideo> videos);
}
