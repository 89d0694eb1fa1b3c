package com.callerix.now.data.listeners;

import android.support.annotation.NonNull;

import com.callerix.now.db.now.models.NFLVideo;

import java.util.List;

/**
 * Callback for queue changes. The list passed in is annotated non-null.
 */
public interface QueueUpdateListener
{
    /**
     * Called when the queue has been updated.
     *
     * @param videoEntries List of video entries.
     */
    void onQueueUpdate (@NonNull List<NFLVideo> videoEntries);
}
