package com.callerix.now.events.navigation;

import android.content.Context;

import com.callerix.now.fragments.video.screens.FullScreenVideoFragment;

/**
 * Defines a navigation event that gets the screen properties necessary to
 * switch to Full Screen mode.
 */
public class FullScreenVideoNavigationEvent implements NavigationEvent
{
    /**
     * Flags to be used for navigation.
     */
    private int mNavFlags;

    /**
     * Class constructor.
     */
    public FullScreenVideoNavigationEvent()
    {
        // A fixed flag set that is never changed after construction: back stack, video and full
        // screen.
        mNavFlags = ScreenProperties.SCREEN_FLAG_ADD_TO_BACK_STACK |
                    ScreenProperties.SCREEN_FLAG_HAS_VIDEO |
                    ScreenProperties.SCREEN_FLAG_FULL_SCREEN;
    }

    @Override
    public ScreenProperties getScreenProperties(Context context)
    {
        // Always landscape regardless of device mode, with no title or arguments.
        return new ScreenProperties(FullScreenVideoFragment.class,
                                    null,
                                    ScreenProperties.SCREEN_ORIENTATION_LANDSCAPE,
                                    null,
                                    mNavFlags);
    }
}
