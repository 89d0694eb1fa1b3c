// Stand-in for the NexPlayer SDK caption preview (proprietary, not served): draws a sample text
// in the caption style being chosen (see CaptionView).
package com.lanlaza.nexplayerengine;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

public class NexCaptionPreview extends CaptionView {

    public NexCaptionPreview(Context context) {
        this(context, null);
    }

    public NexCaptionPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sample text and its normal size in sp. */
    public void setPreviewText(String text, int sizeSp) {
        setTextSizeSp(sizeSp);
        setText(text);
    }

    /** The preview always centres its text. */
    public void setPreviewTextAlign(int horizontal, int vertical) {}

    public void setUniform(boolean uniform) {
        setEdge(uniform, EDGE_UNIFORM, Color.BLACK);
    }

    public void setShadow(boolean shadow, int color, int opacity) {
        setEdge(shadow, EDGE_SHADOW, (color & 0x00FFFFFF) | (opacity << 24));
    }

    public void resetEdgeStyle() {
        resetEdgeEffect();
    }
}
