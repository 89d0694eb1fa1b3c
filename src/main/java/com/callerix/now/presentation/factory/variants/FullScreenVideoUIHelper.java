/*
 * Adds orientation permission get and set plus back-press handling to the UIHelper lifecycle.
 */
package com.callerix.now.presentation.factory.variants;

public interface FullScreenVideoUIHelper extends UIHelper {
    boolean isOrientationAllowed();
    void setOrientationPermission(boolean allowOrientation);
    void onBackPressed();
}
