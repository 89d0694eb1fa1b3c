// Stand-in for the NexPlayer SDK video view (proprietary, not served): a plain view that draws no
// picture but tells its listener the video size when the player starts a content, and when the
// view itself changes size.
package com.lanlaza.nexplayerengine;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

public class NexVideoRenderer extends View {

    private NexPlayer mPlayer;
    private IListener mListener;
    private NexPlayer.IVideoRendererListener mPostListener;
    private int mVideoWidth;
    private int mVideoHeight;

    public NexVideoRenderer(Context context) {
        super(context);
    }

    public NexVideoRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Becomes the player's video output. */
    public void init(NexPlayer player) {
        mPlayer = player;
        player.mRenderer = this;
    }

    public boolean isInitialized() {
        return mPlayer != null;
    }

    public void release() {
        if (mPlayer != null && mPlayer.mRenderer == this) {
            mPlayer.mRenderer = null;
        }
        mPlayer = null;
    }

    public void setListener(IListener listener) {
        mListener = listener;
    }

    /** Hears of each picture after the view has. */
    public void setPostNexPlayerVideoRendererListener(NexPlayer.IVideoRendererListener listener) {
        mPostListener = listener;
    }

    public void getVideoSize(Point size) {
        size.set(mVideoWidth, mVideoHeight);
    }

    public void clearCanvas() {
        invalidate();
    }

    public void onConfigChanged(Configuration configuration) {
        requestLayout();
    }

    // No surface, pixels or picture placement to manage: there is no picture.
    public void setScreenPixelFormat(int format) {}
    public void setOutputPos(int left, int top, int width, int height) {}
    public void resetSurface() {}
    public void setActivityPaused(boolean paused) {}

    /** Called by the player with the first picture of a content. */
    void onVideoCreated(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        if (mListener != null) {
            mListener.onVideoSizeChanged();
            mListener.onFirstVideoRenderCreate();
        }
        if (mPostListener != null) {
            mPostListener.onVideoRenderRender(mPlayer);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (mListener != null && isInitialized()) {
            mListener.onSizeChanged();
        }
    }

    /** Size events of the view and its picture. */
    public interface IListener {
        void onDisplayedRectChanged();
        void onFirstVideoRenderCreate();
        void onSizeChanged();
        void onVideoSizeChanged();
    }
}
