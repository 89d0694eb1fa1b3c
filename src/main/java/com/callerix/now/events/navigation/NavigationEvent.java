package com.callerix.now.events.navigation;

import android.content.Context;

/**
 * Interface used to describe the basic functionality of any navigation event
 * object.
 */
public interface NavigationEvent
{
    /**
     * Returns the navigation options that are to be used.
     *
     * @param context A reference to the current <code>Context</code> object
     *                that can be used for formatting the screen properties.
     * @return A <code>ScreenProperties</code> object that has all the
     * data needed to change the screen.
     */
    ScreenProperties getScreenProperties(Context context);
}
