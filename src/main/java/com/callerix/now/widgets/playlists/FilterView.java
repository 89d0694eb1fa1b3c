package com.callerix.now.widgets.playlists;

import android.content.Context;
import android.widget.FrameLayout;

import com.callerix.now.common.filters.VideoFilter;

/**
 * An abstract class used by the Filter UI mechanism to display and manage filters
 */
public abstract class FilterView extends FrameLayout {
	/**
	 * Only one listener is kept; setting a new one replaces the old, and null turns notifications
	 * off.
	 */
	private OnFilterChangeListener mListener;

	public FilterView(Context context) {
		super(context);
	}

    /**
     * The OnFilterChangeListener will be notified via {@link FilterView.OnFilterChangeListener#filterChanged(VideoFilter)}
     * when onFilterChange() is called
     *
     * @param listener Your OnFilterChangeListener implementation
     */
	public void setOnFilterChangeListener(OnFilterChangeListener listener) {
		mListener = listener;
	}

    /**
     * Abstract method to be implemented by subclasses which returns a matching filter based on their current views state.
     *
     * @return Returns a filter based on the state of the view
     */
	public abstract VideoFilter getFilter();

    /**
     * Call this method to inform the listener that a change has occurred. The listener receives the result of
     * {@link FilterView#getFilter()}.
     */
	public void onFilterChange() {
        // With no listener set, the change is dropped and getFilter() is not called at all.
        if (mListener != null) {
			mListener.filterChanged(getFilter());
		}

	}

	/**
	 * A listener which can be notified when a filter change occurs.
	 */
	public interface OnFilterChangeListener {
		void filterChanged(VideoFilter filter);
	}
}
