package com.callerix.now.events.navigation;

import android.content.Context;

import com.callerix.now.R;
import com.callerix.now.fragments.gameday.GameDayHighlightsFragment;

/**
 * Class to hold the necessary information for switching to the GameDay
 * screen. There is no data associated with the creation of the
 * GameDayFragment, so there is no data passed around in the object.
 */
public class GameDayNavigationEvent extends AbstractNavigationEvent
{
    @Override
    public ScreenProperties getScreenProperties(Context context)
    {
        int orientation;
        int flags;
        // Uses the application-wide phone check from the base class, not the passed context.
        if (isPhoneMode())
        {
            orientation = ScreenProperties.SCREEN_ORIENTATION_PORTRAIT;
            // Phones get no flags at all, so the screen is neither marked as video nor pushed on
            // the back stack. Tablets add only the video flag.
            flags = 0;
        }
        else
        {
            orientation = ScreenProperties.SCREEN_ORIENTATION_LANDSCAPE;
            flags = ScreenProperties.SCREEN_FLAG_HAS_VIDEO;
        }
        return new ScreenProperties(GameDayHighlightsFragment.class,
                                    context.getString(R.string.game_day_title),
                                    orientation,
                                    null,
                                    flags);
    }
}
