/*
 * Slides a controls view horizontally by rewriting its left margin and width on each frame,
 * keeping its right edge fixed. Collapsing shrinks it from full width down to the slide handle's
 * width. Expanding grows it from zero width out of the right edge up to full width. initialize
 * must run before any animation. The first setupAnimation call records the starting margin and
 * widths, and later calls reuse them.
 */
package com.callerix.now.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class MiniVideoControlsAnimation extends Animation {
    private View mParent;
    private View mSlideHandle;
    private boolean mCollapsed;

    private int mParentLeft = -1;
    private int mParentWidth = -1;
    private int mSliderWidth = -1;

    private static final int DURATION = 500;

    public void initialize(View parent, View slideHandle) {
        mParent = parent;
        mSlideHandle = slideHandle;
    }

    public void setCollapse(boolean collapse) {
        // Same end states as flyIn and flyOut, but with zero duration instead of DURATION.
        setupAnimation(collapse, 0);
    }

    public void flyIn() {
        setupAnimation(false, DURATION);
    }

    public void flyOut() {
        setupAnimation(true, DURATION);
    }


    public boolean isCollapsed() {
        return mCollapsed;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mParent.getLayoutParams();

        if (isCollapsed()) {
            // Example: with margin L=0, width W=300 and handle S=40, at t=0.5 this gives margin
            // 130 and width 170, so the right edge stays at 300.
            lp.leftMargin = mParentLeft + (int) ((mParentWidth - mSliderWidth) * interpolatedTime);
            lp.width = mParentWidth - (int) ((mParentWidth - mSliderWidth) * interpolatedTime);
        } else {
            // Expanding starts at width 0 with the margin at L+W, so the view grows leftward from
            // the fixed right edge.
            lp.leftMargin = mParentLeft + mParentWidth - (int) (mParentWidth * interpolatedTime);
            lp.width = (int) (mParentWidth * interpolatedTime);
        }

        mParent.setLayoutParams(lp);
        mParent.requestLayout();
    }

    private void setupAnimation(boolean collapse, int duration) {
        // Sizes are measured only while any field still holds its -1 sentinel. After that they are
        // reused, so a parent resized later keeps animating between the old sizes.
        if (mParentLeft == -1 || mParentWidth == -1 || mSliderWidth == -1) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mParent.getLayoutParams();
            mParentLeft = lp.leftMargin;
            mParentWidth = mParent.getWidth();
            mSliderWidth = mSlideHandle.getWidth();
        }

        mCollapsed = collapse;
        setDuration(duration);
        mParent.startAnimation(this);
    }
}
