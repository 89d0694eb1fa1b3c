// Stand-in for CommonsWare's AspectLockedFrameLayout (cwac-layouts, not served): a FrameLayout
// that keeps a width:height ratio.
package com.commonsware.cwac.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Takes the width it is offered and the height that ratio gives, shrinking both if that height
 * doesn't fit.
 */
public class AspectLockedFrameLayout extends FrameLayout {

    private double mAspectRatio;

    public AspectLockedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** @param aspectRatio width divided by height, e.g. 16.0 / 9.0; 0 or less unlocks */
    public void setAspectRatio(double aspectRatio) {
        if (aspectRatio != mAspectRatio) {
            mAspectRatio = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int paddingX = getPaddingLeft() + getPaddingRight();
        int paddingY = getPaddingTop() + getPaddingBottom();
        int width = MeasureSpec.getSize(widthMeasureSpec) - paddingX;
        if (mAspectRatio <= 0 || width <= 0 || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int height = (int) Math.round(width / mAspectRatio);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec) - paddingY;
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && height > maxHeight) {
            height = maxHeight;
            width = (int) Math.round(height * mAspectRatio);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width + paddingX, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height + paddingY, MeasureSpec.EXACTLY));
    }
}
