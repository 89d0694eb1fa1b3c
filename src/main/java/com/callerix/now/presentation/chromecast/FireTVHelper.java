/*
 * Keeps the tablet helper's behaviour but never looks up the thumbnail view, so neither showImage
 * variant draws anything.
 */
package com.callerix.now.presentation.chromecast;

import android.support.annotation.NonNull;
import android.view.View;

public class FireTVHelper extends TabletHelper {
    @Override
    public void onCreateView(@NonNull View rootView) {
    }
    @Override
    public void showImage(@NonNull String url) {
    }
}
