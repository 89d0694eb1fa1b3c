/*
 * Describes the help dialog screen: portrait, titled from a string resource, with no arguments.
 */
package com.callerix.now.events.navigation;

import android.content.Context;

import com.callerix.now.R;
import com.callerix.now.fragments.help.HelpDialogFragment;

public class HelpNavigationEvent implements NavigationEvent
{
    @Override
    public ScreenProperties getScreenProperties(Context context)
    {
        // Flags are 0, so the screen is not added to the back stack and gets no video or
        // full-screen handling.
        return new ScreenProperties(HelpDialogFragment.class,
                context.getString(R.string.help_title),
                ScreenProperties.SCREEN_ORIENTATION_PORTRAIT,
                null,
                0);
    }
}
