// Stand-in for the NexPlayer SDK CEA-608 caption view (proprietary, not served): it keeps the
// caption style (CaptionView) but gets no caption text, as the stand-in engine decodes none.
package com.lanlaza.nexplayerengine;

import android.content.Context;
import android.util.AttributeSet;

public class NexCaptionRenderer extends CaptionView {

    public NexCaptionRenderer(Context context) {
        this(context, null);
    }

    public NexCaptionRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 608 packets, borders and modes only matter to a decoder; there is none here.
    public void setData(NexClosedCaption caption) {}
    public void setM_border_X(int border) {}
    public void setM_border_Y(int border) {}
    public void setMode(int mode) {}
}
