package com.callerix.now.ui.gameday;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.callerix.now.R;
import com.callerix.now.util.Lumberjack;

import java.security.InvalidParameterException;

/**
 * This class is designed to have the following children: {@link TimeLineBar}, {@link TimeLineSeekBar} and a ViewGroup with
 * ID R.id.badge_container
 */
public class TimeLineLayout extends RelativeLayout {

  private static final String TAG = "TimeLineLayout";
  private static final Lumberjack LOG = new Lumberjack(false);
  /**
   * Also the value getPositionForTime returns when no frame contains a time, so "not found" never
   * becomes a limit.
   */
  private static final int NO_PROGRESS_POSITION_RESTRICTION = -1;
  private int mMaxPositionAllowed;
  private TimeLineBar mTimeLineBar;
  private TimeLineSeekBar mTimeLineSeekBar;
  private ViewGroup mBadgeContainer;
  private TimeLineSeekBarListener mInternalSeekListener;
  private OnTimeLineSeekBarChangeListener mSeekChangeListener;

  public TimeLineLayout(Context context) {
    super(context);
    init();
  }

  public TimeLineLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public TimeLineLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
    mInternalSeekListener = new TimeLineSeekBarListener();
    mMaxPositionAllowed = NO_PROGRESS_POSITION_RESTRICTION;
  }

  /**
   * Each overload rejects a duplicate before adding. It then rescans the children and rebinds the
   * internal seek listener, so references follow both inflation and manual adds.
   */
  @Override
  public void addView(View child) {
    enforceChildViewLimits(child);
    super.addView(child);
    updateTimeLineWidgetReferences();
    setListenersOnSeekBar();
  }

  @Override
  public void addView(View child, int index) {
    enforceChildViewLimits(child);
    super.addView(child, index);
    updateTimeLineWidgetReferences();
    setListenersOnSeekBar();
  }

  @Override
  public void addView(View child, int index, ViewGroup.LayoutParams params) {
    enforceChildViewLimits(child);
    super.addView(child, index, params);
    updateTimeLineWidgetReferences();
    setListenersOnSeekBar();
  }

  @Override
  public void addView(View child, ViewGroup.LayoutParams params) {
    enforceChildViewLimits(child);
    super.addView(child, params);
    updateTimeLineWidgetReferences();
    setListenersOnSeekBar();
  }

  @Override
  public void addView(View child, int width, int height) {
    enforceChildViewLimits(child);
    super.addView(child, width, height);
    updateTimeLineWidgetReferences();
    setListenersOnSeekBar();
  }

  /**
   * Throws before super.addView runs, so a rejected child never enters the hierarchy.
   */
  private void enforceChildViewLimits(View childToAdd) {
    if (childToAdd instanceof TimeLineSeekBar && mTimeLineSeekBar != null) {
      throw new InvalidParameterException("Adding more than one TimeLineSeekBar is not allowed.");
    }
    if (childToAdd instanceof TimeLineBar && mTimeLineBar != null) {
      throw new InvalidParameterException("Adding more than one TimeLineView is not allowed.");
    }
  }

  private void setListenersOnSeekBar() {
    if (mTimeLineSeekBar != null) {
      mTimeLineSeekBar.setOnSeekBarChangeListener(mInternalSeekListener);
    }
  }

  /**
   * References are rebuilt from scratch, so a widget that is absent ends up null. A child with id
   * badge_container must be a ViewGroup, or the cast throws.
   */
  private void updateTimeLineWidgetReferences() {
    int childCount = getChildCount();
    TimeLineSeekBar timeLineSeekBar = null;
    TimeLineBar timeLineBar = null;
    ViewGroup badgeContainer = null;
    for (int i = 0; i < childCount; i++) {
      View child = getChildAt(i);
      if (child instanceof TimeLineBar) {
        timeLineBar = (TimeLineBar) child;
      }
      if (child instanceof TimeLineSeekBar) {
        timeLineSeekBar = (TimeLineSeekBar) child;
      }
      if (R.id.badge_container == child.getId()) {
        badgeContainer = (ViewGroup) child;
      }
      if (timeLineSeekBar != null && timeLineBar != null && badgeContainer != null) {
        break;
      }
    }
    mTimeLineSeekBar = timeLineSeekBar;
    mTimeLineBar = timeLineBar;
    mBadgeContainer = badgeContainer;
  }

  /**
   * Called from layout when this view should assign a size and position to each of its children. Copies the padding of the
   * seek bar to the time line bar before laying out the children.
   *
   * @param changed True if this view's size or position changed
   * @param l       Left position, relative to parent
   * @param t       Top position, relative to parent
   * @param r       Right position, relative to parent
   * @param b       Bottom position, relative to parent
   */
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    LOG.d(TAG, "Layout in TimeLineLayout");
    // Copying the seek bar's padding makes the bar's frames start and end where the seek bar's
    // track does.
    if (mTimeLineBar != null && mTimeLineSeekBar != null) {
      LOG.d(TAG, "Adjusting the padding to timelineview");
      mTimeLineBar.setPadding(mTimeLineSeekBar.getPaddingLeft(), mTimeLineSeekBar.getPaddingTop(),
          mTimeLineSeekBar.getPaddingRight(), mTimeLineSeekBar.getPaddingBottom());
    }
    super.onLayout(changed, l, t, r, b);
  }

  /**
   * Removes the restriction on the seek bar progress.
   */
  public void clearSeekBarProgressRestriction() {
    mMaxPositionAllowed = NO_PROGRESS_POSITION_RESTRICTION;
  }

  /**
   * The limit is a bar pixel position compared directly with seek bar progress. A time outside
   * every visible frame, or the lack of a bar, leaves the previous limit in place.
   */
  public void restrictSeekBarProgressTo(long epochTimeInMillis) {
    if (mTimeLineBar != null) {
      int position = mTimeLineBar.getPositionForTime(epochTimeInMillis);
      if (position != NO_PROGRESS_POSITION_RESTRICTION) {
        mMaxPositionAllowed = position;
      }
    }
  }

  public void setTimeLineOnSeekBarChangeListener(OnTimeLineSeekBarChangeListener listener) {
    mSeekChangeListener = listener;
  }

  private class TimeLineSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    /**
     * Notification that the progress level has changed. Clients can use the fromUser parameter to distinguish user-initiated
     * changes from those that occurred programmatically.
     *
     * @param seekBar  The SeekBar whose progress has changed
     * @param progress The current progress level. This will be in the range 0..max where max was set by
     *                 {@link SeekBar#setMax(int)}.
     * @param fromUser True if the progress change was initiated by the user.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Progress beyond the limit snaps back. setProgress triggers a nested callback carrying the
      // clamped value.
      if (mMaxPositionAllowed != NO_PROGRESS_POSITION_RESTRICTION && progress > mMaxPositionAllowed) {
        seekBar.setProgress(mMaxPositionAllowed);
      }
      if (mSeekChangeListener != null && mTimeLineBar != null) {
        // A progress that no visible frame covers is reported as time 0.
        mSeekChangeListener.onTimeChanged(mTimeLineBar.getTimeForPosition(progress), fromUser);
      }
    }

    /**
     * Notification that the user has started a touch gesture. Clients may want to use this to disable advancing the seekbar.
     *
     * @param seekBar The SeekBar in which the touch gesture began
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
      if (mSeekChangeListener != null) {
        mSeekChangeListener.onStartTrackingTouch();
      }
    }

    /**
     * Notification that the user has finished a touch gesture. Clients may want to use this to re-enable advancing the seekbar.
     *
     * @param seekBar The SeekBar in which the touch gesture began
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
      if (mSeekChangeListener != null) {
        mSeekChangeListener.onStopTrackingTouch();
      }
    }
  }

  /**
   * Requires both the bar and the seek bar to be present. A time that no frame contains moves to
   * 0, and anything beyond the seek bar's maximum is capped at it.
   */
  public void setSeekBarToTime(long epochTimeInSeconds) {
    int position = mTimeLineBar.getPositionForTime(epochTimeInSeconds);
    if (position <= NO_PROGRESS_POSITION_RESTRICTION) {
      position = 0;
    }
    if (position > mTimeLineSeekBar.getMax()) {
      position = mTimeLineSeekBar.getMax();
    }
    LOG.d(TAG, "seek to time %d %d", position, epochTimeInSeconds);
    mTimeLineSeekBar.setProgress(position);
  }

  /**
   * Widens the container so its right edge sits at the time's position, shifted by the bar's left
   * padding. The width is never narrower than the badge itself.
   */
  public void setBadgeAtTime(long epochTimeInSeconds) {
    if (mBadgeContainer != null) {
      View badge = mBadgeContainer.findViewById(R.id.badge);
      int minimumWidth = 0;
      if (badge != null) {
        minimumWidth = badge.getWidth();
      }
      mBadgeContainer.getLayoutParams().width = Math.max(minimumWidth,
          mTimeLineBar.getPositionForTime(epochTimeInSeconds) + mTimeLineBar.getPaddingLeft());
      mBadgeContainer.requestLayout();
    }
  }

  public void setBadgeValue(int value) {
    // Searches the whole layout. A view with id badge must be a TextView.
    TextView badge = (TextView) findViewById(R.id.badge);
    if (badge != null) {
      badge.setText(String.valueOf(value));
    }
  }

  public void showBadge(boolean showBadge) {
    if (mBadgeContainer != null) {
      mBadgeContainer.setVisibility(showBadge ? VISIBLE : GONE);
    }
  }

  public interface OnTimeLineSeekBarChangeListener {
    /**
     * time is 0 when the progress falls outside every visible frame.
     */
    void onTimeChanged(long time, boolean fromUser);

    void onStartTrackingTouch();

    void onStopTrackingTouch();
  }

}
