package com.callerix.now.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.callerix.now.R;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * Scales down an image and draws a checkmark in the top right of the image
 */
public class CheckedImageTransform implements BitmapProcessor {
    private static final float SCALE_FACTOR = 0.75f;

    private final Context mContext;

    public CheckedImageTransform(Context context) {
        this.mContext = context;
    }

    @Override
    public Bitmap process(Bitmap source) {
        Canvas tempCanvas = new Canvas();
        int width = source.getWidth();
        int height = source.getHeight();

        // Create the transformed bitmap to draw to
        Bitmap transformedBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
        tempCanvas.setBitmap(transformedBitmap);

        // Define the view to draw to
        Rect boundary = new Rect(0, 0, width, height);
        // Draw the scaled bitmap in the bottom left of the transform bitmap
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(SCALE_FACTOR, SCALE_FACTOR);
        // Shifts the 75% image down so that its bottom edge meets the canvas bottom. For height
        // 400 it scales to 300 and moves down by 100.
        scaleMatrix.postTranslate(0, height - scale(height));
        tempCanvas.drawBitmap(source, scaleMatrix, new Paint(Paint.FILTER_BITMAP_FLAG));

        // Transform the drawable to a bitmap so it can be drawn
        Bitmap checkbox = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.checkmark);

        // Draw the checkmark in the top right hand corner
        boundary.top = 0;
        // The checkmark is stretched to fill the top-right quarter, overlapping the scaled image.
        // A 400x400 source gives the rect (200,0)-(400,200).
        boundary.right = width;
        boundary.left = width / 2;
        boundary.bottom = height / 2;
        tempCanvas.drawBitmap(checkbox, null, boundary, new Paint(Paint.FILTER_BITMAP_FLAG));

        // The checkmark is decoded fresh on every call and used only here, so it is freed once
        // drawn.
        if (!checkbox.isRecycled()) {
            checkbox.recycle();
        }

        return transformedBitmap;
    }

    /**
     * The cast truncates toward zero, so 333 * 0.75 = 249.75 becomes 249.
     */
    private int scale(int value) {
        return (int) (value * SCALE_FACTOR);
    }
}
