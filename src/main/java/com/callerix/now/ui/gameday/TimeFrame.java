/*
 * Draws a timeline strip for a time window, with small and big tick marks and clock labels, and
 * hosts an XYPlot child whose domain follows that window. The window's start and end epoch millis
 * are shared state. The setters push them into the plot's domain boundaries and redraw, and the
 * two conversion methods map between pixels across the view's width and times inside the window.
 * Graph data is copied, padded with zero points at the start and after the last sample, and
 * becomes the plot's only series. XML attributes set the tick intervals, tick colors and label
 * text style that onDraw uses.
 */
package com.callerix.now.ui.gameday;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.callerix.now.R;

import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * This is a holder view for activity tracking graph in the time line. This view also provides functionality to convert a given time
 * in the millis to a position of type int in pixels in the graph
 */
public class TimeFrame extends FrameLayout {

  /**
   * Four hours in milliseconds, so a new frame spans from its creation time to four hours later
   * until a setter changes either end.
   */
  private static final int DEFAULT_FRAME_LENGTH = 14400000;
  private static final int FIVE_MINUTES = 5 * 60 * 1000;
  private static final int DEFAULT_MARGIN_SIZE_DP = 5;
  private RectF mDrawingRect;
  private Paint mPaint;

  private boolean mShowTicks;
  private boolean mShowTimes;

  private int mBigTickInterval;
  private int mTickHeight;
  private int mTickColor;
  private int mBigTickColor;
  private long mSmallTickInterval; // in milliseconds
  private float mTimeLabelTopMargin;
  private float mTimeLabelLeftMargin;
  private float mTimeSize;
  private Paint mTextPaint;

  private long mStartTimeAsEpochMillis = System.currentTimeMillis();
  private long mEndTimeAsEpochMillis = mStartTimeAsEpochMillis + DEFAULT_FRAME_LENGTH;
  private XYPlot mGraphView;
  private SortedMap<Long, Integer> mDataPoints;
  /**
   * Top of the plot's fixed range; setGraphMaxY only accepts values of 1 or more.
   */
  private int mMaxGraphY = 10;
  /**
   * Reused by onDraw for label formatting, so a draw does not create a new Time.
   */
  Time mTime = new Time();

  public TimeFrame(Context context) {
    super(context);
    mDrawingRect = new RectF();
    mPaint = new Paint();
    mTextPaint = new Paint();
    init();
  }

  /**
   * Only the constructors that take an AttributeSet read attributes; the one-argument constructor
   * leaves the small tick interval at zero, so onDraw draws no ticks or labels.
   */
  public TimeFrame(Context context, AttributeSet attrs) {
    super(context, attrs);
    mDrawingRect = new RectF();
    mPaint = new Paint();
    mTextPaint = new Paint();
    init();
    initAttributes(attrs);
  }

  public TimeFrame(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mDrawingRect = new RectF();
    mPaint = new Paint();
    mTextPaint = new Paint();
    init();
    initAttributes(attrs);
  }

  private void init() {
    mTimeLabelTopMargin = convertDpToPixels(DEFAULT_MARGIN_SIZE_DP);
    mTimeLabelLeftMargin = convertDpToPixels(DEFAULT_MARGIN_SIZE_DP);
  }

  /**
   * Set start time for this view as a Unix EPOCH time in milliseconds
   *
   * @param timeFromEpoch Any positive long number
   */
  public void setStartTimeAsEpochMillis(long timeFromEpoch) {
    // Zero and negative values are ignored and the previous start is kept.
    if (timeFromEpoch < 1) {
      return;
    }
    mStartTimeAsEpochMillis = timeFromEpoch;
    // Without a plot child, only the stored bound and the tick drawing change.
    if (mGraphView != null) {
      mGraphView.setDomainLowerBoundary(mStartTimeAsEpochMillis, BoundaryMode.FIXED);
      redrawGraph();
    }
    invalidate();
  }

  /**
   * Sets end time as exact Unix EPOCH time in milliseconds
   *
   * @param timeFromEpoch Any positive long number
   */
  public void setEndTimeAsEpochMills(long timeFromEpoch) {
    // Zero and negative values are ignored and the previous end is kept.
    if (timeFromEpoch < 1) {
      return;
    }
    mEndTimeAsEpochMillis = timeFromEpoch;
    if (mGraphView != null) {
      mGraphView.setDomainUpperBoundary(mEndTimeAsEpochMillis, BoundaryMode.FIXED);
      redrawGraph();
    }
    invalidate();
  }

  private double getLengthInMillis() {
    double length;
    length = mEndTimeAsEpochMillis - mStartTimeAsEpochMillis;
    // A window whose end precedes its start is treated as zero length.
    if (length < 0) {
      length = 0;
    }
    return length;
  }

  /**
   * Clamps the value into [min, max]; when min exceeds max the min check runs last and wins.
   */
  private long normalize(long value, long min, long max) {
    if (value > max) {
      value = max;
    }
    if (value < min) {
      value = min;
    }
    return value;
  }

  private int normalize(int value, int min, int max) {
    if (value > max) {
      value = max;
    }
    if (value < min) {
      value = min;
    }
    return value;
  }

  public long convertPositionToEpochTime(int position) {
    long time;

    // Before the first layout the width is zero, so -1 is returned instead of a time.
    if (this.getWidth() == 0) {
      time = -1;
    } else {
      // Example: a four-hour window (14,400,000 ms) over 800 px gives 18,000 ms per pixel, so
      // position 400 maps to start + 7,200,000, clamped into the window.
      double tickWidth = getLengthInMillis() / this.getWidth();
      double timeElapsed = position * tickWidth;
      long pointInTime = (long) (mStartTimeAsEpochMillis + timeElapsed);
      time = normalize(pointInTime, mStartTimeAsEpochMillis, mEndTimeAsEpochMillis);
    }
    return time;
  }

  public boolean containsPointInTime(long epochTime) {
    return epochTime >= mStartTimeAsEpochMillis && epochTime <= mEndTimeAsEpochMillis;
  }

  public int convertEpochTimeToPosition(long epochTime) {
    int point = 0;
    long millis = epochTime - mStartTimeAsEpochMillis;
    // Times at or before the start map to pixel 0, and times past the end are clamped to the
    // width. With 800 px and four hours, 1,800,000 ms after the start gives 1,800,000 / 18,000 =
    // pixel 100.
    if (millis >= 1) {
      int width = this.getWidth();
      if (width != 0) {
        double tickWidth = getLengthInMillis() / width;
        point = (int) (millis / tickWidth);
        point = normalize(point, 0, width);
      }
    }
    return point;
  }

  /**
   * If several plot children are added, the most recent one becomes the graph target.
   */
  private void preservePlot(View child) {
    if (child instanceof XYPlot) {
      mGraphView = (XYPlot) child;
    }
  }

  @Override
  public void addView(View child) {
    super.addView(child);
    preservePlot(child);
  }

  @Override
  public void addView(View child, int index) {
    super.addView(child, index);
    preservePlot(child);
  }

  @Override
  public void addView(View child, int width, int height) {
    super.addView(child, width, height);
    preservePlot(child);
  }

  @Override
  public void addView(View child, ViewGroup.LayoutParams params) {
    super.addView(child, params);
    preservePlot(child);
  }

  @Override
  public void addView(View child, int index, ViewGroup.LayoutParams params) {
    super.addView(child, index, params);
    preservePlot(child);
  }

  public void setGraphMaxY(int maxY) {
    if (maxY >= 1) {
      mMaxGraphY = maxY;
    }
  }

  private void redrawGraph() {
    mGraphView.setDomainBoundaries(mStartTimeAsEpochMillis, mEndTimeAsEpochMillis, BoundaryMode.FIXED);
    drawGraph();
  }

  private void drawGraph() {
    if (mDataPoints != null) {
      // Works on a copy, so the zero points added here never enter mDataPoints and each redraw
      // starts from the caller's data.
      TreeMap<Long, Integer> dataPoints = new TreeMap<Long, Integer>(mDataPoints);
      // Anchors the line at zero on the window start, overwriting any sample at exactly that time.
      dataPoints.put(mStartTimeAsEpochMillis, 0);
      // If the last sample is in the past, the line is closed at zero five minutes later. Example:
      // last sample 10:00 with end 12:00 adds 10:05; last sample 11:58 would pass the end, so the
      // zero goes at 12:00.
      if (dataPoints.lastKey() < System.currentTimeMillis()) {
        long timeToGraphTo = dataPoints.lastKey() + FIVE_MINUTES;
        if (timeToGraphTo > mEndTimeAsEpochMillis) { // Beyond the time we are looking to graph to,
          // so close the graph at the end time instead
          dataPoints.put(mEndTimeAsEpochMillis, 0);
        } else {
          dataPoints.put(timeToGraphTo, 0);
        }
      }
      ArrayList<Number> x = new ArrayList<Number>(dataPoints.keySet());
      ArrayList<Number> y = new ArrayList<Number>(dataPoints.values());
      // Removes every existing series, so the plot shows only the latest data.
      for (XYSeries series : mGraphView.getSeriesSet()) {
        mGraphView.removeSeries(series);
      }
      mGraphView.clear();
      XYSeries series = new SimpleXYSeries(x, y, null);
      int strokeColor = getResources().getColor(R.color.nflnow_dark_blue_button);
      int fillColor = getResources().getColor(R.color.gameday_graph_fill);
      LineAndPointFormatter formatter = new SmoothLineFormatter(strokeColor, 0, fillColor, null);
      // Fixes the y axis from 0 to mMaxGraphY, so values above it are not rescaled.
      mGraphView.setRangeBoundaries(0, mMaxGraphY, BoundaryMode.FIXED);
      mGraphView.addSeries(series, formatter);
      mGraphView.redraw();
    }
  }

  public void setGraphData(SortedMap<Long, Integer> dataPoints) {
    if (mGraphView != null) {
      // The map is copied; calls made before a plot child is added are dropped and not replayed
      // later.
      mDataPoints = new TreeMap<Long, Integer>(dataPoints);
      drawGraph();
    }
  }

  private void initAttributes(AttributeSet attrs) {
    TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TimeFrame);
    // Defaults: a big tick every 4 small ticks, and small ticks every 15 minutes, converted to
    // millis on the next line.
    mBigTickInterval = typedArray.getInteger(4, 4);
    mSmallTickInterval = typedArray.getInteger(3, 15);
    mSmallTickInterval = TimeUnit.MINUTES.toMillis(mSmallTickInterval);
    mTickHeight = typedArray.getDimensionPixelSize(0, 50);
    mTickColor = typedArray.getColor(1, Color.parseColor("#cfcfcf"));
    mBigTickColor = typedArray.getColor(2, mTickColor);
    mShowTicks = typedArray.getBoolean(5, true);
    mShowTimes = typedArray.getBoolean(6, true);
    int timeColor = typedArray.getColor(8, Color.BLACK);
    // The fallback text size of 10 is used as raw pixels, because getDimension returns the default
    // unconverted.
    mTimeSize = typedArray.getDimension(7, 10);
    mTextPaint.setColor(timeColor);
    mTextPaint.setTextSize(mTimeSize);
    mTextPaint.setAntiAlias(true);
    // recycle the TypedArray
    typedArray.recycle();
  }

  private float convertDpToPixels(int dpValue) {
    // Convert the dps to pixels, based on the display metrics
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
        getContext().getResources().getDisplayMetrics());
  }

  /**
   * Called when your view is to draw itself.
   */
  @Override
  protected void onDraw(Canvas canvas) {
    // A zero interval would make the segment count infinite, so only the children are drawn.
    if (mSmallTickInterval <= 0) {
      super.onDraw(canvas);
      return;
    }

    // Example: the default four-hour window with 15-minute ticks gives 16 segments; on an 800 px
    // canvas each is 50 px wide.
    double mNumOfSegments = getLengthInMillis() / mSmallTickInterval;
    final int lineWidth = 1;
    float width = canvas.getWidth();
    int height = canvas.getHeight();
    double segmentWidth = width / mNumOfSegments;
    int defaultStartY = height - mTickHeight;



    Time time = mTime;
    time.set(mStartTimeAsEpochMillis);
    if (mShowTimes) {
      mDrawingRect.setEmpty();
      mDrawingRect.right = (float) segmentWidth + lineWidth;
      canvas.drawText(time.format("%I:%M"), mDrawingRect.left + mTimeLabelLeftMargin,
          mTimeLabelTopMargin + mTimeSize, mTextPaint);
      // The first label shows the start time. The clock then moves ahead one big-tick span (15 min
      // × 4 = 60 min by default), so the label at the next big tick reads one hour later.
      time.set(time.toMillis(false) + (mSmallTickInterval * mBigTickInterval));
    }
    // In the example this draws ticks for segments 1 through 15, at x = 50, 100, …; the edges at 0
    // and at the full width get no tick.
    for (int segment = 1; segment < mNumOfSegments; segment++) {
      mDrawingRect.setEmpty();
      mDrawingRect.left += segment * segmentWidth;
      mDrawingRect.right = mDrawingRect.left + lineWidth;
      mPaint.setColor(mTickColor);
      mDrawingRect.top = defaultStartY;
      mDrawingRect.bottom = mDrawingRect.top + mTickHeight;
      // Every big-tick-th segment (4, 8 and 12 by default) gets a label and a full-height tick in
      // the big tick color. All other segments get short ticks of mTickHeight at the bottom.
      if (mBigTickInterval > 0 && segment % mBigTickInterval == 0) {
        if (mShowTimes) {
          canvas.drawText(time.format("%I:%M"), mDrawingRect.left + mTimeLabelLeftMargin,
              mTimeLabelTopMargin + mTimeSize, mTextPaint);
          time.set(time.toMillis(false) + (mSmallTickInterval * mBigTickInterval));
        }
        if (mBigTickInterval > 0) {
          mDrawingRect.top = 0;
          mDrawingRect.bottom = height;
          mPaint.setColor(mBigTickColor);
        }
      }
      if (mShowTicks) {
        canvas.drawRect(mDrawingRect, mPaint);
      }
    }
    super.onDraw(canvas);
  }
}
