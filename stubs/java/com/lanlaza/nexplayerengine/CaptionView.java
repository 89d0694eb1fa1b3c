// Part of the NexPlayer SDK stand-in (proprietary, not served): the caption styling its caption
// views share. Font, size, colours with opacity and edge style are kept and used to draw the
// view's text; the player views get no text, as the stand-in engine decodes no captions.
package com.lanlaza.nexplayerengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

abstract class CaptionView extends View {
    static final int EDGE_NONE = 0;
    static final int EDGE_UNIFORM = 1;
    static final int EDGE_RAISED = 2;
    static final int EDGE_DEPRESSED = 3;
    static final int EDGE_SHADOW = 4;
    private static final int DEFAULT_TEXT_SP = 16;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mTextBounds = new Rect();
    /** Where captions go, as left, top, width, height; empty means the whole view. */
    private final Rect mArea = new Rect();
    private final Rect mDrawArea = new Rect();
    private Typeface mTypeface = Typeface.DEFAULT;
    private float mTextSize;
    private int mFontRate = 100;
    private int mFgColor = Color.WHITE;
    private int mBgColor = Color.BLACK;
    private int mWindowColor = Color.TRANSPARENT;
    private int mEdge = EDGE_NONE;
    private int mEdgeColor = Color.BLACK;
    /** Text to draw, or null. */
    private String mText;

    CaptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextSizeSp(DEFAULT_TEXT_SP);
    }

    void setText(String text) {
        mText = text;
        invalidate();
    }

    void setTextSizeSp(int sp) {
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    public void setFonts(Typeface regular, Typeface bold, Typeface italic, Typeface boldItalic) {
        mTypeface = regular != null ? regular : Typeface.DEFAULT;
    }

    /** Font size in percent of the normal size. */
    public void changeFontSize(int rate) {
        mFontRate = rate;
    }

    public void setFGCaptionColor(Integer color, int opacity) {
        mFgColor = withOpacity(color, opacity, mFgColor);
    }

    public void setBGCaptionColor(Integer color, int opacity) {
        mBgColor = withOpacity(color, opacity, mBgColor);
    }

    public void setCaptionWindowColor(Integer color, int opacity) {
        mWindowColor = withOpacity(color, opacity, mWindowColor);
    }

    public void setCaptionStroke(Integer color, float size) {
        setEdge(true, EDGE_UNIFORM, color != null ? color : Color.BLACK);
    }

    public void setRaise(boolean raise) {
        setEdge(raise, EDGE_RAISED, Color.BLACK);
    }

    public void setDepressed(boolean depressed) {
        setEdge(depressed, EDGE_DEPRESSED, Color.BLACK);
    }

    public void setShadow(boolean shadow) {
        setEdge(shadow, EDGE_SHADOW, Color.BLACK);
    }

    void setEdge(boolean on, int edge, int color) {
        mEdge = on ? edge : EDGE_NONE;
        mEdgeColor = color;
    }

    public void resetEdgeEffect() {
        mEdge = EDGE_NONE;
    }

    public void setDisplayArea(int left, int top, int width, int height) {
        mArea.set(left, top, left + width, top + height);
    }

    public void clearCaptionString() {
        setText(null);
    }

    public void refresh() {
        invalidate();
    }

    private static int withOpacity(Integer color, int opacity, int fallback) {
        int rgb = color != null ? color : fallback;
        return (rgb & 0x00FFFFFF) | (Math.max(0, Math.min(255, opacity)) << 24);
    }

    /** Fills the area with the window colour and centres the text on its background colour. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mText == null) {
            return;
        }
        Rect area = mArea;
        if (area.isEmpty()) {
            area = mDrawArea;
            area.set(0, 0, getWidth(), getHeight());
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mWindowColor);
        canvas.drawRect(area, mPaint);

        mPaint.setTypeface(mTypeface);
        mPaint.setTextSize(mTextSize * mFontRate / 100f);
        mPaint.getTextBounds(mText, 0, mText.length(), mTextBounds);
        float x = area.exactCenterX() - mTextBounds.exactCenterX();
        float y = area.exactCenterY() - mTextBounds.exactCenterY();
        mTextBounds.offset((int) x, (int) y);
        mPaint.setColor(mBgColor);
        canvas.drawRect(mTextBounds, mPaint);

        if (mEdge == EDGE_UNIFORM) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mTextSize / 12);
            mPaint.setColor(mEdgeColor);
            canvas.drawText(mText, x, y, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
        }
        float offset = mEdge == EDGE_RAISED ? -2 : mEdge == EDGE_DEPRESSED || mEdge == EDGE_SHADOW ? 2 : 0;
        if (offset != 0) {
            mPaint.setShadowLayer(mEdge == EDGE_SHADOW ? 4 : 1, offset, offset, mEdgeColor);
        }
        mPaint.setColor(mFgColor);
        canvas.drawText(mText, x, y, mPaint);
        mPaint.clearShadowLayer();
    }
}
