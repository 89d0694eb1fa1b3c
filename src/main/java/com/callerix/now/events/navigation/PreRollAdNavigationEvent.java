package com.callerix.now.events.navigation;

import android.content.Context;
import android.os.Bundle;

import com.callerix.now.ads.preroll.PreRollAdFragment;

/**
 * Class to hold the necessary navigation event for creating and displaying
 * a video pre-roll ad.
 */
public class PreRollAdNavigationEvent implements AdBumperNavigationEvent
{
    /**
     * Data to pass to the ad on creation.
     */
    private Bundle mBundle;

    /**
     * Constructor for launching this event with no additional data.
     */
    public PreRollAdNavigationEvent()
    {
        // With no origin, the fragment receives null arguments rather than an empty bundle.
        mBundle = null;
    }

    /**
     * Constructor for launching this event with data on where the ad was
     * launched from.
     *
     * @param originName An identifier as to where the user has launched
     *                   this ad. Typically, it's the name of the channel that
     *                   the user had previously been viewing.
     */
    public PreRollAdNavigationEvent(String originName)
    {
        mBundle = new Bundle();
        // The key "Origin" is case-sensitive. A null name is stored as a null value under it.
        mBundle.putString("Origin", originName);
    }

    @Override
    public ScreenProperties getScreenProperties(Context context)
    {
        int orientation = ScreenProperties.SCREEN_ORIENTATION_LANDSCAPE;
        // This is the only event here that sets SCREEN_BACK_EXITS_APP, and it sets it together
        // with the back-stack flag.
        return new ScreenProperties(PreRollAdFragment.class, null, orientation, mBundle,
                                    ScreenProperties.SCREEN_FLAG_ADD_TO_BACK_STACK|
                                    ScreenProperties.SCREEN_BACK_EXITS_APP|
                                    ScreenProperties.SCREEN_FLAG_HAS_VIDEO|
                                    ScreenProperties.SCREEN_FLAG_FULL_SCREEN);
    }
}
