package com.callerix.now.events.navigation;

import android.content.Context;

import com.callerix.now.fragments.video.screens.PersonalizedFragment;

/**
 * Returns the event needed to create and switch to the Personalized
 * Fragment.
 */
public class PersonalizedNavigationEvent implements NavigationEvent
{
    /**
     * The flags to use for the navigation.
     */
    private int mFlags;

    /**
     * Instantiate the event.
     *
     * @param addToBackStack whether the screen is to be added to the back stack
     */
    public PersonalizedNavigationEvent(boolean addToBackStack)
    {
        // The video and full-screen flags are always set, and the back-stack flag only when
        // requested. Orientation is always landscape.
        mFlags = ScreenProperties.SCREEN_FLAG_HAS_VIDEO | ScreenProperties.SCREEN_FLAG_FULL_SCREEN;
        if (addToBackStack)
            mFlags |= ScreenProperties.SCREEN_FLAG_ADD_TO_BACK_STACK;
    }

    @Override
    public ScreenProperties getScreenProperties(Context context)
    {
        int orientation = ScreenProperties.SCREEN_ORIENTATION_LANDSCAPE;
        return new ScreenProperties(PersonalizedFragment.class, null, orientation, null, mFlags);
    }
}
