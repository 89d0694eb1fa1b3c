package com.callerix.now.common;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.callerix.now.events.AppConfigEvent;
import com.callerix.now.events.EntitlementsEvent;

import de.greenrobot.event.EventBus;

/**
 * The app-wide EventBus; the instance is created lazily under the class lock, like
 * {@link NetworkStateBus}.
 */
public final class CommBus extends EventBus {

    private static CommBus sBus;

    private CommBus() {}

    /**
     * Gets the event bus instance.
     *
     * @return The shared event bus instance.
     */
    @NonNull
    public static synchronized CommBus getInstance() {
        if (sBus == null) {
            sBus = new CommBus();
        }
        return sBus;
    }

    /**
     * Provides the last config posted sticky.
     *
     * @return The last config event, or null before the first config arrives.
     */
    @Nullable
    public static AppConfigEvent getLastConfigUpdate() {
        return getInstance().getStickyEvent(AppConfigEvent.class);
    }

    /**
     * Provides the last entitlement status posted sticky; until one is known the user is anonymous.
     *
     * @return The last entitlement event, never null.
     */
    @NonNull
    public static EntitlementsEvent getLastEntitlementUpdate() {
        EntitlementsEvent event = getInstance().getStickyEvent(EntitlementsEvent.class);
        return (event != null) ? event : new EntitlementsEvent(EntitlementsEvent.ANONYMOUS);
    }
}
