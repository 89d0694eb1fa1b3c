package com.callerix.now.events.ads;

import com.callerix.now.events.navigation.AdBumperNavigationEvent;

/**
 * Event to send when ad bumper display is requested.
 */
public class AdBumperEvent {
    /**
     * Wraps the navigation event so it travels under its own type. A null value is stored as
     * given.
     */
    private AdBumperNavigationEvent mNavigationEvent;

    public AdBumperEvent(AdBumperNavigationEvent event) {
        mNavigationEvent = event;
    }

    public AdBumperNavigationEvent getAdBumperNavigationEvent() {
        return mNavigationEvent;
    }
}
