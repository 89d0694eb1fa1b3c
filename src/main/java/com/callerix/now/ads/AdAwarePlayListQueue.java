package com.callerix.now.ads;

import com.callerix.now.data.playlists.base.PlayListQueue;

/**
 * Interface for PlayListQueue that support Ads
 */
public interface AdAwarePlayListQueue<E> extends PlayListQueue<E> {
    /**
     * Both methods are ad-specific additions on top of the PlayListQueue contract.
     */
    boolean isRegisteredForPreloadAd();

    String getChannelIdString();
}
