package com.callerix.now.presentation.video;

/**
 * Same as the video TabletHelper, so orientation handling is always off.
 */
public class FireTVHelper extends TabletHelper {

} // End of class
