/*
 * Holds the one personalized feed queue, created lazily under a lock with channel -1 and a fixed
 * id string; it relies on AbstractPlaylistQueue for everything except always registering for
 * preload ads.
 */
package com.callerix.now.data.playlists;

import com.callerix.now.data.playlists.base.AbstractPlaylistQueue;

public final class PersonalizedFeedPlaylistQueue extends AbstractPlaylistQueue {
    private static PersonalizedFeedPlaylistQueue sInstance;

    private PersonalizedFeedPlaylistQueue() {
        super(-1, "PERSONALIZED_CHANNE");
    }

    public static synchronized PersonalizedFeedPlaylistQueue getInstance() {
        if (sInstance == null) {
            sInstance = new PersonalizedFeedPlaylistQueue();
        }

        return sInstance;
    }

    @Override
    public boolean isRegisteredForPreloadAd() {
        return true;
    }
}
