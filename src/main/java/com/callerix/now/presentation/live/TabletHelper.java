/*
 * Tablet live-screen helper that takes on all TabletCastHelper behaviour unchanged.
 */
package com.callerix.now.presentation.live;

import com.callerix.now.presentation.factory.base.TabletCastHelper;

public class TabletHelper extends TabletCastHelper {

} // End of class
