package com.callerix.now.ui.gameday;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The seek bar of the game-day timeline; {@link TimeLineLayout} finds it among its children and
 * lines the timeline bar up with it.
 */
public class TimeLineSeekBar extends SeekBar {

    public TimeLineSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
