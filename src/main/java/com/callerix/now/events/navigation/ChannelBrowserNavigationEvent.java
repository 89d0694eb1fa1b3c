/*
 * Builds the screen description for the channel browser. Orientation follows the device mode:
 * portrait on phones and landscape otherwise. The video flag is always set.
 */
package com.callerix.now.events.navigation;

import android.content.Context;

import com.callerix.now.R;
import com.callerix.now.fragments.channel.ChannelBrowserFragment;
import com.callerix.now.util.Util;

/**
 * Defines a navigation event that gets the screen properties necessary to switch
 * to the Channel Browser screen.
 */
public class ChannelBrowserNavigationEvent implements NavigationEvent
{
    @Override
    public ScreenProperties getScreenProperties(Context context)
    {
        int orientationMode;
        if (Util.isPhoneMode(context))
        {
            orientationMode = ScreenProperties.SCREEN_ORIENTATION_PORTRAIT;
        }
        else
        {
            orientationMode = ScreenProperties.SCREEN_ORIENTATION_LANDSCAPE;
        }
        // Only the video flag (0x8) is set; without SCREEN_FLAG_ADD_TO_BACK_STACK this screen is
        // not added to the back stack.
        int flags = ScreenProperties.SCREEN_FLAG_HAS_VIDEO;
        return new ScreenProperties(ChannelBrowserFragment.class, context.getString(R.string.channelbrowser_title), orientationMode, null, flags);
    }
}
