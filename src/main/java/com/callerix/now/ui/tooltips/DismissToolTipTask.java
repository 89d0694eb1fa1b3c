package com.callerix.now.ui.tooltips;

import android.os.AsyncTask;

import com.callerix.now.util.Logger;
import com.nhaarman.supertooltips.ToolTipView;

/**
 * Provides the ability to dismiss a considered "disposable" {@link ToolTipView}
 */
public final class DismissToolTipTask extends AsyncTask<ToolTipView, Void, ToolTipView> {

    /** Time in milliseconds to wait before removing the tool tip */
    private static final long DURATION = 1500;

    /**
     * Sleeps on the background thread, then removes the tool tip in onPostExecute, which runs on
     * the UI thread.
     */
    @Override
    protected ToolTipView doInBackground(ToolTipView... params) {
        try {
            Thread.sleep(DURATION);
        } catch (InterruptedException e) {
            Logger.d("DismissToolTipTask", e);
        }
        // Only the first argument is used. Executing with no arguments throws here.
        return params[0];
    }

    @Override
    protected void onPostExecute(ToolTipView toolTipToDismiss) {
        if (toolTipToDismiss != null) {
            toolTipToDismiss.remove();
        }
    }
}
