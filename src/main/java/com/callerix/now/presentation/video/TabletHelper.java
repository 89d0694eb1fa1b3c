package com.callerix.now.presentation.video;

import com.callerix.now.presentation.factory.base.VideoCastHelper;
import com.callerix.now.presentation.factory.variants.FullScreenVideoUIHelper;

/**
 * Tablet full-screen helper. Orientation handling is never allowed, and permission changes and
 * back presses are ignored.
 */
public class TabletHelper extends VideoCastHelper implements FullScreenVideoUIHelper {

    @Override
    public boolean isOrientationAllowed() {
        return false;
    } // End of isOrientationAllowed


    @Override
    public void setOrientationPermission(boolean isAllowed) {
        // Nothing
    } // End of setOrientationPermission(boolean)


    @Override
    public void onBackPressed() {
        // Nothing
    } // End of onBackPressed()

} // End of class
