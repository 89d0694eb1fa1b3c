// Stand-in for StackBlurManager (com.rennetia.stackblur, not served): a real blur in plain Java
// (no native code, no RenderScript) for both of its entry points.
package com.rennetia.stackblur;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a copy of a bitmap; the bitmap given stays as it was.
 */
public class StackBlurManager {

    /** Box blur passes; three approach a gaussian blur. */
    private static final int PASSES = 3;

    private final Bitmap mImage;

    public StackBlurManager(Bitmap image) {
        mImage = image;
    }

    /** @return a blurred copy of the image */
    public Bitmap processNatively(int radius) {
        return process(radius);
    }

    /** @return a blurred copy of the image, made like {@link #processNatively(int)} */
    public Bitmap processRenderScript(Context context, int radius) {
        return process(radius);
    }

    private Bitmap process(int radius) {
        int width = mImage.getWidth();
        int height = mImage.getHeight();
        int[] pixels = new int[width * height];
        mImage.getPixels(pixels, 0, width, 0, 0, width, height);
        if (radius > 0) {
            int[] tmp = new int[pixels.length];
            for (int pass = 0; pass < PASSES; pass++) {
                for (int y = 0; y < height; y++) {
                    blurLine(pixels, tmp, y * width, 1, width, radius);
                }
                for (int x = 0; x < width; x++) {
                    blurLine(tmp, pixels, x, width, height, radius);
                }
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each of length pixels (src[start + i * step]) with its radius neighbours on
     * both sides, edges repeated, into dst, per ARGB channel, with a sliding sum.
     */
    private static void blurLine(int[] src, int[] dst, int start, int step, int length, int radius) {
        int window = 2 * radius + 1;
        int[] sum = new int[4];
        for (int i = -radius; i <= radius; i++) {
            add(sum, src[start + clamp(i, length) * step], 1);
        }
        for (int i = 0; i < length; i++) {
            dst[start + i * step] = (sum[0] / window) << 24 | (sum[1] / window) << 16
                    | (sum[2] / window) << 8 | (sum[3] / window);
            add(sum, src[start + clamp(i - radius, length) * step], -1);
            add(sum, src[start + clamp(i + radius + 1, length) * step], 1);
        }
    }

    private static void add(int[] sum, int pixel, int sign) {
        sum[0] += sign * (pixel >>> 24);
        sum[1] += sign * ((pixel >> 16) & 0xff);
        sum[2] += sign * ((pixel >> 8) & 0xff);
        sum[3] += sign * (pixel & 0xff);
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
