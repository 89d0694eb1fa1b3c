package com.callerix.now.events.navigation;

import com.callerix.now.common.NflNowApplication;

/**
 * This class provides basic reference methods that event objects can call to
 * get the common data that is needed by derived classes. Currently all
 * derived classes need to figure out if the application is in phone mode or
 * not so that you don't have to duplicate code to call the
 * <code>NflNowApplication</code> object.
 */
public abstract class AbstractNavigationEvent implements NavigationEvent
{
    /**
     * Returns true if the application is running in phone mode.
     *
     * @return The value <code>true</code> if the application is in phone mode
     *         or <code>false</code> otherwise.
     */
    protected boolean isPhoneMode()
    {
        // Reads the application singleton rather than the passed Context. Subclasses using this
        // check therefore ignore the context argument when choosing portrait or landscape.
        return NflNowApplication.instance().isPhoneMode();
    }
}
