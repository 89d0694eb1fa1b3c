// Stand-in for the Cast Companion Library 1.x VideoCastControllerActivity (the library is not
// served), declared in the manifest as the library asks. The app never starts it: its cast
// screen is ChromecastFragment, reached through the target activity.
package com.google.sample.castcompanionlibrary.cast.player;

import android.app.Activity;

public class VideoCastControllerActivity extends Activity {
}
