/*
 * Picks the playlist queue the browser should play first. ifNotLoadedPlayDefaultPlaylist acts only
 * when the QueueMaster singleton has no playlist loaded, and then only off phone mode unless
 * allowOnPhone is true; it loads the queue from getRundownQueue. getRundownQueue keeps the loaded
 * queue when it is an AbstractPlaylistQueue on the same channel as getInitialQueue's choice, and
 * otherwise uses that choice. Each call to getRundownQueue runs getInitialQueue, which removes the
 * sticky ForcePersonalizedChannelEvent, so a pending force applies to one call only.
 */
package com.callerix.now.rules.queue;

import com.callerix.now.common.CommBus;
import com.callerix.now.common.NflNowApplication;
import com.callerix.now.data.playlists.ChannelPlayListQueue;
import com.callerix.now.data.playlists.PersonalizedFeedPlaylistQueue;
import com.callerix.now.data.playlists.base.AbstractPlaylistQueue;
import com.callerix.now.data.playlists.base.PlayListQueue;
import com.callerix.now.data.playlists.controller.QueueMaster;
import com.callerix.now.events.EntitlementsEvent;
import com.callerix.now.events.personalized.ForcePersonalizedChannelEvent;

public class BrowserQueueRules {
    public BrowserQueueRules() {

    }

    public static void ifNotLoadedPlayDefaultPlaylist(boolean allowOnPhone) {
        if (!QueueMaster.getInstance().isAnyPlaylistLoaded()) {
            if (allowOnPhone || !NflNowApplication.instance().isPhoneMode()) {
                BrowserQueueRules rules = new BrowserQueueRules();
                QueueMaster.getInstance().loadPlaylistQueue(rules.getRundownQueue(), true);
            }
        }
    }

    public AbstractPlaylistQueue getRundownQueue() {
        PlayListQueue currentQueue = QueueMaster.getInstance().getLoadedPlayListQueue();

        // Keep the loaded queue only if it is on the same channel as the initial queue.
        AbstractPlaylistQueue defaultQueue = getInitialQueue();
        // The channel test runs first, so getChannel is called even on a loaded queue that is not
        // an AbstractPlaylistQueue; the instanceof test is what keeps the cast on return from
        // failing.
        if (currentQueue.getChannel() != defaultQueue.getChannel() ||
                (!(currentQueue instanceof AbstractPlaylistQueue))) {
            currentQueue = defaultQueue;
        }

        return (AbstractPlaylistQueue)currentQueue;
    }

    private AbstractPlaylistQueue getInitialQueue() {
        AbstractPlaylistQueue result = null;

        // A pending ForcePersonalizedChannelEvent forces the personalized queue
        if (CommBus.getInstance().removeStickyEvent(ForcePersonalizedChannelEvent.class) != null) {
            result = PersonalizedFeedPlaylistQueue.getInstance();
        } else {
            EntitlementsEvent entitlementCheck = CommBus.getLastEntitlementUpdate();
            int channel = 1;
            String channelDescription = "NATIONAL_CHANNEL";

            // An "ANONYMOUS" entitlement status gets a fresh channel 1 queue; any other status
            // gets the personalized singleton.
            if ("ANONYMOUS".equals(entitlementCheck.getStatus())) {
		        result = new ChannelPlayListQueue(String.valueOf(channel), channel, channelDescription);
	        } else {
                result = PersonalizedFeedPlaylistQueue.getInstance();
	        }
        }

	    return result;
    }
}
