/*
 * Drives an overlay of playback controls on top of a video, with a sliding "next videos" rundown
 * list and touch gestures, and passes user actions to mControlListener and mSurfaceListener or
 * posts them as events on CommBus. setup looks up the controls, points their click listeners at
 * onClick and builds the scale and gesture detectors, which onTouchEvent feeds; taps, flings and
 * pinches become overlay toggles, skips, size changes and votes. The show and hide AnimatorSets
 * are built on first use and report back through onAnimationStart and onAnimationEnd, which set
 * the controls' visibility and move focus. mShowingOverlay records the state the overlay is
 * heading to. The rundown's left margin is driven by one ValueAnimator shared by both overlay
 * animations and the rundown tab; it is created in the first hideOverlay call, so rundown toggling
 * does nothing before then. Votes go through the entitlement rules' observable and post a
 * ThumbsUpEvent or ThumbsDownEvent only when the result is Entitled.
 */
package com.callerix.now.widgets.videocontrols.general;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.v7.app.MediaRouteButton;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ami.fundapter.FunDapter;
import com.google.android.gms.cast.MediaInfo;
import com.callerix.now.R;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.chromecast.VideoCaster;
import com.callerix.now.common.CommBus;
import com.callerix.now.common.exceptions.NotYetImplementedException;
import com.callerix.now.data.playlists.chromecast.NFLVideoCast;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.events.playlist.PlayNowEvent;
import com.callerix.now.events.video.ForwardEvent;
import com.callerix.now.events.video.ThumbsDownEvent;
import com.callerix.now.events.video.ThumbsUpEvent;
import com.callerix.now.rules.entitlement.BaseEntitlementRules;
import com.callerix.now.rules.entitlement.VideoVoteEntitlementRules;
import com.callerix.now.util.Logger;
import com.callerix.now.util.VideoTimeDisplayFormatter;
import com.callerix.now.widgets.videocontrols.BasicVideoControlsWidget;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;

import rx.functions.Action1;

/**
 * Registered as the click, item-click, touch, seek-bar and animator listener for its own child
 * views, so each callback below tells its sources apart by view id or by animator identity.
 */
public class VideoControlsWidget extends BasicVideoControlsWidget implements AdapterView.OnItemClickListener, View.OnTouchListener {

    private static final String TAG = "VideoControlsWidget";
    private static final String NULL_CHECK = "Context should not be null!";
    /**
     * Property name handed to ObjectAnimator to move the top and bottom control bars vertically.
     */
    private static final String TRANSLATION_Y = "translationY";
    private static final int OVERLAY_TIMER_DURATION = 5000;
    private static final int OVERLAY_TIMER_SLEEP = 500;
    /**
     * Milliseconds used by the overlay animations and by hideRundown.
     */
    private static final int ANIMATION_DURATION = 500;

    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;
    private ListView mVideoListView;
    private View mRundownTab;
    private View mRundownLayout;
    /**
     * Width of the rundown tab, read when the hide animation is first built; it stays 0 until
     * then, and also when the layout has no tab.
     */
    private int mRundownTabWidth;
    private ImageButton mSkipButton;
    private ImageButton mShareButton;
    private ImageButton mThumbsDown;
    private ImageButton mThumbsUp;
    private ImageButton mClosedCaption;
    private ImageButton mMinimizeButton;
    private View mParent;
    /**
     * Its animated value is the rundown layout's left margin in pixels. It is shared by the hide
     * set, possibly the show set, and the tab and two-finger toggles, so every user rewrites its
     * float values before starting it.
     */
    private ValueAnimator mSlideRundownAnimation;
    /**
     * The normal and "play" sub-layouts of the most recently clicked rundown row; only one of the
     * two is visible at a time.
     */
    private LinearLayout mRundownItem;
    private LinearLayout mRundownItemPlay;
    /**
     * Starts true because the controls are visible when the widget is inflated.
     */
    private boolean mShowingOverlay = true;
    private boolean mLiveMode;
    /**
     * mTrackMultiTouch is set while a gesture has had a second finger down; mIsMultiTouch is the
     * value committed when that gesture ended, and onFling reads it.
     */
    private boolean mIsMultiTouch;
    private boolean mTrackMultiTouch;
    private boolean mEnableVoting;
    private VideoTimeDisplayFormatter mVideoDurationFormatter;
    private String mActualStartTime;
    private MediaRouteButton mCastButton;
    /**
     * Control to refocus when the overlay is shown again; null means restoreButtonFocus picks a
     * default.
     */
    private View mLastFocusControl;

    private VideoVoteEntitlementRules mVideoVoteEntitlementRules;

    /**
     * Posts a thumbs up vote for the current video once voting is entitled.
     */
    private final Action1<BaseEntitlementRules.EntitlementPromotion> mVoteThumbsUpAction = new Action1<BaseEntitlementRules.EntitlementPromotion>() {
        // Runs with the entitlement result once voteThumbsUp subscribes; any result other than
        // Entitled is ignored.
        @Override
        public void call(BaseEntitlementRules.EntitlementPromotion entitlementPromotion) {

            if (entitlementPromotion == BaseEntitlementRules.EntitlementPromotion.Entitled) {

                // A missing control listener counts as permission to vote.
                if (mControlListener == null || mControlListener.canVote(VideoControlsWidget.this)) {
                    // While casting, the vote refers to the cast session's current item and
                    // position rather than the local player.
                    if (VideoCaster.isConnected()) {
                        int position;
                        try {
                            // Reading the cast position can throw; in that case the vote is logged
                            // and dropped. The long position is truncated to int.
                            position = (int) VideoCaster.getInstance().getCurrentMediaPosition();
                        } catch (Exception ex) {
                            Logger.e(TAG, ex);
                            return;
                        }
                        // The cast item is found by the currently playing index within the
                        // caster's last media data.
                        int videoIndex = VideoCaster.getLastData().getCurrentlyPlaying().getVideoIndex();
                        NFLVideoCast videoCast = VideoCaster.getLastData().getVideos().get(videoIndex);
                        CommBus.getInstance().post(new ThumbsUpEvent(videoCast, position));
                    } else {
                        // Local playback: video, progress and view time all come from the surface
                        // listener, which voteThumbsUp required to be set before subscribing.
                        CommBus.getInstance().post(new ThumbsUpEvent(mSurfaceListener.getCurrentVideo(), mSurfaceListener.getProgress(), mSurfaceListener.getViewTime()));
                    }
                }
            }
        }
    };

    /**
     * Posts a thumbs down vote for the current video once voting is entitled, then skips it.
     */
    private final Action1<BaseEntitlementRules.EntitlementPromotion> mVoteThumbsDownAction = new Action1<BaseEntitlementRules.EntitlementPromotion>() {
        // Same checks as the thumbs up action, but a down vote also moves playback past the
        // current video.
        @Override
        public void call(BaseEntitlementRules.EntitlementPromotion entitlementPromotion) {

            if (entitlementPromotion == BaseEntitlementRules.EntitlementPromotion.Entitled) {

                if (mControlListener == null || mControlListener.canVote(VideoControlsWidget.this)) {
                    if (VideoCaster.isConnected()) {
                        int position;
                        try {
                            position = (int) VideoCaster.getInstance().getCurrentMediaPosition();
                        } catch (Exception ex) {
                            Logger.e(TAG, ex);
                            return;
                        }
                        int videoIndex = VideoCaster.getLastData().getCurrentlyPlaying().getVideoIndex();
                        NFLVideoCast videoCast = VideoCaster.getLastData().getVideos().get(videoIndex);
                        CommBus.getInstance().post(new ThumbsDownEvent(videoCast, position));
                        // The cast path also posts a ForwardEvent, in addition to the onSkip call
                        // below.
                        CommBus.getInstance().post(new ForwardEvent());
                    } else {
                        CommBus.getInstance().post(new ThumbsDownEvent(mSurfaceListener.getCurrentVideo(), mSurfaceListener.getProgress(), mSurfaceListener.getViewTime()));
                    }
                    // Runs on both the cast and local paths once the vote is allowed.
                    mSurfaceListener.onSkip(VideoControlsWidget.this);
                }
            }
        }
    };

    public VideoControlsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoControlsWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Same effect as tapping the minimize button; nothing happens without a control listener.
     */
    public void handleForwardClicked() {

        Logger.d(TAG, "handleForwardClicked");

        if (mControlListener != null){
            mControlListener.onZoomOut(this);
            AnalyticEventWatcher.getInstance().logVideoCollapse();
        }
    }

    private void saveButtonFocus() {

        // findFocus returns this widget itself when no child has focus; that case is stored as
        // null so restoreButtonFocus chooses a control instead.
        mLastFocusControl = findFocus();
        if (mLastFocusControl == this) {
            mLastFocusControl = null;
        }
    }

    private void restoreButtonFocus() {

        // Fallback order is thumbs up, play, skip, then minimize, skipping any that is not
        // VISIBLE; minimize is used without a visibility check.
        if (mLastFocusControl == null) {

            if (mThumbsUp.getVisibility() == View.VISIBLE) {
                mLastFocusControl = mThumbsUp;
            } else if (mPlayButton.getVisibility() == View.VISIBLE) {
                mLastFocusControl = mPlayButton;
            } else if (mSkipButton.getVisibility() == View.VISIBLE) {
                mLastFocusControl = mSkipButton;
            } else {
                mLastFocusControl = mMinimizeButton;
            }

        }

        mLastFocusControl.requestFocus();
    }

    @Override
    protected void loadAttributes(@NonNull Context context, @NonNull AttributeSet attrs) {

        // Attributes are read by index within the VideoControlsWidget styleable: voting defaults
        // to off and tap-to-show-overlay to on. The TypedArray must be recycled after reading.
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.VideoControlsWidget);
        if (attributes != null) {
            mEnableVoting = attributes.getBoolean(1, false);
            mShowOverlayOnTap = attributes.getBoolean(2, true);
            attributes.recycle();
        }
    }

    @Override
    @SuppressLint("InflateParams")
    protected void setup(@NonNull View rootView) {

        // Resets the mode flags before anything that reads them, such as setLiveMode, can run.
        this.mLiveMode = false;
        this.mIsMultiTouch = false;
        this.mTrackMultiTouch = false;
        this.mVideoDurationFormatter = new VideoTimeDisplayFormatter();

        // Attach the video controls widget layout
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // mParent has to be set before setEnableVoteControls and every findViewById call below.
        mParent = rootView;
        addView(mParent, lp);

        mRundownTab = mParent.findViewById(R.id.video_controls_rundown_tab);
        mRundownLayout = mParent.findViewById(R.id.video_controls_rundown_layout);
        mMinimizeButton = (ImageButton) mParent.findViewById(R.id.video_controls_minimize);
        mTitleTextView = (TextView) mParent.findViewById(R.id.video_controls_title);
        mCurrentTimeTextView = (TextView) mParent.findViewById(R.id.video_controls_current_time);
        mEndTimeTextView = (TextView) mParent.findViewById(R.id.video_controls_remaining_time);
        mPlayButton = (ImageButton) mParent.findViewById(R.id.video_controls_play);
        mSkipButton = (ImageButton) mParent.findViewById(R.id.video_controls_skip);
        mShareButton = (ImageButton) mParent.findViewById(R.id.video_controls_share);
        mRuntimeSeekBar = (SeekBar) mParent.findViewById(R.id.video_controls_seek_bar);
        mVideoListView = (ListView) mParent.findViewById(R.id.playlist);
        mCastButton = (MediaRouteButton) mParent.findViewById(R.id.media_route_button);

        // Hands the cast button to the caster so its route state can be managed there.
        VideoCaster.getInstance().addMediaRouterButton(mCastButton);

        // Set up the next video list if mVideoListView is present in tree
        if (mVideoListView != null) {

            // Add the rundown header
            View header = inflater.inflate(R.layout.list_header_rundown, null);
            if (header != null) {
                ((TextView) header.findViewById(R.id.lv_header)).setText(R.string.next_vids_title);
            }
            // The header is added during setup so it is in place before setListViewAdapter is
            // called.
            mVideoListView.addHeaderView(header);
            mVideoListView.setOnItemClickListener(this);
            mVideoListView.setOnTouchListener(this);
            // The tab's click listener is attached only when the list exists; without a list,
            // tapping the tab does nothing here.
            mRundownTab.setOnClickListener(this);
        }

        mThumbsUp = (ImageButton) mParent.findViewById(R.id.video_controls_thumbs_up);
        mThumbsDown = (ImageButton) mParent.findViewById(R.id.video_controls_thumbs_down);
        mClosedCaption = (ImageButton) mParent.findViewById(R.id.video_controls_cc);

        // Set listeners for widget controls
        mPlayButton.setOnClickListener(this);
        mThumbsUp.setOnClickListener(this);
        mClosedCaption.setOnClickListener(this);
        mMinimizeButton.setOnClickListener(this);
        mThumbsDown.setOnClickListener(this);
        mSkipButton.setOnClickListener(this);
        mRuntimeSeekBar.setOnSeekBarChangeListener(this);
        mParent.findViewById(R.id.video_controls_share).setOnClickListener(this);
        mParent.findViewById(R.id.video_controls_cc).setOnClickListener(this);
        // The "why" and quality buttons have no fields; onClick identifies them by id.
        mParent.findViewById(R.id.video_controls_why).setOnClickListener(this);
        mParent.findViewById(R.id.video_controls_quality).setOnClickListener(this);
        // The play button starts with the pause image, so the controls begin in the playing state.
        mPlayButton.setImageResource(R.drawable.video_controls_pause);
        mPlayButton.setTag("");

        // Are we enabling voting?
        setEnableVoteControls(mEnableVoting);
        this.setClickable(true);

        // Set up the gesture detectors
        setupGestures();

        // The widget takes focus itself so key events reach it before any control has been
        // focused.
        setFocusable(true);
        requestFocus();
    }

    public void setEntitlementRules(VideoVoteEntitlementRules videoVoteEntitlementRules) {
        mVideoVoteEntitlementRules = videoVoteEntitlementRules;
    }

    /**
     * Setting the flag first matters because setLiveMode(false) later restores the thumbs from it.
     */
    public void setEnableVoteControls(boolean enable) {

        mEnableVoting = enable;
        if (enable) {
            View button = mParent.findViewById(R.id.video_controls_thumbs_up);
            button.setOnClickListener(this);
            button.setVisibility(VISIBLE);

            button = mParent.findViewById(R.id.video_controls_thumbs_down);
            button.setOnClickListener(this);
            button.setVisibility(VISIBLE);

            button = mParent.findViewById(R.id.video_controls_thumbs_separator);
            button.setVisibility(VISIBLE);
        } else {

            // Nullify the onClick and visibility and restore focus if necessary
            View thumbsUP = mParent.findViewById(R.id.video_controls_thumbs_up);
            // Focus is checked before the views become GONE, because a hidden view gives up its
            // focus.
            boolean hadFocus = thumbsUP.hasFocus() || mParent.findViewById(R.id.video_controls_thumbs_down).hasFocus();
            thumbsUP.setOnClickListener(null);
            thumbsUP.setVisibility(GONE);

            View thumbsDown = mParent.findViewById(R.id.video_controls_thumbs_down);
            thumbsDown.setOnClickListener(null);
            thumbsDown.setVisibility(GONE);

            View v = mParent.findViewById(R.id.video_controls_thumbs_separator);
            v.setVisibility(GONE);

            if (hadFocus) {
                // Clearing the saved control makes restoreButtonFocus pick a default; thumbs up is
                // now GONE, so focus lands on play, skip or minimize.
                mLastFocusControl = null;
                restoreButtonFocus();
            }
        }
    }

    /**
     * Set the list adapter of next videos
     */
    public void setListViewAdapter(FunDapter<NFLVideo> videoListAdapter) {

        // Nothing happens when the layout has no playlist list.
        if (mVideoListView != null) {
            mVideoListView.setAdapter(videoListAdapter);
        }
    }

    /**
     * Setup the gesture detectors for this window:
     * pinch to zoom in, double tap to toggle size, single tap to show/hide the overlay,
     * horizontal fling for previous/next video (or rundown with two fingers),
     * vertical fling for thumbs up/down voting.
     */
    private void setupGestures() {

        // Without a context both detectors stay null; onTouchEvent uses them without a check.
        Context context = getContext();
        if (context != null) {

            // Handle pinch to zoom gesture
            mScaleDetector = new ScaleGestureDetector(context,
                    new ScaleGestureDetector.OnScaleGestureListener() {

                        // Direction of the most recent scale step; only the last step before the
                        // pinch ends decides the result.
                        private boolean mZoomIn;

                        @Override
                        public boolean onScale(ScaleGestureDetector detector) {

                            // Save the last direction
                            mZoomIn = detector.getScaleFactor() < 1.0;
                            return true;
                        }

                        @Override
                        public boolean onScaleBegin(ScaleGestureDetector detector) {
                            // Returning true lets the detector keep sending onScale for this
                            // gesture.
                            return true;
                        }

                        @Override
                        public void onScaleEnd(ScaleGestureDetector detector) {
                            if (mZoomIn && mControlListener != null) {
                                mControlListener.onZoomIn(VideoControlsWidget.this);
                            }
                        }
                    });

            mGestureDetector = new GestureDetector(context,
                    new GestureDetector.SimpleOnGestureListener() {
                        // Minimum distance in pixels and speed in pixels per second that a fling
                        // needs to count as a swipe.
                        private static final int SWIPE_THRESHOLD = 100;
                        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

                        @Override
                        public boolean onDoubleTap(MotionEvent event) {
                            if (mSurfaceListener != null) {
                                mSurfaceListener.onToggleSize(VideoControlsWidget.this);
                            }
                            return false;
                        }

                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent event) {
                            // Toggles by mParent's visibility rather than mShowingOverlay. During
                            // a running hide the parent is still visible, so a tap calls
                            // hideOverlay again, which does not restart because mShowingOverlay is
                            // already false.
                            if (mParent.getVisibility() == GONE) {
                                showOverlay();
                            } else {
                                hideOverlay(false);
                            }
                            return false;
                        }

                        @Override
                        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
                            try {
                                float diffY = event2.getY() - event1.getY();
                                float diffX = event2.getX() - event1.getX();

                                // Horizontal wins only when it is strictly larger; equal distances
                                // fall to the vertical voting branch.
                                if (Math.abs(diffX) > Math.abs(diffY)) {

                                    // Example: a 150 px move at 500 px/s passes, while an 80 px
                                    // move is ignored however fast it is.
                                    if (Math.abs(diffX) < SWIPE_THRESHOLD || Math.abs(velocityX) < SWIPE_VELOCITY_THRESHOLD) {
                                        return false;
                                    }

                                    // True when the finger ended at a larger x than it started,
                                    // that is, it moved right on screen.
                                    boolean swipeLeft = diffX > 0 ? true : false;

                                    // Two finger swipe is to hide / show rundown
                                    if (mIsMultiTouch && mParent.getVisibility() == View.VISIBLE) {
                                        if (mSlideRundownAnimation != null) {
                                            if (swipeLeft) {
                                                hideRundown();
                                            } else {
                                                showRundown();
                                            }
                                        }
                                    }

                                    // Single finger left / right mean previous and next
                                    else if (mControlListener == null || mControlListener.isNextAndPreviousSwipeEnabled(VideoControlsWidget.this)) {
                                        if (swipeLeft) {
                                            if (mSurfaceListener != null) {
                                                mSurfaceListener.onPreviousVideo(VideoControlsWidget.this);
                                            }
                                        } else {
                                            if (mSurfaceListener != null) {
                                                mSurfaceListener.onSkip(VideoControlsWidget.this);
                                            }
                                        }
                                    }

                                } else {

                                    // Ignore voting gestures when voting isn't allowed or no video is loaded
                                    if (mSurfaceListener != null && (mControlListener == null || mControlListener.canVote(VideoControlsWidget.this))
                                            && mSurfaceListener.getCurrentVideo() != null) {

                                        // Fling up or down to encapsulate upvote / downvote
                                        if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                                            // Screen y grows downward, so true means the finger
                                            // moved down, which votes thumbs down; an upward fling
                                            // votes thumbs up.
                                            boolean swipeUp = diffY > 0 ? true : false;

                                            if (swipeUp) {
                                                voteThumbsDown();
                                            } else {
                                                voteThumbsUp();
                                            }
                                        }
                                    }
                                }
                            } catch (Exception exception) {
                                // Any failure while handling the fling is logged and swallowed, so
                                // a bad gesture cannot crash the touch dispatch.
                                Logger.e(TAG, exception);
                            }

                            // Flings never report themselves as handled, so onTouchEvent may still
                            // pass the event on.
                            return false;
                        }

                    }, null, true);
        } else {
            // Logged only; gestures stay unavailable.
            Logger.e(TAG, NULL_CHECK);
        }
    }

    /**
     * Reflects the state the overlay is heading to: it changes when an animation starts, not when
     * it ends.
     */
    public boolean isShowingOverlay() {
        return mShowingOverlay;
    }

    /**
     * Show the overlay that is represented by the controls and next up rundown
     */
    @Override
    public void showOverlay() {

        // Built once. The rundown animator is added only if it already exists at that point, which
        // requires an earlier hideOverlay call; mShowingOverlay starts true, so a hide normally
        // comes first.
        if (mShowOverlayAnimation == null) {
            mShowOverlayAnimation = new AnimatorSet();

            Collection<Animator> animators = new ArrayList<>();
            // Translation 0 returns the top and bottom bars to their laid-out positions from
            // wherever the hide moved them.
            animators.add(ObjectAnimator.ofFloat(mParent.findViewById(R.id.video_controls_top_layout), TRANSLATION_Y, 0));

            animators.add(ObjectAnimator.ofFloat(mParent.findViewById(R.id.video_controls_bottom_layout), TRANSLATION_Y, 0));
            if (mSlideRundownAnimation != null) {
                animators.add(mSlideRundownAnimation);
            }

            mShowOverlayAnimation.playTogether(animators);
            // With this as the listener, onAnimationStart makes mParent visible and onAnimationEnd
            // resets the timer and restores focus.
            mShowOverlayAnimation.addListener(this);
            mShowOverlayAnimation.setDuration(ANIMATION_DURATION);
        }

        if (mSlideRundownAnimation != null) {
            // note if no rundown tab is present, the mRundownTabWidth will be 0
            mSlideRundownAnimation.setFloatValues(mParent.getWidth(), mParent.getWidth() - mRundownTabWidth);
        }

        if (mShowingOverlay) {
            // Already showing: the call only extends the auto-hide countdown.
            mOverlayTimer.resetTimer();
        } else {
            // A hide still running would set the controls to GONE when it ends, so it is stopped first.
            cancelHideOverlayAnimation();
            mShowOverlayAnimation.start();
            // The flag is set only after starting, matching the start-time update of the hide
            // path.
            mShowingOverlay = true;
        }
    }

    /**
     * Hide the overlay
     */
    @Override
    public void hideOverlay(boolean immediate) {
        if (mHideOverlayAnimation == null) {

            // Built once, so the bar heights and tab width measured here are the ones every later
            // hide uses.
            mHideOverlayAnimation = new AnimatorSet();

            Collection<Animator> animators = new ArrayList<>();
            View view = mParent.findViewById(R.id.video_controls_top_layout);
            // The top bar moves up by its own height and the bottom bar moves down by its own,
            // leaving both just off screen.
            animators.add(ObjectAnimator.ofFloat(view, TRANSLATION_Y, -view.getHeight()));

            view = mParent.findViewById(R.id.video_controls_bottom_layout);
            animators.add(ObjectAnimator.ofFloat(view, TRANSLATION_Y, view.getHeight()));

            if (mRundownTab != null) {
                // Example: a 1080 px parent and 60 px tab give a margin animation from 1020 to
                // 1080, pushing the rundown fully off the right edge.
                mRundownTabWidth = mRundownTab.getWidth();
                mSlideRundownAnimation =
                        ValueAnimator.ofFloat(mParent.getWidth() - mRundownTabWidth, mParent.getWidth());
                // Each animation frame reaches onAnimationUpdate, which writes the value into the
                // rundown's left margin.
                mSlideRundownAnimation.addUpdateListener(this);
                animators.add(mSlideRundownAnimation);
            }

            mHideOverlayAnimation.playTogether(animators);
            mHideOverlayAnimation.addListener(this);
        } else {
            if (mSlideRundownAnimation != null) {
                // On later hides the rundown starts from wherever it currently is, for example 0
                // when fully open, and still ends off screen.
                mSlideRundownAnimation.setFloatValues(mRundownLayout.getLeft(), mParent.getWidth());
            }
        }

        int duration;
        if (immediate) {
            // An immediate hide still runs the set, with zero duration, so onAnimationEnd still
            // sets the controls GONE.
            duration = 0;
        } else {
            duration = ANIMATION_DURATION;
        }

        // Setting an AnimatorSet's duration also sets it on each child, including the shared
        // rundown animator; hideRundown therefore sets its own duration back.
        mHideOverlayAnimation.setDuration(duration);
        if (mOverlayTimer != null) {
            // Stops the countdown so it cannot fire again while the overlay is hidden.
            mOverlayTimer.cancelTimer();
        }
        // Repeated calls while already hidden or hiding do nothing beyond the duration and timer
        // steps above.
        if (mShowingOverlay) {
            mHideOverlayAnimation.start();
            mShowingOverlay = false;
        }
    }

    /**
     * Handle the event when the client plans to show the closed caption options
     */
    @Override
    public void showClosedCaptionOptions() {

        // The analytics click is logged only when a surface listener received the request.
        if (mSurfaceListener != null) {
            mSurfaceListener.onClosedCaptioning(this, true);

            AnalyticEventWatcher.getInstance().logLinkClick(
                    getContext().getString(R.string.omniture_value_video),
                    getContext().getString(R.string.omniture_value_more_cc));
        }
    }

    private boolean isRundownVisible() {
        // The rundown counts as open only when the animator's last value is exactly 0; a value in
        // the middle of an animation counts as closed. Callers check that the animator exists
        // first.
        return Float.valueOf(0f).equals(mSlideRundownAnimation.getAnimatedValue());
    }

    private void showRundown() {
        if (!isRundownVisible()) {
            // Opens from the current margin to 0. The animator keeps whatever duration it last
            // had, which can be 0 after an immediate hide.
            mSlideRundownAnimation.setFloatValues(mRundownLayout.getLeft(), 0);
            mSlideRundownAnimation.start();
        }
    }

    private void hideRundown() {
        if (isRundownVisible()) {
            // Closes back to the position where only the tab shows.
            mSlideRundownAnimation.setFloatValues(mRundownLayout.getLeft(),
                    mParent.getWidth() - mRundownTabWidth);
            mSlideRundownAnimation.setDuration(ANIMATION_DURATION);
            mSlideRundownAnimation.start();
        }
    }

    /**
     * Consumes move events on the rundown playlist.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        boolean ret;

        switch (view.getId()) {

            case R.id.playlist:

                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    ret = true;
                } else {
                    ret = false;
                }
                break;
            default:
                ret = false;
                break;
        }

        return ret;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {

        // Any touch while the controls are visible extends the auto-hide countdown.
        if (mParent.getVisibility() == VISIBLE && mOverlayTimer != null) {
            mOverlayTimer.resetTimer();
        }

        // The scale detector sees every event first, and its result is kept for the combined
        // return value.
        boolean retVal = mScaleDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                mTrackMultiTouch = true;
                break;
            case MotionEvent.ACTION_UP:
                // This is committed before the gesture detector sees the same ACTION_UP, so a
                // fling reported on that up reads whether this gesture used two fingers.
                mIsMultiTouch = mTrackMultiTouch;
                mTrackMultiTouch = false;
                break;
            default:
                break;
        }

        // The base class handler, which handles the widget's own click since it is clickable, runs
        // only when neither detector reported the event as handled.
        return mGestureDetector.onTouchEvent(event) || retVal || super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {

        // Every control click extends the countdown; this relies on the base class's timer and is
        // skipped when it is null.
        if (mOverlayTimer != null) {
            mOverlayTimer.resetTimer();
        }

        switch(v.getId()) {
            case R.id.video_controls_thumbs_up:
                voteThumbsUp();
                break;
            case R.id.video_controls_thumbs_down:
                voteThumbsDown();
                break;
            case R.id.video_controls_play:
                togglePlayButton(null);
                break;
            case R.id.video_controls_skip:
                // Skipping needs a surface listener, and a control listener, if there is one, must
                // allow it.
                if (mSurfaceListener != null && (mControlListener == null || mControlListener.isSkipEnabled(this))) {
                    mSurfaceListener.onSkip(this);
                }
                break;
            case R.id.video_controls_share:
                if (mControlListener != null) {
                    mControlListener.onShare(this);
                    AnalyticEventWatcher.getInstance().logVideoShare();
                }
                break;
            case R.id.video_controls_cc:
                showClosedCaptionOptions();
                break;
            case R.id.video_controls_why:
                if (mControlListener != null) {
                    mControlListener.onWhy(this);
                }
                break;
            case R.id.video_controls_quality:
                if (mControlListener != null) {
                    mControlListener.onQuality(this);
                }
                break;
            case R.id.video_controls_minimize:
                if (mControlListener != null) {
                    mControlListener.onZoomOut(this);
                    AnalyticEventWatcher.getInstance().logVideoCollapse();
                }
                break;
            case R.id.video_controls_rundown_tab:

                // Before the first hideOverlay there is no rundown animator, so the tab is
                // ignored.
                if (mSlideRundownAnimation == null) {
                    break;
                }
                if (isRundownVisible()) {
                    hideRundown();
                } else {
                    showRundown();
                    // Starting at the child index equal to the last visible position, the
                    // remaining child views are set GONE. When the last visible position is 0 the
                    // loop and the analytics call are both skipped.
                    int lastItem = mVideoListView.getLastVisiblePosition();
                    if (lastItem != 0) {
                        for (int i = lastItem; i < mVideoListView.getChildCount(); i++) {
                            View item = mVideoListView.getChildAt(i);
                            if (item != null) {
                                item.setVisibility(View.GONE);
                            }
                        }
                        AnalyticEventWatcher.getInstance().logVideoOpenRundown();
                    }
                }

                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Selecting a rundown row also extends the countdown while the controls are visible.
        if (mParent.getVisibility() == VISIBLE) {
            mOverlayTimer.resetTimer();
        }

        switch (parent.getId()) {

            case R.id.playlist:
                // Position 0 is the header added in setup.
                if (position != 0) {

                    // Swap out views
                    if (mRundownItem != null && mRundownItem.getVisibility() == View.GONE) {
                        switchItemView(view, mRundownItemPlay, mRundownItem, R.anim.slide_in_right);
                    }

                    // Both references point into the clicked row view; since list rows are
                    // recycled, they belong to that view, not to the adapter item.
                    mRundownItem = (LinearLayout) view.findViewById(R.id.rundown_item);
                    mRundownItemPlay = (LinearLayout) view.findViewById(R.id.rundown_item_play);

                    switchItemView(view, mRundownItem, mRundownItemPlay, R.anim.short_fade_in);

                    mRundownItemPlay.findViewById(R.id.button_cancel_rundown_item)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // This view is the cancel button; switchItemView only uses it
                                    // for its context.
                                    switchItemView(view, mRundownItemPlay, mRundownItem, R.anim.short_fade_in);
                                }
                            });

                    mRundownItemPlay.findViewById(R.id.button_play_now_rundown_item)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Play-now is allowed when there is no control listener or the
                                    // listener permits the rundown.
                                    if (mControlListener == null || mControlListener.isRundownEnabled(VideoControlsWidget.this)) {
                                        hidePlayedVideo(view);
                                        AnalyticEventWatcher.getInstance().logLinkClickThatStartsVideo(getContext().getString(R.string.omniture_value_video_rundown),
                                                getContext().getString(R.string.omniture_value_watch_now));
                                    }
                                }
                            });
                }

                break;
        }
    }

    /**
     * Animates the selected rundown item out of the list and then posts the event to play it.
     */
    private void hidePlayedVideo(final View view) {

        // Save requested position now before the list updates from animating items and the adapter updates
        // The local var position is used in the Runnable below
        final int position = this.mVideoListView.getPositionForView(view);
        // The list holds views only for its visible rows, the first of them at child index 0.
        final int childIndex = position - this.mVideoListView.getFirstVisiblePosition();

        // 1. Animate the selected item out
        // 2. Slide the following items upwards
        // 3. Trigger play event for the selected video

        if (this.getContext() != null) {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left);

            if (anim != null) {
                // 800 ms is used both for the slide-out and for the delay before playing.
                anim.setDuration(800);
                View itemToRemove = mVideoListView.getChildAt(childIndex);
                if (itemToRemove != null) {
                    int height = itemToRemove.getHeight();
                    itemToRemove.startAnimation(anim);

                    // Moves rows from their place up by the removed row's height in absolute
                    // pixels; for example, a 120 px row shifts each following row up by 120 px.
                    TranslateAnimation trans = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, -height);
                    trans.setDuration(800);

                    // Start the slide up animation starting at the next view after the requested view to remove
                    for (int i = childIndex + 1; i < mVideoListView.getChildCount(); i++) {
                        if (mVideoListView.getChildAt(i) != null) {
                            View animView = mVideoListView.getChildAt(i);
                            if (animView != null) {
                                animView.startAnimation(trans);
                            } else {
                                Logger.e(TAG, "Failed to start animation. View is null.");
                            }
                        }
                    }

                    // Post the runnable to start playing the item after the animation is done
                    this.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // Simulate a cancel event on the item clicked action
                            switchItemView(view, mRundownItemPlay, mRundownItem, 0);

                            // Play local video rundown item
                            Object data = mVideoListView.getItemAtPosition(position);
                            if (data instanceof NFLVideo) {
                                CommBus.getInstance().post(new PlayNowEvent((NFLVideo)data));
                            }

                        }
                    }, anim.getDuration());
                }
            }
        } else {
            Logger.e(TAG, NULL_CHECK);
        }
    }

    /**
     * Switch the views used for selected vs play mode
     * @param view the view whose context loads the animation
     * @param viewToHide the view that should be hidden
     * @param viewToShow the view that should be shown
     * @param animRes the animation resource to inflate, or 0 for none
     */
    private void switchItemView(View view, ViewGroup viewToHide, ViewGroup viewToShow, int animRes) {
        // The old layout is hidden first; the animation is attached to the new layout before it
        // becomes visible so it plays when the view is next drawn.
        viewToHide.setVisibility(View.GONE);

        if (animRes != 0 && view.getContext() != null) {
            Animation animSlideInRight = AnimationUtils.loadAnimation(view.getContext(), animRes);
            viewToShow.setAnimation(animSlideInRight);
        } else {
            Logger.e(TAG, NULL_CHECK);
        }

        viewToShow.setVisibility(View.VISIBLE);
    }

    /**
     * Checks the vote entitlement, then votes thumbs up
     */
    private void voteThumbsUp() {

        // Without a surface listener or entitlement rules the vote silently does nothing;
        // otherwise the result reaches mVoteThumbsUpAction.
        if (mSurfaceListener != null && mVideoVoteEntitlementRules != null) {
            mVideoVoteEntitlementRules.checkVideoVoteEntitlement().subscribe(mVoteThumbsUpAction);
        }
    }

    /**
     * Checks the vote entitlement, then votes thumbs down
     */
    private void voteThumbsDown() {

        // Same gate as voteThumbsUp; the result reaches mVoteThumbsDownAction, which also skips
        // the video.
        if (mSurfaceListener != null && mVideoVoteEntitlementRules != null) {
            mVideoVoteEntitlementRules.checkVideoVoteEntitlement().subscribe(mVoteThumbsDownAction);
        }
    }

    //region Overridden methods from Animation listener

    @Override
    public void onAnimationStart(Animator animation) {
        // The controls have to be visible when the show animation starts, or its slide-in would
        // not be seen.
        if (animation == mShowOverlayAnimation) {
            if (mParent != null) {
                mParent.setVisibility(VISIBLE);
            }
        }

        if (animation == mHideOverlayAnimation) {
            // Focus is saved when the hide starts, while the controls are still visible and may
            // hold it.
            saveButtonFocus();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

        // Registered as the update listener of mSlideRundownAnimation in hideOverlay; each frame
        // becomes the rundown layout's left margin.
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) mRundownLayout.getLayoutParams();
        if (params != null) {
            // The float value is truncated to whole pixels, for example 1019.7 becomes 1019;
            // setting the params again triggers a new layout.
            params.leftMargin = ((Float) animation.getAnimatedValue()).intValue();
            mRundownLayout.setLayoutParams(params);
        } else {
            Logger.e(TAG, "Failed to dereference params. Params returned null");
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (animation == mHideOverlayAnimation) {
            // GONE after a hide is what the single-tap handler and onTouchEvent check to tell
            // whether the overlay is shown.
            mParent.setVisibility(GONE);
        } else if (animation == mShowOverlayAnimation) {
            if(mOverlayTimer != null) {
                mOverlayTimer.resetTimer();
            }
        }

        if (animation == mHideOverlayAnimation) {
            // The widget itself takes focus so key input still reaches it while every control is
            // hidden.
            requestFocus();
        }

        if (animation == mShowOverlayAnimation) {
            restoreButtonFocus();
        }
    }
    //endregion

    //region Overridden methods from OnSeekBar listener

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.video_controls_seek_bar:
                // Unlike voting, scrubbing needs a control listener that allows it; with no
                // listener the seek is dropped.
                if (mControlListener != null && mControlListener.canScrub(this)) {
                    mCurrentTimeTextView.setText(
                            mVideoDurationFormatter.formatDuration(seekBar.getProgress()));
                    if (mSurfaceListener != null) {
                        mSurfaceListener.onSeek(this, seekBar.getProgress());
                    }
                }
                break;
        }
    }
    //endregion

    //region Setter/Getter methods

    @Override
    public void setProgress(int progress) {

        // In live mode, mCurrentTimeTextView shows the time elapsed since the actual start time
        if (mLiveMode && mActualStartTime != null) {
            Date date;
            try {
                // A trailing literal 'Z' is parsed as UTC; any other string must end in a numeric
                // zone offset, which the Z pattern letter reads.
                if (mActualStartTime.contains("Z")) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    date = sdf.parse(mActualStartTime);
                } else {
                    date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                            .parse(mActualStartTime);
                }

                // Milliseconds elapsed from the parsed start to now.
                long duration = System.currentTimeMillis() - date.getTime();
                mCurrentTimeTextView.setText(
                        mVideoDurationFormatter.formatDuration((int) duration));
            } catch (ParseException e) {
                // On a parse failure the label keeps its old text, but the seek bar below is still
                // updated.
                Logger.e(TAG, "Could not parse mActualStartTime");
            }
        } else {
            mCurrentTimeTextView.setText(mVideoDurationFormatter.formatDuration(progress));
        }

        // Runs in both modes, so the seek bar always follows the progress value.
        mRuntimeSeekBar.setProgress(progress);
    }

    @Override
    public void setActualStartTime(String actualStartTime) {
        this.mActualStartTime = actualStartTime;
    }

    @Override
    public void setLiveMode(boolean liveMode) {

        mLiveMode = liveMode;

        // Live mode hides controls that only make sense for finite videos; most use INVISIBLE so
        // the layout keeps their space, while the rundown is GONE.
        if (mLiveMode) {

            // Hide rundown
            if(mRundownLayout != null) {
                mRundownLayout.setVisibility(View.GONE);
            }

            // Hide seeking
            mRuntimeSeekBar.setVisibility(View.INVISIBLE);

            // Hide skip
            mSkipButton.setVisibility(View.INVISIBLE);

            // Hide end time
            mEndTimeTextView.setVisibility(INVISIBLE);

            // Hide thumbs up and thumbs down voting
            mThumbsUp.setVisibility(View.INVISIBLE);

            mThumbsDown.setVisibility(View.INVISIBLE);

            View view = mParent.findViewById(R.id.video_controls_thumbs_separator);
            view.setVisibility(View.INVISIBLE);

            // Hide share unless it is already gone
            if (mShareButton.getVisibility() != View.GONE) {
                mShareButton.setVisibility(INVISIBLE);
            }
        } else {

            // Show rundown
            if(mRundownLayout != null) {
                mRundownLayout.setVisibility(View.VISIBLE);
            }

            // Show seeking
            mRuntimeSeekBar.setVisibility(View.VISIBLE);

            // Show skip
            mSkipButton.setVisibility(View.VISIBLE);

            // show remaining time
            mEndTimeTextView.setVisibility(VISIBLE);

            // Restore thumbs up and thumbs down voting
            setEnableVoteControls(mEnableVoting);

            // Show share unless it is gone
            if (mShareButton.getVisibility() != View.GONE) {
                mShareButton.setVisibility(VISIBLE);
            }
        }
    }
    //endregion

    @Override
    protected int getLayout() {
        // Supplies the controls layout resource id to the base class.
        return R.layout.widget_video_controls;
    }

    @Override
    public void setCastMode(boolean mode) {
        throw new NotYetImplementedException();
    }

    @Override
    public void setCastData(@NonNull MediaInfo data) {
        throw new NotYetImplementedException();
    }

    public void showCastButton(boolean enabled) {
        // GONE, not INVISIBLE, so the hidden cast button takes no space in the layout.
        mCastButton.setVisibility(enabled ? VISIBLE : GONE);
    }
}
