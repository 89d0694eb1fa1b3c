package com.callerix.now.widgets.videocontrols;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.callerix.now.R;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.models.Video;
import com.callerix.now.util.Logger;
import com.callerix.now.widgets.VideoControls;
import com.callerix.now.widgets.videocontrols.phone.OverlayTimer;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Base for the video control overlays. Subclasses supply attributes, layout, view setup and
 * overlay animations. Play state is kept in the play button's tag: null means paused (play icon
 * shown), non-null means playing (pause icon shown).
 */
public abstract class BasicVideoControlsWidget extends FrameLayout implements VideoControls,
        SeekBar.OnSeekBarChangeListener, Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener,
        View.OnClickListener {

    protected static final int PORTRAIT = 1;
    protected static final int LANDSCAPE = 2;
    protected static final int LIVE_PORTRAIT = 3;
    protected static final int LIVE_LANDSCAPE = 4;

    /* Control and surface listeners */
    protected OnGeneralControlsListener mControlListener;
    protected OnSurfaceControlsListener mSurfaceListener;

    /* Various Video Control Views as set in the layout xml */
    protected TextView mEndTimeTextView;
    protected TextView mCurrentTimeTextView;
    protected ImageButton mPlayButton;
    protected SeekBar mRuntimeSeekBar;
    protected TextView mTitleTextView;

    /* Show / Hide Overlay Animations */
    protected AnimatorSet mShowOverlayAnimation;
    protected AnimatorSet mHideOverlayAnimation;

    /* SimpleDateFormat for displaying runtime */
    private SimpleDateFormat mRuntimeFormat;

    protected OverlayTimer mOverlayTimer;

    private String mTag;
    protected boolean mShowOverlayOnTap;

    /**
     * loadAttributes runs before init so that values it reads are in place when getLayout and
     * setup run. Both calls happen inside this constructor, before any subclass field initializers
     * run.
     */
    protected BasicVideoControlsWidget(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context,attrs);
        init();
    }

    protected abstract void loadAttributes(@NonNull Context context, @NonNull AttributeSet attrs);

    protected BasicVideoControlsWidget(@NonNull Context context, @NonNull AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(context,attrs);
        init();
    }

    /**
     * Programmatically sets up all of the views and animations so the view we inflate in the init call is usable.
     * Subclasses are responsible for implementing inflation strategy since each subclass may require different views
     * when in different modes.
     */
    private void init() {
        mTag = getClass().getSimpleName();
        // Minutes are not zero-padded, so 62,000 ms reads 1:02. Only minutes and seconds are
        // shown, so from one hour upward the hour part is left out: 3,723,000 ms reads 2:03.
        mRuntimeFormat = new SimpleDateFormat("m:ss", Locale.getDefault()); // we don't want 00:02 as a result - just 0:02

        Context context = getContext();
        if (context != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without attaching. The subclass's setup decides how the root is added to
            // this view.
            View root = inflater.inflate(getLayout(), this, false);
            setup(root);
        }
    }

    /**
     * We want to wait for the views to have their sizes set before we do anything.
     *
     * @param changed the onLayout argument.
     */
    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The hide animation is built here, on the first layout, because its translation distances
        // come from view heights, which are zero before layout. Hiding immediately makes the
        // overlay start hidden with no visible slide. Once the animation exists, later layouts
        // skip this.
        if (mHideOverlayAnimation == null) {
            hideOverlay(true);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new timer is made on each attach and dropped on detach. Callers that use it without a
        // null check rely on the view being attached.
        mOverlayTimer = new OverlayTimer(this);
    }

    @Override protected void onDetachedFromWindow() {
        if (mOverlayTimer != null) {
            mOverlayTimer.cancelTimer();
            mOverlayTimer = null;
        }
        // Stops a running hide animation so it does not keep acting on a detached view.
        cancelHideOverlayAnimation();
        super.onDetachedFromWindow();
    }

    /**
     * Stops a running hide animation, so its end callback can no longer set the controls GONE.
     */
    protected void cancelHideOverlayAnimation() {
        if (mHideOverlayAnimation != null && mHideOverlayAnimation.isStarted()) {
            mHideOverlayAnimation.cancel();
        }
    }

    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags reset the timer. Progress set by code through setProgress does not.
        if (fromUser) {
            mOverlayTimer.resetTimer(); // Dragging resets the timer
        }
    }

    @Override public void onStartTrackingTouch(@NonNull SeekBar seekBar) {

    }

    /**
     * Toggles the view between a play and a pause imageview if needed and sends the events if needed to whatever is
     * listening passing the provided callback reference around if it's not null.
     *
     * @param pauseImage the view hidden on play and shown on pause.  Optional.
     */
    protected void togglePlayButton(@Nullable View pauseImage) {
        // A null tag means the video is paused, so this branch switches to playing.
        if (mPlayButton.getTag() == null) {
            mPlayButton.setImageResource(R.drawable.video_controls_pause);
            mPlayButton.setTag("");

            // The icon and tag change even with no surface listener. The listener call and the
            // pause image change need one.
            if (mSurfaceListener != null) {
                mSurfaceListener.onPlayVideo(this);

                if (pauseImage != null) {
                    pauseImage.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            mPlayButton.setImageResource(R.drawable.video_controls_play);
            mPlayButton.setTag(null);

            if (mSurfaceListener != null) {
                mSurfaceListener.onPauseVideo(this);

                if (pauseImage != null) {
                    pauseImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void handlePlayClicked(@NonNull View pauseImage) {
        togglePlayButton(pauseImage);
    }

    /**
     * Changes only the icon and tag. The surface listener is not notified.
     */
    @Override
    public void setToPlay() {
        mPlayButton.setImageResource(R.drawable.video_controls_pause);
        mPlayButton.setTag("");
    }

    @Override
    public void setToPause() {
        mPlayButton.setImageResource(R.drawable.video_controls_play);
        mPlayButton.setTag(null);
    }

    @Override
    public void handleVideoPlayerClicked() {
        Logger.d(mTag, "Video player clicked. Show Overlay is %b", mShowOverlayOnTap);

        if (mShowOverlayOnTap) {
            Logger.d(mTag, "Showing the video overlay.");
            showOverlay();
        }
    }

    /**
     * Adds the duration to the start of today and formats the time of day. For example, 75,000 ms
     * gives 0:01:15, which shows as 1:15.
     */
    protected String formatDuration(int mMillis) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.MILLISECOND, mMillis);
        return mRuntimeFormat.format(c.getTime());
    }

    @Override public void setLiveMode(boolean live) {

    }

    @Override public int getProgress() {
        return mRuntimeSeekBar.getProgress();
    }

    @Override public int getMax() {
        return mRuntimeSeekBar.getMax();
    }

    @Override public void show() {
        setVisibility(View.VISIBLE);
    }

    @Override public void hide() {
        hideOverlay(true);
        setVisibility(View.GONE);
    }

    @Override public boolean isCollapsed() {
        return false;
    }

    @Override public void setCollapse(boolean collapse) {

    }

    /**
     * Sets the current time text and the progress of the Seek Bar.
     * @param mProgress the progress, in milliseconds.
     */
    @Override public void setProgress(int mProgress) {
        // Progress and max share one unit, milliseconds. The seek bar range is set in setMax.
        mCurrentTimeTextView.setText(formatDuration(mProgress));
        mRuntimeSeekBar.setProgress(mProgress);
    }

    @Override public void setSecondaryProgress(int mProgress) {
        mRuntimeSeekBar.setSecondaryProgress(mProgress);
    }

    @Override public void setMax(int mMax) {
        // The end time follows the current time text, so it carries a " / " separator.
        mEndTimeTextView.setText(" / " + formatDuration(mMax));
        mRuntimeSeekBar.setMax(mMax);
    }

    @Override public void setOnGeneralControlListener(OnGeneralControlsListener mListener) {
        this.mControlListener = mListener;
    }

    @Override public void setOnSurfaceListener(OnSurfaceControlsListener mListener) {
        this.mSurfaceListener = mListener;
    }

    @Override
    public void setVideo(@Nullable Video video) {
        if (video instanceof NFLVideo) {
            mTitleTextView.setText(((NFLVideo)video).getShortHeadline());
        }
        // The title changes only for NFLVideo, so other or null videos keep the previous title.
        // The current time resets in every case.
        mCurrentTimeTextView.setText("0:00");
    }

    @Override
    public void setAdMode(boolean adMode) {
        // no-op
    }

    @NonNull
    @Override public View getView() {
        return this;
    }


    @Override
    public void onAnimationRepeat(@NonNull Animator animation) {
        // No-op
    }

    @Override
    public void onAnimationCancel(@NonNull Animator animation) {
        // No-op
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // No-op
    }

    protected abstract int getLayout();

    protected abstract void setup(@NonNull View inflated);

    @Override
    public abstract void showOverlay();
}
