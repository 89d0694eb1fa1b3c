// Stand-in for AbsHListView (it.sephiroth, not served): horizontal scrolling by touch drag, with
// the scroll listener, for the small working HListView.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;

/**
 * Scrolls its side-by-side children horizontally and reports the visible range.
 */
public abstract class AbsHListView extends AdapterView<ListAdapter> {

    /** Called when the list scrolls. */
    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;

        void onScrollStateChanged(AbsHListView view, int scrollState);

        void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    private final int mTouchSlop;
    private OnScrollListener mOnScrollListener;
    private float mLastX;
    private boolean mDragging;
    private int mPendingPosition = -1;
    private boolean mPendingToStart;

    public AbsHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    /** Scrolls just enough to show the item at position. */
    public void smoothScrollToPosition(int position) {
        // This stub jumps straight to the position through scrollTo, with no animation, unlike the
        // library, which scrolls there smoothly over time.
        requestPosition(position, false);
    }

    /** Shows the item at position, at the start when toStart; waits for layout if needed. */
    protected void requestPosition(int position, boolean toStart) {
        mPendingPosition = position;
        mPendingToStart = toStart;
        if (!isLayoutRequested() && getWidth() > 0) {
            applyPendingPosition();
        }
    }

    /** Called after layout: applies a pending position and keeps the scroll in range. */
    protected void applyPendingPosition() {
        int position = mPendingPosition;
        mPendingPosition = -1;
        int x = getScrollX();
        if (position >= 0 && position < getChildCount()) {
            View child = getChildAt(position);
            if (mPendingToStart || child.getLeft() - getPaddingLeft() < x) {
                x = child.getLeft() - getPaddingLeft();
            } else if (child.getRight() + getPaddingRight() > x + getWidth()) {
                x = child.getRight() + getPaddingRight() - getWidth();
            }
        }
        scrollTo(x, 0);
    }

    @Override
    public void scrollTo(int x, int y) {
        int max = Math.max(0, computeHorizontalScrollRange() - getWidth());
        super.scrollTo(Math.max(0, Math.min(x, max)), 0);
    }

    @Override
    protected int computeHorizontalScrollRange() {
        int count = getChildCount();
        return count == 0 ? getWidth() : getChildAt(count - 1).getRight() + getPaddingRight();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        invokeOnScroll();
    }

    /** Tells the scroll listener which items are in view. */
    protected void invokeOnScroll() {
        if (mOnScrollListener == null) {
            return;
        }
        int first = 0;
        int visible = 0;
        int left = getScrollX();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getRight() <= left) {
                first = i + 1;
            } else if (child.getLeft() < left + getWidth()) {
                visible++;
            }
        }
        mOnScrollListener.onScroll(this, first, visible, getCount());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastX = ev.getX();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            startDragIfMoved(ev);
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(ev);
                if (mDragging) {
                    scrollBy((int) (mLastX - ev.getX()), 0);
                    mLastX = ev.getX();
                }
                return true;
            // On release the list stops where it is and goes straight to SCROLL_STATE_IDLE in this
            // stub, unlike the library, which can keep flinging and first reports
            // SCROLL_STATE_FLING.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    if (mOnScrollListener != null) {
                        mOnScrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_IDLE);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void startDragIfMoved(MotionEvent ev) {
        if (!mDragging && Math.abs(ev.getX() - mLastX) > mTouchSlop) {
            mDragging = true;
            mLastX = ev.getX();
            getParent().requestDisallowInterceptTouchEvent(true);
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            }
        }
    }
}
