package com.callerix.now.events.navigation;

import android.content.Context;

import com.callerix.now.R;
import com.callerix.now.fragments.live.LiveFragment;

/**
 * Class to hold the necessary information for switching to the Live
 * screen. There is no data associated with the creation of the
 * LiveFragment, so there is no data passed around in the object.
 */
public class LiveNavigationEvent extends AbstractNavigationEvent
{
    @Override
    public ScreenProperties getScreenProperties(Context context)
    {
        int orientation;
        int flags;
        // Phones get portrait with no flags, and tablets get landscape with the video flag.
        // Neither mode adds to the back stack.
        if (isPhoneMode())
        {
            orientation = ScreenProperties.SCREEN_ORIENTATION_PORTRAIT;
            flags = 0;
        }
        else
        {
            orientation = ScreenProperties.SCREEN_ORIENTATION_LANDSCAPE;
            flags = ScreenProperties.SCREEN_FLAG_HAS_VIDEO;
        }
        return new ScreenProperties(LiveFragment.class, context.getString(R.string.title_live), orientation, null, flags);
    }
}
