/*
 * Blurs each bitmap handed to it by the image loader with a stack blur of radius 30. It tries
 * RenderScript first and uses the native path if that throws.
 */
package com.callerix.now.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.rennetia.stackblur.StackBlurManager;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class BlurTransform implements BitmapProcessor {
    private static final int BLUR_RADIUS = 30;

    private final Context mContext;

    public BlurTransform(Context context) {
        // Only the application context is kept, so this processor does not hold on to the context
        // passed in.
        this.mContext = context.getApplicationContext();
    }

    @Override
    public Bitmap process(@NonNull Bitmap bitmap) {
        StackBlurManager stackBlurManager = new StackBlurManager(bitmap);
        Bitmap blurredImage = null;
        try {
            blurredImage = stackBlurManager.processRenderScript(mContext, BLUR_RADIUS);
        } catch (Exception ex) {
            blurredImage = stackBlurManager.processNatively(BLUR_RADIUS);
        }

        return blurredImage;
    }
}
