package com.callerix.now.widgets;

import android.support.annotation.Nullable;

import com.callerix.now.data.playlists.base.PlayListQueue;
import com.callerix.now.events.navigation.AdBumperNavigationEvent;

/**
 * An interface to expose access to an ad bumper containing controller to other parts of the app.
 */
public interface AdAwareQueueController {


    /**
     * Toggle whether this controller can start the current queue
     * @param allowedToPlay    Should the given controller start the current queue
     */
    void allowPlayback(boolean allowedToPlay);


    /**
     * @return     The associated PlayListQueue or  null if none has been set
     */
    @Nullable PlayListQueue getLoadedPlayListQueue();


    /**
     * @return The current navigation being displayed or null if none is.
     */
    AdBumperNavigationEvent getCurrentAdBumperNavigationEvent();


    /**
     * Request a refresh of the rundown
     */
    void requestRundownRefresh();


}
