/*
 * Game-day video controls: an overlay with title, play, skip, captions, minimize and cast buttons
 * over a seek bar, plus a waiting layout shown while highlights are pending. The superclass
 * constructor reads attributes, picks a layout through getLayout and passes the inflated root to
 * setup, which wires every button and the widget itself to onClick. Showing and hiding slide the
 * top and bottom bars with two lazily built animator sets, and the animation callbacks make the
 * controls visible at the start of a show and GONE at the end of a hide. mShowingOverlay and the
 * overlay timer record whether the bars are currently shown.
 */
package com.callerix.now.widgets.videocontrols.gameday;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.v7.app.MediaRouteButton;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.callerix.now.R;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.chromecast.VideoCaster;
import com.callerix.now.common.exceptions.NotYetImplementedException;
import com.callerix.now.widgets.videocontrols.BasicVideoControlsWidget;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.Collection;

public class GameDayVideoControlsWidget extends BasicVideoControlsWidget {

    private static final int ANIMATION_DURATION = 500;
    private static final String TRANSLATION_Y = "translationY";

    /**
     * These fields have no initializers because setup assigns them while the superclass
     * constructor is still running, and an initializer would run afterwards and reset them to
     * null.
     */
    private View mParent;
    private View mControls;
    private View mWaitingLayout;
    private boolean mShowingOverlay;
    private boolean mSmallMode;

    public GameDayVideoControlsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The superclass constructor has already run loadAttributes and inflated the layout, so
        // this call reads the same attributes a second time.
        loadAttributes(context, attrs);
    }

    public GameDayVideoControlsWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void loadAttributes(@NonNull Context context, @NonNull AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.PortraitVideoControlsWidget);
        // When no attributes are read, mShowOverlayOnTap keeps its previous value, which is the
        // Java default of false on first construction.
        if (attributes != null) {
            // Index 2 of the styleable holds the show-overlay-on-tap flag
            mShowOverlayOnTap = attributes.getBoolean(2, true);
            attributes.recycle();
        } else {
            mSmallMode = false;
        }
    }

    @SuppressLint("InflateParams") @Override
    protected void setup(@NonNull View inflated) {
        // The inflater in the superclass was called with attachToRoot false, so the root is added
        // here, filling the widget.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mParent = inflated;
        addView(mParent, lp);

        mControls = mParent.findViewById(R.id.video_controls_layout);

        mWaitingLayout = mParent.findViewById(R.id.game_day_waiting_layout);

        mTitleTextView = (TextView) mParent.findViewById(R.id.video_controls_title);

        mCurrentTimeTextView = (TextView) mParent.findViewById(R.id.video_controls_current_time);
        mEndTimeTextView = (TextView) mParent.findViewById(R.id.video_controls_remaining_time);
        mPlayButton = (ImageButton) mParent.findViewById(R.id.video_controls_play);

        mRuntimeSeekBar = (SeekBar) mParent.findViewById(R.id.video_controls_seek_bar);
        
        // Attach click listeners to the control buttons
        mPlayButton.setOnClickListener(this);
        mParent.findViewById(R.id.video_controls_minimize).setOnClickListener(this);
        mParent.findViewById(R.id.video_controls_skip).setOnClickListener(this);
        mParent.findViewById(R.id.video_controls_cc).setOnClickListener(this);
        View waitingMinimize = mParent.findViewById(R.id.game_day_waiting_minimize);
        if (waitingMinimize != null) {
            waitingMinimize.setOnClickListener(this);
        }

        mRuntimeSeekBar.setOnSeekBarChangeListener(this);

        MediaRouteButton mCastButton = (MediaRouteButton) mParent.findViewById(R.id.media_route_button);
        // The cast button is optional in the layout and is registered with the shared caster only
        // when it is present.
        if (mCastButton != null) {
            VideoCaster.getInstance().addMediaRouterButton(mCastButton);
        }

        // Marks the state as playing: the pause icon is shown and the tag is non-null, so the next
        // play tap takes the pause branch of togglePlayButton.
        setToPlay();

        // Taps on the widget itself reach onClick with clicked == this, which toggles the overlay.
        setOnClickListener(this);
        setClickable(true);
    }

    @Override
    public void showClosedCaptionOptions() {
        if (mControls != null) {
            if (mControls.findViewById(R.id.video_controls_cc) != null) {
                // Routes through onClick, so the overlay timer is reset and the surface listener
                // and analytics see the same event as a real tap.
                mControls.findViewById(R.id.video_controls_cc).performClick();
            }
        }
    }

    @Override public void showOverlay() {
        // Built once, on first use; both bars animate back to translation 0, their resting
        // position.
        if (mShowOverlayAnimation == null) {
            mShowOverlayAnimation = new AnimatorSet();

            Collection<Animator> animations = new ArrayList<>();
            animations.add(ObjectAnimator.ofFloat(mParent.findViewById(R.id.video_controls_top_layout), TRANSLATION_Y, 0));
            animations.add(ObjectAnimator.ofFloat(mParent.findViewById(R.id.video_controls_bottom_layout), TRANSLATION_Y, 0));

            mShowOverlayAnimation.playTogether(animations);
            mShowOverlayAnimation.addListener(this);
            mShowOverlayAnimation.setDuration(ANIMATION_DURATION);
        }

        // Showing twice only extends the timer, so the show animation is not restarted while it is
        // already up.
        if (mShowingOverlay) {
            // Already showing, so just reset the timer.
            mOverlayTimer.resetTimer();
        } else {
            // A hide still running would set the controls to GONE when it ends, so it is stopped first.
            cancelHideOverlayAnimation();
            mShowOverlayAnimation.start();
            mShowingOverlay = true;
        }

    }

    @Override public void hideOverlay(boolean immediate) {
        // The target offsets are read from the view heights once, when the set is built; the base
        // onLayout first builds it after layout, so the heights are set. For example, a top bar
        // 120 px tall slides to -120 and a bottom bar 80 px tall slides to 80.
        if (mHideOverlayAnimation == null) {
            mHideOverlayAnimation = new AnimatorSet();

            Collection<Animator> animations = new ArrayList<>();

            View topLayout = mParent.findViewById(R.id.video_controls_top_layout);
            View bottomLeftLayout = mParent.findViewById(R.id.video_controls_bottom_layout);

            animations.add(ObjectAnimator.ofFloat(topLayout, TRANSLATION_Y, -topLayout.getHeight()));
            animations.add(ObjectAnimator.ofFloat(bottomLeftLayout, TRANSLATION_Y, bottomLeftLayout.getHeight()));

            mHideOverlayAnimation.playTogether(animations);
            mHideOverlayAnimation.addListener(this);
        }
        // A zero duration moves the bars off screen at once, and the end callback still sets the
        // controls GONE.
        int duration = immediate ? 0 : ANIMATION_DURATION;
        mHideOverlayAnimation.setDuration(duration);
        if (mOverlayTimer != null) {
            mOverlayTimer.cancelTimer();
        }

        mHideOverlayAnimation.start();
        mShowingOverlay = false;
    }

    @Override public void onClick(View clicked) {
        if (clicked == this) {
            // Visibility rather than mShowingOverlay decides the toggle, and the controls only
            // become GONE when a hide animation ends.
            if (mControls.getVisibility() == View.GONE) {
                showOverlay();
            } else {
                hideOverlay(false);
            }
        } else {
            // Reset the overlay timer because user clicked something.
            mOverlayTimer.resetTimer();

            // Get the clicked ID
            int clickedID = clicked.getId();

            switch (clickedID) {
                case R.id.video_controls_play:
                    handlePlayClicked(null);
                    break;
                case R.id.video_controls_skip:
                    // Skip needs a surface listener; a missing control listener allows it, while a
                    // present one must report isSkipEnabled.
                    if (mSurfaceListener != null && (mControlListener == null || mControlListener.isSkipEnabled(this))) {
                        mSurfaceListener.onSkip(this);
                    }
                    break;
                case R.id.video_controls_cc:
                    if (mSurfaceListener != null) {
                        // The user wants to see the closed captioning options.
                        mSurfaceListener.onClosedCaptioning(this, true);
                        // Log the event.
                        AnalyticEventWatcher.getInstance().logLinkClick(getContext().getString(R.string.omniture_value_video),
                                getContext().getString(R.string.omniture_value_more_cc));
                    }
                    break;
                case R.id.video_controls_minimize:
                // Both minimize buttons, on the controls and on the waiting layout, zoom out the
                // same way.
                case R.id.game_day_waiting_minimize:
                    if (mControlListener != null) {
                        mControlListener.onZoomOut(this);
                        AnalyticEventWatcher.getInstance().logVideoCollapse();
                    }
                    break;
            }
        }
    }

    @Override public void onAnimationStart(Animator animation) {
        // Visibility is set when the show starts so the bars are visible while they slide in.
        if (animation == mShowOverlayAnimation) {
            // Make the overlays visible when the animation begins.
            if (mControls != null) {
                mControls.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override public void onAnimationEnd(Animator animation) {
        if (animation == mHideOverlayAnimation) {
            // Hide the overlays after the animation is concluded.
            mControls.setVisibility(View.GONE);
        } else if (animation == mShowOverlayAnimation) {
            // After a show finishes the timer restarts, and focus moves to the minimize button
            // only while the widget is attached, as the timer exists only between attach and
            // detach.
            if (mOverlayTimer != null) {
                mOverlayTimer.resetTimer();
                mControls.findViewById(R.id.video_controls_minimize).requestFocus();
            }
        }
    }


    @Override public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.video_controls_seek_bar:
                // Seeking is sent only when a control listener exists and allows scrubbing;
                // otherwise neither the time text nor the surface listener changes. Progress is in
                // milliseconds, so 75000 shows as 1:15.
                if (mControlListener != null && mControlListener.canScrub(this)) {
                    mCurrentTimeTextView.setText(formatDuration(seekBar.getProgress()));
                    if (mSurfaceListener != null) {
                        mSurfaceListener.onSeek(this, seekBar.getProgress());
                    }
                }
                break;
            default:
                break;
        }
    }

    public void setToWaitingForHighlights(boolean toWaitingForHighlights) {
        int waitingLayoutVisibility = mWaitingLayout.getVisibility();
        // The visibility changes only between GONE and VISIBLE; a layout left INVISIBLE is not
        // changed by either branch.
        if (toWaitingForHighlights && (waitingLayoutVisibility == View.GONE)) {
            // Show waiting layout
            mWaitingLayout.setVisibility(View.VISIBLE);
        } else if (!toWaitingForHighlights && (waitingLayoutVisibility == View.VISIBLE)) {
            mWaitingLayout.setVisibility(View.GONE);
        }
    }

    @Override protected int getLayout() {
        // mSmallMode is read while the superclass constructor runs, before any subclass
        // constructor body, so here it holds whatever loadAttributes set or the default false.
        return mSmallMode ? R.layout.widget_mini_game_day_video_controls :
                R.layout.widget_fullscreen_game_day_video_controls;
    }

    @Override
    public void setCastMode(boolean castMode) {
        // Cast mode is not supported by this widget; any call throws.
        throw new NotYetImplementedException();
    }

    @Override
    public void setCastData(@NonNull MediaInfo mediaInfo) {
        throw new NotYetImplementedException();
    }

    @Override
    public void setActualStartTime(String actualStartTime) {
        // no-op
    }
}
