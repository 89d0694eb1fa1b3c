package com.callerix.now.events.navigation;

import android.content.Context;
import android.os.Bundle;

import com.callerix.now.R;
import com.callerix.now.fragments.video.screens.HistoryFragment;

/**
 * Class to hold the necessary information for switching to the History
 * screen. There is no data associated with the creation of the
 * HistoryFragment, so there is no data passed around in the object.
 */
public class HistoryNavigationEvent extends AbstractNavigationEvent
{
    @Override
    public ScreenProperties getScreenProperties(Context context)
    {
        int orientation;
        int flags;
        if (isPhoneMode())
        {
            orientation = ScreenProperties.SCREEN_ORIENTATION_PORTRAIT;
        }
        else
        {
            orientation = ScreenProperties.SCREEN_ORIENTATION_LANDSCAPE;
        }
        // The video flag is set in both modes, and the screen is never pushed on the back stack.
        flags = ScreenProperties.SCREEN_FLAG_HAS_VIDEO;

        // An empty bundle, not null, is passed as the arguments.
        Bundle args = new Bundle();
        return new ScreenProperties(HistoryFragment.class,
                                    context.getString(R.string.history_title),
                                    orientation,
                                    args,
                                    flags);
    }
}
