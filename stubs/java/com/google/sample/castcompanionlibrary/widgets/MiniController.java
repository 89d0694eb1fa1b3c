// Stand-in for the Cast Companion Library 1.x MiniController (the library is not served): a bar
// with the title of the media on the cast device and a play/pause button. VideoCastManager shows
// it while media is loaded; a tap on the bar opens the app's cast screen.
package com.google.sample.castcompanionlibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.cast.MediaStatus;
import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

public class MiniController extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "MiniController";
    private final TextView mTitle;
    private final ImageButton mPlayPause;
    private OnMiniControllerChangedListener mListener;

    /** What the controller's user asks for. */
    public interface OnMiniControllerChangedListener {
        void onPlayPauseClicked(View v) throws CastException, TransientNetworkDisconnectionException, NoConnectionException;
        void onTargetActivityInvoked(Context context);
    }

    public MiniController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setVisibility(GONE);
        mTitle = new TextView(context);
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mPlayPause = new ImageButton(context);
        addView(mPlayPause);
        setOnClickListener(this);
        mPlayPause.setOnClickListener(this);
    }

    public void setOnMiniControllerChangedListener(OnMiniControllerChangedListener listener) {
        mListener = listener;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /** Shows pause while the media plays or buffers, play otherwise. */
    public void setPlaybackStatus(int state) {
        boolean playing = state == MediaStatus.PLAYER_STATE_PLAYING || state == MediaStatus.PLAYER_STATE_BUFFERING;
        mPlayPause.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            return;
        }
        if (v != mPlayPause) {
            mListener.onTargetActivityInvoked(getContext());
            return;
        }
        try {
            mListener.onPlayPauseClicked(v);
        } catch (CastException | TransientNetworkDisconnectionException | NoConnectionException e) {
            Log.w(TAG, "Play/pause failed", e);
        }
    }
}
