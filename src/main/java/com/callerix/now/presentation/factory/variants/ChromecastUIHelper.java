/*
 * Adds two ways to show an image to the UIHelper lifecycle: from a Bitmap or from a path string.
 */
package com.callerix.now.presentation.factory.variants;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

public interface ChromecastUIHelper extends UIHelper {
    void showImage(@NonNull Bitmap bitmap);
    void showImage(@NonNull String path);
}
