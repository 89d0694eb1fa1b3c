/*
 * Moves and resizes a view until it covers another view, by interpolating its left and top
 * margins, width and height on each frame. animateToDestination captures the start and end
 * positions (through the Util helpers) and sizes before starting. Layout changes made to either
 * view afterwards therefore do not alter the path.
 */
package com.callerix.now.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.callerix.now.util.Util;

public class VideoContainerAnimation extends Animation {
    private View mView;

    private int mFromLeft, mFromWidth, mFromTop, mFromHeight;
    private int mToLeft, mToWidth, mToTop, mToHeight;

    public VideoContainerAnimation() {
        super();
    }

    public void animateToDestination(View view, View destination) {
        // A null view or destination starts nothing and leaves any earlier target in place.
        if (view == null || destination == null) {
            return;
        }

        mView = view;

        mFromLeft = Util.getRelativeLeft(mView);
        mFromTop = Util.getRelativeTop(mView);
        mFromWidth = view.getWidth();
        mFromHeight = view.getHeight();

        mToLeft = Util.getRelativeLeft(destination);
        mToTop = Util.getRelativeTop(destination);
        mToWidth = destination.getWidth();
        mToHeight = destination.getHeight();

        mView.startAnimation(this);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The view's layout params must be MarginLayoutParams, or this cast fails.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();

        // Each value moves linearly from start to end; for example, left 100 to 20 at t=0.25 gives
        // 100 - 20 = 80.
        lp.leftMargin = mFromLeft - (int) ((mFromLeft - mToLeft) * interpolatedTime);
        lp.topMargin = mFromTop - (int) ((mFromTop - mToTop) * interpolatedTime);
        lp.width = mFromWidth - (int) ((mFromWidth - mToWidth) * interpolatedTime);
        lp.height = mFromHeight- (int) ((mFromHeight- mToHeight) * interpolatedTime);

        mView.setLayoutParams(lp);
        mView.requestLayout();
    }
}
