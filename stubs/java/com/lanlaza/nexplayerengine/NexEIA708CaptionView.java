// Stand-in for the NexPlayer SDK EIA-708 caption view (proprietary, not served): it keeps the
// caption style (CaptionView) but gets no caption text, as NexEIA708Struct decodes none.
package com.lanlaza.nexplayerengine;

import android.content.Context;
import android.util.AttributeSet;

public class NexEIA708CaptionView extends CaptionView {

    public NexEIA708CaptionView(Context context) {
        this(context, null);
    }

    public NexEIA708CaptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The decoder this view would draw from. */
    public void setEIA708CC(NexEIA708Struct caption) {}
}
