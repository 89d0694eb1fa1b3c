/*
 * Describes the full-screen game-day video screen, fixed to landscape with no title or arguments.
 */
package com.callerix.now.events.navigation;

import android.content.Context;

import com.callerix.now.fragments.gameday.FullScreenGameDayVideoFragment;

public class FullScreenGameDayVideoNavigationEvent implements NavigationEvent
{
    @Override
    public ScreenProperties getScreenProperties(Context context)
    {
        // Flags combine to 0x4 | 0x8 | 0x2 = 0xE (back stack, video and full screen), the same on
        // every call regardless of device mode.
        return new ScreenProperties(FullScreenGameDayVideoFragment.class,
                null,
                ScreenProperties.SCREEN_ORIENTATION_LANDSCAPE,
                null,
                ScreenProperties.SCREEN_FLAG_ADD_TO_BACK_STACK | ScreenProperties.SCREEN_FLAG_HAS_VIDEO | ScreenProperties.SCREEN_FLAG_FULL_SCREEN);
    }
}
