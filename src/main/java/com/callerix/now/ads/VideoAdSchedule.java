package com.callerix.now.ads;

/**
 * Interface to encapsulate VideoAd scheduling.
 */
public interface VideoAdSchedule {
    /**
     * Find out if we need to show a Ad or not.
     * @return true if time for a video ad, false otherwise.
     */
    boolean isTimeForAd();
}
