package com.callerix.now.events.navigation;

import android.content.Context;
import android.os.Bundle;

import com.callerix.now.R;
import com.callerix.now.fragments.settings.SettingsFragment;
import com.callerix.now.util.Util;

/**
 * This class handles creating / starting the settings screen.
 */
public class SettingsNavigationEvent extends AbstractNavigationEvent
{
    /**
     * Constant key used to load a specific settings screen (if given)
     */
    public static final String SCREEN_ID = "Screen ID";

    /**
     * Additional information that may be needed to modify the screen's
     * contents.
     */
    private final Bundle mArgs;

    /**
     * Creates a new navigation event that can be used to start the settings
     * screen.
     */
    public SettingsNavigationEvent()
    {
        // An empty bundle with no SCREEN_ID means no specific settings page was requested.
        mArgs = new Bundle();
    }

    /**
     * Creates a new navigation even that can be used to start the settings
     * screen at a specific settings page.
     *
     * @param jumpToScreen The settings screen to initially show.
     */
    public SettingsNavigationEvent(int jumpToScreen)
    {
        mArgs = new Bundle();
        // The page id is stored under SCREEN_ID, so the settings fragment must read it with the
        // same constant.
        mArgs.putInt(SCREEN_ID, jumpToScreen);
    }

    @Override
    public ScreenProperties getScreenProperties(Context context)
    {
        int orientation;
        if (Util.isPhoneMode(context))
        {
            orientation = ScreenProperties.SCREEN_ORIENTATION_PORTRAIT;
        }
        else
        {
            orientation = ScreenProperties.SCREEN_ORIENTATION_LANDSCAPE;
        }
        // No flags are set, so this screen is neither pushed on the back stack nor marked as
        // video.
        return new ScreenProperties(SettingsFragment.class, context.getString(R.string.title_activity_settings), orientation, mArgs, 0);
    }
}
