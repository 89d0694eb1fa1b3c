package com.callerix.now.listeners;

/**
 * Callback invoked when the player is released.
 */
public interface OnPlayerReleaseListener {
    /**
     * Takes no arguments, so implementations must keep whatever player state they need.
     */
    void onPlayerRelease();
}
