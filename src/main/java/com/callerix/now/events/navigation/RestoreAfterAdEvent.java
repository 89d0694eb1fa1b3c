package com.callerix.now.events.navigation;

/**
 * Event sent to restore to where we were in the app before an ad bumper was shown.
 */
public class RestoreAfterAdEvent {
    // Intentionally blank
}
