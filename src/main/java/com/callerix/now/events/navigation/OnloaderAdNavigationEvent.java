/*
 * Describes the on-loader ad bumper screen, always landscape with no title or arguments.
 */
package com.callerix.now.events.navigation;

import android.content.Context;
import android.support.annotation.NonNull;

import com.callerix.now.ads.onloader.BaseOnLoaderAdFragment;

public class OnloaderAdNavigationEvent implements AdBumperNavigationEvent {

    @Override
    public ScreenProperties getScreenProperties(@NonNull Context c) {
        int orientation = ScreenProperties.SCREEN_ORIENTATION_LANDSCAPE;
        // Full screen plus video gives 0x2 | 0x8 = 0xA. With no back stack flag, the ad is not
        // added to the back stack.
        int flags = ScreenProperties.SCREEN_FLAG_FULL_SCREEN
                | ScreenProperties.SCREEN_FLAG_HAS_VIDEO;
        return new ScreenProperties(BaseOnLoaderAdFragment.class, null, orientation, null, flags);
    }
}
