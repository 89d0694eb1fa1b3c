package com.callerix.now.events.navigation;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.callerix.now.util.Util;

/**
 * This class handles creating / starting any of the various settings
 * associated screens.
 */
public class SettingsTeamSelectorNavigationEvent implements NavigationEvent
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
     * Bundle for the specified type.
     */
    private final Bundle mArgs;

    /**
     * Creates a new navigation event that can be used to start / create
     * any of the settings screens.
     *
     * @param type       The type of fragment that we're going to create.
     * @param titleResId The resource ID for the title of the screen.
     * @param bundle     The arguments to pass to the fragment.
     */
    public SettingsTeamSelectorNavigationEvent(@NonNull Class type, int titleResId, Bundle bundle)
    {
        mType = type;
        mTitleResId = titleResId;
        // The bundle may be null. It is kept by reference and passed on unchanged as the fragment
        // arguments.
        mArgs = bundle;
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
        // Same orientation and back-stack behavior as SettingsScreenNavigationEvent; only the
        // arguments differ.
        return new ScreenProperties(mType, context.getString(mTitleResId), orientation, mArgs, ScreenProperties.SCREEN_FLAG_ADD_TO_BACK_STACK);
    }
}
