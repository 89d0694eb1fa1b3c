package com.callerix.now.presentation.chromecast;

/**
 * Phone helper of the cast screen. A phone shows the cast video's thumbnail in the screen's
 * video_thumb view just as a tablet does, so all callbacks come from TabletHelper.
 */
public class PhoneHelper extends TabletHelper {
}
