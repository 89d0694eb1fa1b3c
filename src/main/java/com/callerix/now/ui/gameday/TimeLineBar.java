/*
 * Lays out TimeFrame children side by side in a horizontal row and maps pixel positions along the
 * bar to epoch times and back. After each layout it caches the horizontal pixel range of every
 * TimeFrame that is not GONE, keyed by child index. getTimeForPosition and getPositionForTime then
 * find the frame that covers a position or time, and hand the local conversion to that frame.
 * Results use the ranges from the last layout, so they reflect earlier sizes until layout runs
 * again.
 */
package com.callerix.now.ui.gameday;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import com.callerix.now.util.Lumberjack;

public class TimeLineBar extends LinearLayout {
  private final static String TAG = "TimeLineBar";
  private static final Lumberjack LOG = new Lumberjack(false);
  private SparseArray<Range> mSegments;

  public TimeLineBar(Context context) {
    super(context);
    mSegments = new SparseArray<Range>();
    init();
  }

  public TimeLineBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    mSegments = new SparseArray<Range>();
    init();
  }

  public TimeLineBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mSegments = new SparseArray<Range>();
    init();
  }

  private void init() {
    this.setOrientation(HORIZONTAL);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // Recomputes ranges after the children have their final sizes; before the first layout the
    // cache is empty and both lookups return their not-found values.
    updateSegments();
  }

  /**
   * Looks at all it children and caches their range in side its private variable
   */
  private void updateSegments() {
    int childCount = getChildCount();
    mSegments.clear();
    // offset advances over every child that is not GONE, including non-TimeFrame ones, so their
    // widths and margins still push later frames to the right.
    for (int i = 0, offset = 0; i < childCount; i++) {

      View child = getChildAt(i);
      if (View.GONE == child.getVisibility()) {
        continue;
      }
      LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
      int width = child.getWidth();
      int leftBounds = offset + layoutParams.leftMargin;
      int upperBounds = leftBounds + width;
      if (child instanceof TimeFrame) {
        Range currentRange = new Range(leftBounds, upperBounds);
        LOG.d(TAG, "### %d %d", leftBounds, upperBounds);
        mSegments.put(i, currentRange);
      }
      // Example with two 300 px frames and no margins: the first covers 0..300, offset becomes
      // 301, and the second covers 301..601.
      offset +=
          layoutParams.rightMargin + width + layoutParams.leftMargin + 1; // Leaving a pixel
      // between two segments
    }
    LOG.d(TAG, "Parent width: %d", getWidth());
  }

  public long getTimeForPosition(int position) {
    // Scans from the last frame back, so where two inclusive ranges share a pixel the later frame
    // wins. A position outside every range, or inside only invisible frames, returns 0.
    for (int i = mSegments.size() - 1; i > -1; i--) {
      int index = mSegments.keyAt(i);
      LOG.d(TAG, "Child at %d", index);
      Range currentRange = mSegments.get(index);
      if (currentRange != null) {
        LOG.d(TAG, "Range :%d %d Position %d", currentRange.getLowerEnd(),
            currentRange.getUpperEnd(), position);
        if (currentRange.isInRange(position)) {
          LOG.d(TAG, "Using Child index %d Range :%d %d Position %d", i,
              currentRange.getLowerEnd(), currentRange.getUpperEnd(),
              position);
          TimeFrame child = (TimeFrame) getChildAt(index);
          if (child.getVisibility() == View.VISIBLE) {
            // Passes the position relative to the frame's left edge; for example, 451 in the
            // second frame above becomes 150.
            return ((TimeFrame) getChildAt(index)).convertPositionToEpochTime(position - currentRange.getLowerEnd());
          }
        }
      }
    }
    return 0;
  }

  private long normalizeMillis(long millis) {
    // Truncates to whole seconds; for example, 1,234,567 becomes 1,234,000.
    return ((millis / 1000) * 1000);
  }

  public int getPositionForTime(long epochTimeMillis) {
    epochTimeMillis = normalizeMillis(epochTimeMillis);
    // Scans frames in index order and uses the first visible one whose window holds the time; -1
    // means no frame does.
    for (int i = 0, max = mSegments.size(); i < max; i++) {
      int index = mSegments.keyAt(i);
      TimeFrame timeFrame = (TimeFrame) getChildAt(index);
      if (timeFrame != null && timeFrame.getVisibility() == VISIBLE && timeFrame.containsPointInTime(
          epochTimeMillis)) {
        int position = timeFrame.convertEpochTimeToPosition(epochTimeMillis);
        Range currentRange = mSegments.get(index);
        LOG.d(TAG, "TLB u: %d l:%d pos: %d ", currentRange.getLowerEnd(), currentRange.getUpperEnd(),
            position);
        return currentRange.getLowerEnd() + position;
      }
    }
    return -1;
  }

  /**
   * Inclusive pixel span of one frame, measured from the bar's left edge without its padding.
   */
  private static final class Range {
    private int mLowerEnd;
    private int mUpperEnd;

    private Range(int left, int right) {
      mLowerEnd = left;
      mUpperEnd = right;
    }

    public int getLowerEnd() {
      return mLowerEnd;
    }

    public int getUpperEnd() {
      return mUpperEnd;
    }

    /**
     * @param position Value in pixels and offset from left most end
     * @return true if the position lies within this range, both ends included
     */
    public boolean isInRange(int position) {
      return position >= mLowerEnd && position <= mUpperEnd;
    }

  }

}
