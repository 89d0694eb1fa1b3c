package com.callerix.now.events.navigation;

import android.content.Context;
import android.support.annotation.NonNull;

import com.callerix.now.util.Util;

/**
 * This class handles creating / starting any of the various settings
 * associated screens.
 */
public class SettingsScreenNavigationEvent implements NavigationEvent
{
    /**
     * Class that represents the screen to be created.
     */
    private final Class mType;

    /**
     * The resource ID used to set the toolbar title.
     */
    private final int mTitleResId;

    /**
     * Creates a new navigation event that can be used to start / create
     * any of the settings screens.
     *
     * @param type       The type of fragment that we're going to create.
     * @param titleResId The resource ID for the title of the screen.
     */
    public SettingsScreenNavigationEvent(@NonNull Class type, int titleResId)
    {
        // Raw Class type, so any class is accepted here and later handed to ScreenProperties as
        // the fragment class.
        mType = type;
        mTitleResId = titleResId;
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
        // The title is resolved on each call with the given context. An invalid resource id throws
        // Resources.NotFoundException.
        return new ScreenProperties(mType, context.getString(mTitleResId), orientation, null, ScreenProperties.SCREEN_FLAG_ADD_TO_BACK_STACK);
    }
}
