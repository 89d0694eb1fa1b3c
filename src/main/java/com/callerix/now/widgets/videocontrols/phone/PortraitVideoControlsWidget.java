/*
 * Portrait phone video controls, filling in BasicVideoControlsWidget's loadAttributes, setup and
 * getLayout hooks. A tap on the widget toggles an overlay whose top and bottom bars slide in and
 * out through translationY animations; each animation is built once and then reused. The animator
 * callbacks drive visibility: the container becomes VISIBLE when the show animation starts and
 * GONE when the hide animation ends. When a show finishes, OverlayTimer is reset, and its
 * countdown later calls hideOverlay(false). A tap on any control restarts that countdown.
 * mShowingOverlay records whether show or hide ran last, so a repeated show only extends the
 * timer.
 */
package com.callerix.now.widgets.videocontrols.phone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.callerix.now.R;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.common.exceptions.NotYetImplementedException;
import com.callerix.now.data.playlists.controller.QueueMaster;
import com.callerix.now.models.Video;
import com.callerix.now.util.Logger;
import com.callerix.now.widgets.videocontrols.BasicVideoControlsWidget;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.Collection;

public class PortraitVideoControlsWidget extends BasicVideoControlsWidget {
    //region Static Members

    private static final String TAG = "PortraitVideoControlsWidget";

    /**
     * Duration in milliseconds for both overlay animations; a hide with immediately set to true
     * uses 0 instead.
     */
    private static final int ANIMATION_DURATION = 500;

    /**
     * Property name that ObjectAnimator animates on each bar view.
     */
    private static final String TRANSLATION_Y = "translationY";

    //endregion Static Members

    //region Variables

    /** UI that displays the channel that this video is related to */
    private TextView mChannelTextView;

    /** Top level  View for this widget. It is used to grab copies of all other Views. */
    private View mParent;

    /** Wrapper View that contains all of the controls. Used to set visibility of the control at once */
    private View mControls;

    /**
     * Kept as a field so ad mode can hide it together with the other controls.
     */
    private ImageButton mZoom;

    /**
     * Hidden and shown together with the controls in ad mode.
     */
    private View mShadow;

    /** Set to true whenever an overlay is showing */
    private boolean mShowingOverlay;

    //endregion Variables

    //region Constructor

    public PortraitVideoControlsWidget(Context context,
                                       AttributeSet attrs) {
        super(context, attrs);
    }

    public PortraitVideoControlsWidget(Context context,
                                       AttributeSet attrs,
                                       int defStyle) {
        super(context, attrs, defStyle);
    }

    //endregion Constructor

    //region Protected

    @Override
    protected void loadAttributes(@NonNull Context context,
                                  @NonNull AttributeSet attrs) {
        TypedArray attributes;

        attributes = context.obtainStyledAttributes(attrs, R.styleable.PortraitVideoControlsWidget);

        if (attributes != null) {
            // Only the tap-to-show flag is read, and it defaults to true when absent. Recycling
            // then releases the TypedArray.
            mShowOverlayOnTap = attributes.getBoolean(2, true);

            attributes.recycle();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected void setup(@NonNull View parent) {
        FrameLayout.LayoutParams layoutParams;

        layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Add the main view to this and assign
        mParent = parent;
        // All later view lookups go through mParent, so it must be assigned before any of them.
        addView(mParent, layoutParams);

        // Assign all of the UI Views
        mControls = mParent.findViewById(R.id.video_controls_layout);
        mTitleTextView = (TextView)mParent.findViewById(R.id.video_controls_title);
        mCurrentTimeTextView = (TextView)mParent.findViewById(R.id.video_controls_current_time);
        mEndTimeTextView = (TextView)mParent.findViewById(R.id.video_controls_remaining_time);
        mPlayButton = (ImageButton)mParent.findViewById(R.id.video_controls_play);
        mRuntimeSeekBar = (SeekBar)mParent.findViewById(R.id.video_controls_seek_bar);
        mChannelTextView = (TextView)mParent.findViewById(R.id.channel_name);
        mZoom = (ImageButton) mParent.findViewById(R.id.video_controls_zoom_in);
        mShadow = mParent.findViewById(R.id.shadow);

        // Hook-up click events
        mPlayButton.setOnClickListener(this);
        // The same zoom button as mZoom; its click comes to onClick in this class.
        mParent.findViewById(R.id.video_controls_zoom_in).setOnClickListener(this);
        mRuntimeSeekBar.setOnSeekBarChangeListener(this);

        // Assume we are not playing to start
        setToPlay();

        // Set custom click to show overlay
        setOnClickListener(this);
        // With the widget registered as its own listener, a tap outside the controls reaches
        // onClick as this view, which toggles the overlay.
        setClickable(true);
    }

    //endregion Protected

    //region Public Methods (VideoControls)

    @Override
    public void showOverlay() {
        // Built on first use. It returns both bars to translationY 0, undoing the hide offsets.
        if (mShowOverlayAnimation == null) {
            // Add the animation to show the overlay
            mShowOverlayAnimation = new AnimatorSet();
            Collection<Animator> animators;

            animators = new ArrayList<>();
            animators.add(ObjectAnimator.ofFloat(mParent.findViewById(R.id.video_controls_top_layout), TRANSLATION_Y, 0));
            animators.add(ObjectAnimator.ofFloat(mParent.findViewById(R.id.video_controls_bottom_layout), TRANSLATION_Y, 0));

            mShowOverlayAnimation.playTogether(animators);
            mShowOverlayAnimation.addListener(this);
            mShowOverlayAnimation.setDuration(ANIMATION_DURATION);
        }

        // If the overlay is already showing, only the auto-hide countdown is extended; the
        // animation is not restarted.
        if (mShowingOverlay) {
            mOverlayTimer.resetTimer();
        } else {
            // Stop a running hide so its end callback cannot set the controls GONE afterwards
            cancelHideOverlayAnimation();
            // Run the animation which will send an onAnimationStart callback to set the visibility
            mShowOverlayAnimation.start();
            mShowingOverlay = true;
        }
    }

    @Override
    public void hideOverlay(boolean immediately) {
        View topLayout;
        View bottomLeftLayout;
        // Does nothing until an overlay timer exists.
        if (mOverlayTimer != null) {
            if (mHideOverlayAnimation == null) {
                // Add the animation to hide the overlay
                mHideOverlayAnimation = new AnimatorSet();
                Collection<Animator> animators;

                animators = new ArrayList<>();
                topLayout = mParent.findViewById(R.id.video_controls_top_layout);
                bottomLeftLayout = mParent.findViewById(R.id.video_controls_bottom_layout);
                // Bar heights are read once, when this set is first built. For example, a
                // 120-pixel top bar slides to -120, and a bottom bar moves down by its own height.
                animators.add(ObjectAnimator.ofFloat(topLayout, TRANSLATION_Y, -topLayout.getHeight()));
                animators.add(ObjectAnimator.ofFloat(bottomLeftLayout, TRANSLATION_Y, bottomLeftLayout.getHeight()));

                mHideOverlayAnimation.playTogether(animators);
                mHideOverlayAnimation.addListener(this);
            }

            // With immediately set to true the duration is 0, so the end callback sets the
            // controls GONE almost at once.
            mHideOverlayAnimation.setDuration((immediately) ? 0 : ANIMATION_DURATION);

            if (mOverlayTimer != null) {
                // The timer is cancelled so it cannot post a second hide while this one runs.
                mOverlayTimer.cancelTimer();
            }

            // Run the animation which will send an onAnimationEnd callback to set the visibility
            mHideOverlayAnimation.start();
            mShowingOverlay = false;
        }
    }

    @Override
    public void showClosedCaptionOptions() {
        // Not needed for now
    }

    @Override
    public void setActualStartTime(String startTime) {
    }

    @Override
    public void setVideo(@Nullable Video video) {
        String channelName;

        super.setVideo(video);

        if (mChannelTextView != null) {
            channelName = QueueMaster.getInstance().getActiveChannelName();

            mChannelTextView.setText(channelName);
            // INVISIBLE rather than GONE keeps the name's space in the layout when there is no
            // channel.
            if (TextUtils.isEmpty(channelName)) {
                mChannelTextView.setVisibility(View.INVISIBLE);
            } else {
                mChannelTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setAdMode(boolean isInAdMode) {
        // Each child control is hidden separately, so the mControls container and the overlay
        // animations stay unchanged in ad mode.
        if (isInAdMode) {
            mTitleTextView.setVisibility(View.GONE);
            mCurrentTimeTextView.setVisibility(View.GONE);
            mEndTimeTextView.setVisibility(View.GONE);
            mPlayButton.setVisibility(View.GONE);
            mRuntimeSeekBar.setVisibility(View.GONE);
            mChannelTextView.setVisibility(View.GONE);
            mZoom.setVisibility(View.GONE);
            mShadow.setVisibility(View.GONE);
        } else {
            mTitleTextView.setVisibility(View.VISIBLE);
            mCurrentTimeTextView.setVisibility(View.VISIBLE);
            mEndTimeTextView.setVisibility(View.VISIBLE);
            mPlayButton.setVisibility(View.VISIBLE);
            mRuntimeSeekBar.setVisibility(View.VISIBLE);
            mChannelTextView.setVisibility(View.VISIBLE);
            mZoom.setVisibility(View.VISIBLE);
            mShadow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.widget_portrait_video_controls;
    }

    @Override
    public void setCastMode(boolean isCasting) {
        // Casting is not supported by this widget, and calls here throw.
        throw new NotYetImplementedException();
    }

    @Override
    public void setCastData(@NonNull MediaInfo mediaInfo) {
        throw new NotYetImplementedException();
    }

    //endregion Public Methods (VideoControls)

    //region Events (VideoControlsWidget View)

    @Override
    public void onClick(View view) {
        if (view.equals(this)) {
            // The toggle reads the container's visibility, which the animator callbacks set,
            // rather than mShowingOverlay.
            if (mControls.getVisibility() == View.GONE) {
                showOverlay();
            } else {
                hideOverlay(false);
            }
        } else {
            // Any tap on a control restarts the auto-hide countdown before the control is handled.
            mOverlayTimer.resetTimer();

            switch (view.getId()) {
                case R.id.video_controls_play:
                    handlePlayClicked(null);
                    break;

                case R.id.video_controls_zoom_in:
                    if (mControlListener != null) {
                        mControlListener.onZoomIn(this);
                        AnalyticEventWatcher.getInstance().logVideoCollapse();
                    }
                    break;

                default:
                    Logger.w(TAG, "Not implemented.");
                    break;
            }
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // Callbacks are matched by identity to the one shared show set.
        if (animator == mShowOverlayAnimation) {
            if (mControls != null) {
                mControls.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (animator == mHideOverlayAnimation) {
            // Visibility changes only after the slide-out has finished, so the bars are seen
            // leaving.
            mControls.setVisibility(View.GONE);
        } else if (animator == mShowOverlayAnimation) {
            if (mOverlayTimer != null) {
                // The countdown starts after the slide-in completes, and focus then moves to the
                // zoom button.
                mOverlayTimer.resetTimer();
                mControls.findViewById(R.id.video_controls_zoom_in).requestFocus();
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.video_controls_seek_bar:
                // If no listener exists or it refuses scrubbing, the new seek bar position is
                // neither shown in the time label nor sent to the player.
                if (mControlListener != null && mControlListener.canScrub(this)) {
                    mCurrentTimeTextView.setText(formatDuration(seekBar.getProgress()));

                    // Seek to the new position
                    if (mSurfaceListener != null) {
                        mSurfaceListener.onSeek(this, seekBar.getProgress());
                    }
                }
                break;
        }
    }

    //endregion Events
}
