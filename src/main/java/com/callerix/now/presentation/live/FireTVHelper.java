package com.callerix.now.presentation.live;

/**
 * Adds nothing of its own, so it behaves exactly like the live TabletHelper.
 */
public class FireTVHelper extends TabletHelper {
} // End of class
