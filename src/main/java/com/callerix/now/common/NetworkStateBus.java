package com.callerix.now.common;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.callerix.now.events.NetworkEvent;

import de.greenrobot.event.EventBus;

/**
 * A separate EventBus carrying only network state; the instance is created lazily under the class
 * lock.
 */
public final class NetworkStateBus {

    private static EventBus sBus;

    private NetworkStateBus() {}

    /**
     * Gets the event bus instance.
     *
     * @return The shared event bus instance.
     */
    @NonNull
    public static synchronized EventBus getInstance() {
        if (sBus == null) {
            sBus = new EventBus();
            // Exceptions thrown by subscribers are not logged by this bus.
            sBus.configureLogSubscriberExceptions(false);
        }

        return sBus;
    }

    /**
     * Provides the last known network update information.
     *
     * @return The network update information.
     */
    @Nullable
    public static NetworkEvent getLastNetworkUpdate() {
        // Null until a NetworkEvent is posted sticky; LaunchApp posts one at startup.
        return getInstance().getStickyEvent(NetworkEvent.class);

    }

}
