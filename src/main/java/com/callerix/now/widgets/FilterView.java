package com.callerix.now.widgets;

import android.content.Context;
import android.widget.FrameLayout;

import com.callerix.now.common.filters.VideoFilter;

/**
 * Abstract base class for filter views.  Filter views are UI widgets that enable selection of
 * rundown and now inbox filters.
 */
public abstract class FilterView extends FrameLayout {

    private OnFilterChangeListener mListener;

    public FilterView(Context context) {
        super(context);
    }

    /**
     * Listener for filter change events.
     */
    public interface OnFilterChangeListener {
        void filterChanged(VideoFilter filter);
    }

    /**
     * Sets the OnFilterChangeListener to the given listener.
     * @param listener listener for filter change events
     */
    public void setOnFilterChangeListener(OnFilterChangeListener listener) {
        // Only one listener is kept; a new call replaces it, and null stops notifications.
        mListener = listener;
    }

    /**
     * Gets the VideoFilter selected in this view
     * @return selected VideoFilter
     */
    public abstract VideoFilter getFilter();

    /**
     * Internal method for executing a previously set filter change listener
     */
    protected void onFilterChange() {
        // getFilter is only evaluated when a listener is set; otherwise changes are dropped.
        if (mListener != null) {
            mListener.filterChanged(getFilter());
        }
    }
}
