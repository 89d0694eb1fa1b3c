/*
 * Draws one row of text labels, three day names and seven hour marks, on a fixed horizontal scale
 * where 540 units span the canvas width. init builds the paint and scales text size and padding by
 * screen density, then loads the day strings. onMeasure asks for one text line plus padding above
 * and below. onDraw maps each scale position to pixels.
 */
package com.callerix.now.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.callerix.now.R;

/**
 * The 'Now' Time line labels
 *
 */
public class TimeLineLabels extends View {

    /**
     * MNF_POS is the full span of the scale; onDraw divides the canvas width by it rather than
     * drawing anything at this position.
     */
    public static final int MNF_POS = 540;
    public static final int SUNDAY_POS = 450;
    public static final int TNF_POS = 30;
    public static final int SNF_POS = 480;
    /**
     * Spacing between consecutive hour labels, in scale units.
     */
    private static final float POS = 60;
    private static final int FONT_SIZE = 10;
    private static final int PADDING = 2;
    private String[] mHours = new String[]{
            "1:00", "2:00", "3:00", "4:00", "5:00", "6:00", "7:00"
    };
    private String mThursday;
    private String mSunday;
    private String mMonday;
    private int mPadding;
    private TextPaint mTextPaint;

    public TimeLineLabels(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimeLineLabels(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mTextPaint = new TextPaint();
        mTextPaint.setColor(Color.BLACK);
        // Sizes are density-independent values multiplied by density; for example, at density 2.0
        // this gives a 20 px font and 4 px padding.
        mTextPaint.setTextSize(FONT_SIZE * getResources().getDisplayMetrics().density);
        mPadding = (int) (PADDING * getResources().getDisplayMetrics().density);
        mThursday = this.getResources().getString(R.string.game_day_thursday);
        mSunday = this.getResources().getString(R.string.game_day_sunday);
        mMonday = this.getResources().getString(R.string.game_day_monday);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a 20 px font and 4 px padding, this is 28 px.
        int expectedHeight = (int) (mTextPaint.getTextSize() + (mPadding * 2));

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int height;
        // EXACTLY takes the parent's height, AT_MOST caps the wanted height, and UNSPECIFIED uses
        // the wanted height as is. The width always takes the spec size.
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(expectedHeight, heightSize);
        } else {
            height = expectedHeight;
        }

        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float xOffset = canvas.getWidth() / (float) MNF_POS;

        // Each label's baseline sits one text size below the top.
        float yOffset = mTextPaint.getTextSize();

        canvas.drawText(mThursday, 0 * xOffset, yOffset, mTextPaint);

        for (int i = 0; i < mHours.length; ++i) {
            // Hour labels start at 30 and step by 60, landing at 30, 90, and so on up to 390. On a
            // 1080 px canvas the scale factor is 2, so they run from 60 px to 780 px.
            canvas.drawText(mHours[i], (TNF_POS + (i * POS)) * xOffset, yOffset, mTextPaint);
        }

        canvas.drawText(mSunday, SUNDAY_POS * xOffset, yOffset, mTextPaint);

        // Monday is placed at SNF_POS (480) and Sunday at SUNDAY_POS (450); each x value is the
        // left edge of its text.
        canvas.drawText(mMonday, SNF_POS * xOffset, yOffset, mTextPaint);
    }
}
