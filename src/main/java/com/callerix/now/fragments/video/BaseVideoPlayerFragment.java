/*
 * Runs one NexPlayer inside a fragment. It creates and configures the player, opens streaming or
 * local media, and drives the controls, captions, analytics trackers and ad playback. It tears the
 * player down again with the fragment lifecycle. Most player commands are Runnable ops (open,
 * pause, resume, stop, close/release) posted to mHandler. Each op reads the player state (0 ready,
 * 1 closed, 2 stopped, 3 playing, 4 paused) and either issues a command or requeues itself at the
 * front of the queue until the state allows the next step. Player callbacks such as
 * onAsyncCmdComplete, onError, onTime and the buffering events update shared flags (mPlayerState,
 * mIsSeeking, mSeekPoint, mNeedResume, mRetry), which decide what runs next; requests arrive from
 * the controls' surface listener and from CommBus events.
 */
package com.callerix.now.fragments.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.lanlaza.nexplayerengine.GLRenderer;
import com.lanlaza.nexplayerengine.NexALFactory;
import com.lanlaza.nexplayerengine.NexCaptionRenderer;
import com.lanlaza.nexplayerengine.NexClosedCaption;
import com.lanlaza.nexplayerengine.NexContentInformation;
import com.lanlaza.nexplayerengine.NexEIA708CaptionView;
import com.lanlaza.nexplayerengine.NexID3TagInformation;
import com.lanlaza.nexplayerengine.NexPictureTimingInfo;
import com.lanlaza.nexplayerengine.NexPlayer;
import com.lanlaza.nexplayerengine.NexVideoRenderer;
import com.callerix.now.R;
import com.callerix.now.ads.VideoAdSession;
import com.callerix.now.analytics.ConvivaVideoTracker;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.api.config.VideoBitratePreference;
import com.callerix.now.captions.CaptionHelper;
import com.callerix.now.chromecast.VideoCaster;
import com.callerix.now.common.CommBus;
import com.callerix.now.common.NetworkStateBus;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.events.CCUpdateEvent;
import com.callerix.now.events.ads.AdModeNotificationEvent;
import com.callerix.now.events.video.BackEvent;
import com.callerix.now.events.video.ForwardEvent;
import com.callerix.now.events.video.VideoChangeEvent;
import com.callerix.now.events.video.VideoSkippedEvent;
import com.callerix.now.events.video.VideoStartedEvent;
import com.callerix.now.events.video.player.PlayVideoEvent;
import com.callerix.now.events.video.player.VideoErrorEvent;
import com.callerix.now.events.video.player.VideoWatchedEvent;
import com.callerix.now.fragments.captions.ClosedCaptioningDialogFragment;
import com.callerix.now.listeners.OnPlayerReleaseListener;
import com.callerix.now.models.Video;
import com.callerix.now.util.Lumberjack;
import com.callerix.now.util.Util;
import com.callerix.now.util.VideoTransitionUtil;
import com.callerix.now.widgets.VideoContainerAnimation;
import com.callerix.now.widgets.VideoControls;
import com.callerix.now.widgets.VideoPlayer;
import com.callerix.now.widgets.videocontrols.general.VideoControlsWidget;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Receives NexPlayer events, renderer events and control-surface actions, and is the VideoPlayer
 * that other screens move between containers with transitionTo. Callers post ops to mHandler
 * instead of calling the player directly. The flow state in mPlayerState decides which user
 * actions take effect.
 */
public class BaseVideoPlayerFragment extends Fragment implements VideoPlayer, NexPlayer.IListener, GLRenderer.IListener, NexPlayer.IVideoRendererListener, NexVideoRenderer.IListener, VideoControls.OnSurfaceControlsListener {

    /**
     * Player Flow States Classifier
     */
    private static enum PlayerFlowState {
        /**
         * START_PLAY is set when the view is created. A BEGINNING_ value is set at the start of a
         * completion or error handler, and the matching END_ value once that handling is done.
         * pauseVideo and onPlayVideo act only in END_OF_COMPLETE or END_OF_ON_ERROR, so user
         * actions are ignored while a completion or error is still being processed.
         */
        START_PLAY,
        BEGINNING_OF_COMPLETE,
        END_OF_COMPLETE,
        FINISH_ACTIVITY,
        BEGINNING_OF_ON_ERROR,
        END_OF_ON_ERROR,
    }

    /**
     * Tags this component for debug.
     */
    private static final String TAG = "VideoPlayerFragment";

    /**
     * Logging functionality.
     */
    private static final Lumberjack LOG = new Lumberjack(false);

    /**
     * The scaling mode  of the video view.
     */
    private static enum ScaleMode {
        /**
         * FIT and ORIGINAL keep the aspect ratio and centre the picture; FULL_SCREEN stretches it
         * to the renderer's whole size. onToggleSize switches between FIT and FULL_SCREEN.
         */
        FIT,
        ORIGINAL,
        FULL_SCREEN,
    }

    /**
     * Time constants
     */
    private static final int ONE_MINUTE = (60 * 1000);
    /**
     * Both are in milliseconds, like the player positions they are compared with in setProgress.
     */
    private static final int FIVE_MINUTES = (ONE_MINUTE * 5);

    /**
     * NexPlayer render pixel format.
     */
    private static final int PIXEL_FORMAT = 1;

    /**
     * Passed to NexALFactory.setAppUniqueCode while setPlayer builds the player.
     */
    private static final String APP_CODE = "NFLNow";

    /**
     * Allows signal strength status checking.
     */
    private static final String SIGNAL = "Signal";

    /**
     * Spacing to attempt OMNITURE tracking.
     */
    private static final int OMNITURE_INTERVAL_TOLERANCE = 500;

    /**
     * Catch-up to live default target timing.
     */
    private static final int VIDEO_DISPLAY_WAIT = -50;

    /**
     * Video skip default delay to catch up to live stream.
     */
    private static final int VIDEO_DISPLAY_SKIP = 70;
    /**
     * Render mode name handed to NexALFactory.init together with the device model.
     */
    private static final String RENDER_MODE = "Auto";

    /**
     * handleError restarts playback at most this many times in a row before it posts the error
     * instead. A successful open, or a zero result from the commands handled as 5 or 6, resets the
     * count.
     */
    private static final int MAX_RETRY_COUNT = 3;

    /**
     * Seeks past the end of the video are moved back this many mSecs from the end.
     */
    private static final int END_SEEK_BUFFER = 2000;

    /**
     * Duration of the controls fade-in animation.
     */
    private static final int CONTAINER_MOVE_DURATION = 500;

    /**
     * Bandwidth constants.
     */
    private static final int MINIMUM_BANDWIDTH = 400000;

    /**
     * Optimal buffering settings.
     */
    private static final int NO_BUFFER_TIME = 0;
    /**
     * Used for the initial buffering duration, the re-buffering duration and the buffer argument
     * of the streaming open call, so a change here affects all three.
     */
    private static final int BUFFER_TIME = 3000;
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes, set as the prefetch buffer size.
     */
    private static final int BUFFER_SIZE_MAX = 5 * 1024 * 1024;

    /**
     * Indicates duration of a second.
     */
    private static final int ONE_SECOND = 1000;
    private static final int INCREMENT_BANDWIDTH = 100000;
    /**
     * Shared-preferences key under which onPause stores the current position. ResumeVideoOp reads
     * it back, defaulting to 0, when resuming from sleep.
     */
    private static final String RESUME_VIDEO_POS = "ResumeVideoPos";
    /**
     * 20 * 1000 = 20,000 ms, set as the data inactivity timeout.
     */
    private static final int DATA_INACTIVITY_TIMEOUT = (ONE_SECOND * 20); // 20 seconds

    /**
     * Minimum spacing in ms between handled play video events and between skips.
     */
    private static final int ALLOWED_PLAY_VIDEO_EVENT_RATE = 1000;
    /**
     * onSkip ignores a skip that arrives less than this many ms after the last accepted one.
     */
    private static final int ALLOWED_SKIP_RATE = 1000;

    /**
     * Number of playback retries made since the last successful command.
     */
    private int mRetry;

    /**
     * Throttles play video requests.
     */
    private Handler mFlowControlHandler = new Handler();

    /**
     * Advanced by onAsyncCmdComplete, onError and the error runnables, and read by pauseVideo and
     * onPlayVideo.
     */
    private PlayerFlowState mPlayerState;

    /**
     * Recreated lazily in several places, because tearDownPlayer destroys it and sets it to null.
     */
    private CaptionHelper mCaptionHelper;

    /**
     * Scaling mode behavior
     */
    private ScaleMode mScaleMode;

    /**
     * Indicates whether a video is being played or not.
     */
    private boolean mVideoPlaying = false;

    /**
     * Position to start playback from.
     */
    private int mCurrentProgress=0;
    /**
     * Filled from the renderer in onVideoSizeChanged and used by setPlayerOutputPosition; both
     * stay 0 until the first size report.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    /**
     * Last orientation handed to the renderer, so onConfigurationChanged forwards only real
     * orientation changes.
     */
    private int mOrientation=0;
    // storing last seek position for view time calculation
    private int mLastSeekPosition;

    /**
     * NexPlayer SDK components.
     * Player states: 0 ready, 1 closed, 2 stopped, 3 playing, 4 paused.
     */
    protected NexPlayer mNexPlayer;
    /**
     * Bound to mNexPlayer in setPlayer and released by the release op.
     */
    private NexVideoRenderer mVideoRendererView;
    private NexALFactory mNexALFactory;

    /**
     * Set when playback should restart after a completion or seek but cannot do so yet, either
     * because focus was lost or because a seek paused the player. Cleared when that resume is
     * posted or skipped.
     */
    private boolean mNeedResume = false;
    /**
     * used to support resume from minimize
     */
    private boolean mResumeFromSleep=false;

    /**
     * Determines whether the ad is to be resumed when the fragment resumes.
     */
    private boolean mAdResume = false;
    /**
     * While mIsBuffering is true, onSeek parks a new target in mSeekPoint and onBufferingEnd
     * applies it. mIsBufferingToCatchUp records that buffering progress was reported, so
     * onBufferingEnd hides the indicator.
     */
    private Boolean mIsBuffering=false;
    private Boolean mIsBufferingToCatchUp=false;
    /**
     * False between onPause and onResume. While it is false, completions that would resume
     * playback set mNeedResume instead.
     */
    private boolean mIsFocus=true;
    /**
     * Accumulated viewing time in ms. updateViewTime builds it up, and it is reset after each
     * video change.
     */
    private int mViewTime = 0;
    /**
     * Pending seek target in ms, or -1 when there is none; onTime shows it as the progress while
     * it waits.
     */
    private int mSeekPoint=-1;
    /**
     * Content duration read when an open completes. It sets the controls' maximum, clamps seeks
     * and bounds ad progress.
     */
    private int mDuration;
    private Point mVideoSize;
    /**
     * True from an accepted seek until the seek completion arrives; while it is set, further seeks
     * are parked in mSeekPoint.
     */
    private boolean mIsSeeking=false;

    /**
     * Reference point for the live tracking schedule in setProgress. runStreamingVideo sets 0 for
     * live videos, which the next progress value replaces, and -1 for other videos.
     */
    private int mLiveStartTime;

    private ConvivaVideoTracker mConvivaTracker;
    /**
     * Created per NFLVideo in doAnalyticsPrepare, or lazily on resume. It can be null, so every
     * use checks it first.
     */
    private AnalyticEventWatcher.VideoTracker mOmnitureTracker;

    protected ViewGroup mVideoContainer;
    protected VideoControls mVideoControls;
    protected VideoContainerAnimation mVideoAnimator;

    /**
     * The container the video should occupy; the layout listener animates mVideoContainer toward
     * it.
     */
    protected View mPriorVideoContainer;
    /**
     * Parent the controls view had when it was handed over. The layout listener detaches the view
     * from it before adding it to mRoot.
     */
    protected ViewGroup mPriorVideoControlsParent;

    // to display the pause view when the video is paused
    private View mPausedVw;

    // handler on which the player operations are queued
    private Handler mHandler;

    // handler for view updates
    private Handler mViewUpdateHandler;

    protected TextView mErrorView;
    protected RelativeLayout mBufferingLayout;
    /**
     * One instance is reused for every showBufferStatus call and created on first use.
     */
    private DisplayBufferStatusRunnable mDisplayBufferStatusRunnable;

    protected TextView mBufferingTextView;

    /**
     * The current item to play.
     */
    private Video mCurrentItem;

    /**
     * Controls that arrive without a parent are added here, and the ad callbacks for stop and
     * resume are posted on it.
     */
    private RelativeLayout mRoot;

    /**
     * Last known bounds of the controls view. transitionTo zeroes it, which makes the layout
     * listener move the controls into mRoot.
     */
    private Rect mPriorPosition;

    /**
     * mLastPlayVideoEventTime is when the last play request actually ran; mLastSkipTime is when
     * the last skip was accepted.
     */
    private long mLastPlayVideoEventTime;
    private long mLastSkipTime;

    private Animation.AnimationListener mAnimationListener;
    private Animation mImmediateFadeOut;
    private Animation mFadeIn;
    /**
     * Collapsed state of the outgoing controls, applied to the incoming ones once they have been
     * laid out.
     */
    private boolean mControlsAreCollapsed;
    /**
     * Holds the latest position; getProgress, updateViewTime, getAdProgress and the watched events
     * all read their position from it.
     */
    private SetProgressRunnable mSetProgressRunnable;
    private Runnable mErrorCloseRunnable;
    private Runnable mResetPlayerRunnable;
    private Runnable mSetDurationRunnable;
    private Runnable mClearBufferStatusRunnable;

    /**
     * Player operations.
     */
    private final OpenVideoOp mOpenVideoOp = new OpenVideoOp();
    /**
     * These op instances are shared and reused, and each keeps its own last-seen player state
     * across requeues.
     */
    private final StopVideoOp mStopVideoOp = new StopVideoOp(false);
    /**
     * Plain close: it stops a playing or paused player, closes a stopped one, and stops requeueing
     * once the close has been sent.
     */
    private final CloseVideoOp mCloseVideoOp = new CloseVideoOp(false);

    /**
     * Release variant: it keeps requeueing through stop and close until the player reports closed,
     * then frees the player, the renderer and the codec factory.
     */
    private final CloseVideoOp mReleaseVideoOp = new CloseVideoOp(true);
    private final PauseVideoOp mPauseVideoOp = new PauseVideoOp();
    private final  ResumeVideoOp mResumeVideoOp = new ResumeVideoOp();
    /**
     * Force variant: after acting it clears everything queued on mHandler, including ops posted
     * behind it.
     */
    private final StopVideoOp mForceStopVideoOp = new StopVideoOp(true);

    /**
     * The click is forwarded only when the current controls are the general widget; other controls
     * ignore it.
     */
    public void handleVideoPlayerClicked() {
        if (mVideoControls instanceof VideoControlsWidget) {
            ((VideoControlsWidget) mVideoControls).handleVideoPlayerClicked();
        }
    }

    public void handleForwardClicked() {
        if (mVideoControls instanceof VideoControlsWidget) {
            ((VideoControlsWidget) mVideoControls).handleForwardClicked();
        }
    }

    /**
     * Allows for an immediate configuration of visual elements of the video.
     * Given the amount of its usage in this fragment, it was abstracted to enforce consistency.
     */
    private void setPlayerOutputPosition(ScaleMode scaleMode) {
        // The mode is stored before the renderer check, so a later CCUpdateEvent or toggle reuses
        // it even if no renderer exists yet.
        mScaleMode=scaleMode;
        if(mVideoRendererView!=null) {
            int outputWidth, outputHeight, outputLeft, outputTop;

            outputWidth = outputHeight = outputLeft = outputTop = 0;
            int screenWidth = mVideoRendererView.getWidth();
            int screenHeight = mVideoRendererView.getHeight();

            mScaleMode=scaleMode;
            LOG.d(TAG, "setPlayerOutputPosition scale Mode : %s",scaleMode);
            switch (scaleMode) {

                case FIT:

                    // Scales by the tighter axis so the whole frame fits. Example: renderer
                    // 1080x1920, video 1280x720 gives min(0.84375, 2.667) = 0.84375, an output of
                    // 1080x607, left 0 and top (1920-607)/2 = 656.
                    float screenScale = Math.min((float)screenWidth/mVideoWidth,  (float)screenHeight/mVideoHeight);

                    screenWidth = mVideoRendererView.getWidth();
                    screenHeight = mVideoRendererView.getHeight();
                    outputWidth = (int)(mVideoWidth*screenScale);
                    outputHeight = (int)(mVideoHeight*screenScale);
                    outputTop = (screenHeight - outputHeight)/2;
                    outputLeft = (screenWidth - outputWidth)/2;

                    break;

                case ORIGINAL:
                    screenWidth = mVideoRendererView.getWidth();
                    screenHeight = mVideoRendererView.getHeight();
                    outputWidth = mVideoWidth;
                    outputHeight = mVideoHeight;
                    // Centres the picture at its native size; when the video is larger than the
                    // renderer, the offsets become negative.
                    outputTop = (screenHeight - mVideoHeight)/2;
                    outputLeft = (screenWidth - mVideoWidth)/2;

                    break;

                case FULL_SCREEN:
                    screenWidth = mVideoRendererView.getWidth();
                    screenHeight = mVideoRendererView.getHeight();
                    outputWidth = screenWidth;
                    outputHeight = screenHeight;
                    outputLeft = 0;
                    outputTop = 0;
                    break;

                default:
                    break;
            }


            // Captions are laid out over the same rectangle as the video, so they follow the
            // picture when the mode changes.
            if (mCaptionHelper != null && mCaptionHelper.areCaptionsEnabled()) {
                mCaptionHelper.setCaptionPositioning(outputLeft, outputTop, outputWidth, outputHeight);
            }

            mVideoRendererView.setOutputPos(outputLeft, outputTop, outputWidth, outputHeight);

        }
    }

    /**
     * Initialize analytics and the animations.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on while this activity window is showing.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Initialised here, before any open reads the bitrate range or any status report stores a
        // desired bitrate.
        VideoBitratePreference.init(getActivity().getApplicationContext());

        // Instantiate the Tracking Session.
        mConvivaTracker = ConvivaVideoTracker.getInstance(getActivity());

        //Listen to animation end
        mAnimationListener= new Animation.AnimationListener() {
            // While the container animates, the controls are hidden at once by the zero-length
            // fade-out, and they fade back in over CONTAINER_MOVE_DURATION when the animation
            // ends.
            @Override
            public void onAnimationStart(Animation animation) {
                if (mVideoControls !=null && mVideoControls.getView()!=null) {
                    mVideoControls.getView().startAnimation(mImmediateFadeOut);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mVideoControls !=null && mVideoControls.getView()!=null) {
                    mVideoControls.getView().startAnimation(mFadeIn);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        };

        // The container animation's duration depends on whether the device is in phone mode.
        mVideoAnimator = new VideoContainerAnimation();
        mVideoAnimator.setDuration(VideoTransitionUtil.getAnimationDuration(Util.isPhoneMode(getActivity())));
        mVideoAnimator.setAnimationListener(mAnimationListener);

        mImmediateFadeOut = new AlphaAnimation(1f,0f);
        // Zero duration with fill-after turns the fade-out into an instant hide that lasts until
        // mFadeIn runs.
        mImmediateFadeOut.setDuration(0);
        mImmediateFadeOut.setFillAfter(true);

        mFadeIn = new AlphaAnimation(0f ,1f);
        mFadeIn.setDuration(CONTAINER_MOVE_DURATION);
        mFadeIn.setFillAfter(true);

        mSetProgressRunnable = new SetProgressRunnable();

    }

    /**
     * Cleared while the fragment is hidden, so that handleError reports errors instead of
     * restarting playback.
     */
    private boolean mAllowPlayerRecovery = true;


    /**
     * Inflates the player layout and sets up the renderer and caption views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = (RelativeLayout) inflater.inflate(R.layout.fragment_video_player, container, false);
        // The controls layout listener reuses this rectangle to detect whether the controls moved.
        mPriorPosition = new Rect();

        mVideoContainer  = (ViewGroup) mRoot.findViewById(R.id.video_container);
        // The root serves as the target container until transitionTo supplies one.
        mPriorVideoContainer = mRoot;

        mPausedVw  = mRoot.findViewById(R.id.video_paused);
        mBufferingLayout = (RelativeLayout) mRoot.findViewById(R.id.video_buffer_layout);
        mBufferingTextView = (TextView) mRoot.findViewById(R.id.video_buffering_text);
        mErrorView = (TextView) mRoot.findViewById(R.id.error_text_view);
        mErrorView.setVisibility(View.INVISIBLE);
        mVideoRendererView = (NexVideoRenderer) mRoot.findViewById(R.id.video_renderer);

        // The fragment receives the renderer's size callbacks, which are used to place the output
        // rectangle.
        mVideoRendererView.setListener(this);
        mVideoRendererView.setScreenPixelFormat(PIXEL_FORMAT);
        mVideoRendererView.setPostNexPlayerVideoRendererListener(this);

        mNexCaption708View = (NexEIA708CaptionView) mRoot.findViewById(R.id.caption_render_708);
        mNexCaption608View = (NexCaptionRenderer) mRoot.findViewById(R.id.caption_render_608_transitional);

        mHandler = new Handler();
        mViewUpdateHandler= new Handler();
        // The flow starts at START_PLAY, which pauseVideo and onPlayVideo ignore until a command
        // completes.
        mPlayerState = PlayerFlowState.START_PLAY;
        mCaptionHelper = new CaptionHelper(getActivity(), mNexCaption608View, mNexCaption708View);
        return mRoot;

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only real orientation changes reach the renderer; other configuration changes are
        // ignored.
        if (mOrientation != newConfig.orientation) {
            mOrientation = newConfig.orientation ;
            mVideoRendererView.onConfigChanged(newConfig);
        }
    }

    /**
     * Logs the current state; the ops call it whenever they act or see a new state.
     */
    private void debugPlayerState() {
        int state = mNexPlayer.getState();
        switch (state) {
            case 0: {
                LOG.d(TAG, "[READY] Player in ready state.");
                break;
            }

            case 1: {
                LOG.d(TAG, "[CLOSED] Player has been closed.");
                break;
            }

            case 2: {
                LOG.d(TAG, "[STOP] Player in stopped state.");
                break;
            }

            case 3: {
                LOG.d(TAG, "[PLAY] Player actively playing video.");
                break;
            }

            case 4: {
                LOG.d(TAG, "[PAUSE] Player playback is paused.");
                break;
            }

            default: {
                LOG.d(TAG, "[NOT READY] Player is not ready!");
            }
        }
    }

    private NexCaptionRenderer mNexCaption608View;
    private NexEIA708CaptionView mNexCaption708View;

    /**
     * Callback that effects the ad content.
     */
    private VideoAdPlayer mVideoAdPlayer = new VideoAdPlayer();

    /**
     * Wraps the callback carried by each ad-start event, so that ad completion and ad errors also
     * leave ad mode here.
     */
    private DefaultAdEventCallback mAdEventCallback = new DefaultAdEventCallback();

    /**
     * True from an ad-start event until the ad callback reports completion or an error. It changes
     * error handling and end-of-content behaviour, and it makes play requests be ignored.
     */
    private boolean mIsInAdMode = false;

    @Override
    public void onStart() {
        LOG.d(TAG, "Starting back up the video player fragment.");
        super.onStart();
        // Runs on every start, so a player released in onStop is rebuilt here.
        finishPlayerSetup();
    }

    /**
     * Each piece is built only if it is missing, so repeated calls from onStart and
     * onHiddenChanged do not duplicate anything.
     */
    private void finishPlayerSetup() {

        if (mCaptionHelper == null) {
            mCaptionHelper = new CaptionHelper(getActivity(), mNexCaption608View, mNexCaption708View);
        }

        // isNexPlayerReady is false after a release, so a new player and a new factory are
        // created.
        if (!isNexPlayerReady()) {
            setPlayer();
        }

        if (mConvivaTracker==null) {
            // Instantiate the Tracking Session.
            mConvivaTracker = ConvivaVideoTracker.getInstance(getActivity());
        }

        if (mVideoControls !=null) {
            mVideoControls.setOnSurfaceListener(BaseVideoPlayerFragment.this);
        }
    }


    /**
     * Resumes the ad or the video saved during onPause and registers with the buses.
     */
    @Override
    public void onResume() {
        super.onResume();
        LOG.d(TAG, "Calling the video player fragment onResume.");

        mIsFocus = true;

        // The ad is checked first: an ad paused in onPause resumes through its callbacks.
        // Otherwise a saved video resumes only when no cast session is connected.
        mVideoRendererView.setActivityPaused(false);
        if (mIsInAdMode && mCurrentItem != null && mAdResume) {
            mVideoAdPlayer.resumeAd();
            mAdResume = false;
        } else if (!VideoCaster.isConnected() && mCurrentItem != null && mResumeFromSleep) {
            LOG.d(TAG, "Resume data found. Preparing to resume playback.");
            LOG.d(TAG, "Video to be resumed: %s", mCurrentItem.getVideoUrl());
            LOG.d(TAG, "Video Position: %d", mNexPlayer.getCurrentPosition());
            // resumeVideo reopens a stopped or closed player through startPlay, or resumes a
            // paused one.
            resumeVideo();
        } else if (mResumeFromSleep) {
            LOG.d(TAG, "Resume data not found. Resetting resume flag.");
            // Without a current item, or while casting, the sleep flag is dropped, so the next
            // PlayVideoEvent replaces the item normally.
            mResumeFromSleep = false;
        }

        // Registration lasts only while the fragment is resumed; onPause unregisters, so events
        // posted in between are not received.
        if(!CommBus.getInstance().isRegistered(this)) {
            CommBus.getInstance().register(this);
        }

        if(!NetworkStateBus.getInstance().isRegistered(this)) {
            NetworkStateBus.getInstance().registerSticky(this);
        }
    }

    @Override
    public void onPause() {
        LOG.d(TAG, "Pausing video player fragment...");
        SharedPreferences prefs = getActivity().getSharedPreferences("NFLNOW_APP", Context.MODE_PRIVATE);
        // commit writes synchronously, so the position is stored before the fragment can be
        // stopped and the player released.
        prefs.edit().putInt(RESUME_VIDEO_POS, mNexPlayer.getCurrentPosition()).commit();
        if(CommBus.getInstance().isRegistered(this)) {
            CommBus.getInstance().unregister(this);
        }

        if(NetworkStateBus.getInstance().isRegistered(this)) {
            NetworkStateBus.getInstance().unregister(this);
        }
        doAnalyticsPlayerStopped();

        mIsFocus=false;

        // An ad in progress is paused and flagged, so onResume resumes the ad rather than the
        // video.
        if (mIsInAdMode) {
            mVideoAdPlayer.pauseAd();
            mAdResume = true;
        }
        mVideoRendererView.setActivityPaused(true);

        if (mCurrentItem != null && mNexPlayer != null) {
            LOG.d(TAG, "Video in playback found. Preparing to save position.");
            LOG.d(TAG, "Video to be saved: %s", mCurrentItem.getVideoUrl());
            LOG.d(TAG, "Video Position: %d", mNexPlayer.getCurrentPosition());
            // Tells ResumeVideoOp to start from the saved position, and tells the next
            // PlayVideoEvent handler to keep the current item.
            mResumeFromSleep = true;
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        // Stopping releases the player completely; onStart builds a new one.
        tearDownPlayer();
        super.onStop();
    }

    private void tearDownPlayer() {
        // Pending view updates and queued ops are dropped first, so none of them runs against the
        // player being released. releasePlayer then queues the release op on the emptied handler.
        mViewUpdateHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);

        if (mVideoControls != null) {
            LOG.d(TAG, "Removing listeners.");
            mVideoControls.setOnSurfaceListener(null);
            mVideoControls.setOnGeneralControlListener(null);
        }

        mNexCaption708View.clearCaptionString();
        mNexCaption608View.clearCaptionString();

        if (mOmnitureTracker !=null) {
            mOmnitureTracker.destroy();
        }

        if(mConvivaTracker!=null) {
            mConvivaTracker.stopTracking();
        }

        // The helper is destroyed and nulled here; resumeVideo, finishPlayerSetup and the caption
        // callback recreate it.
        if (mCaptionHelper != null) {
            mCaptionHelper.destroy();
            mCaptionHelper = null;
        }

        LOG.d(TAG, "Video Player Fragment is stopping...");
        releasePlayer();

    }

    private boolean isNexPlayerReady()
    {
        // The player counts as ready only when it is initialised and reports one of the five known
        // states.
        return mNexPlayer != null && mNexPlayer.isInitialized() && (mNexPlayer.getState() >= 0 && mNexPlayer.getState() <= 4);
    }

    /**
     * Stopped, playing and paused count as loaded. Ready, closed, unknown or uninitialised players
     * return false.
     */
    public boolean isVideoLoaded() {
        boolean isLoaded = false;
        if(mNexPlayer != null && mNexPlayer.isInitialized()) {
            switch(mNexPlayer.getState()) {
                case 0:
                case 1:
                    isLoaded = false;
                    break;
                case 2:
                case 4:
                case 3:
                    isLoaded = true;
                    break;
            }
        }
        return isLoaded;
    }

    public View getPauseView() {
        return mPausedVw;
    }

    public void pauseVideo() {
        if(mVideoControls != null) {
            mVideoControls.setToPause();
        }

        // The pause op is posted only once the last command or error has been fully handled;
        // otherwise only the controls change to the paused look.
        if((mPlayerState == PlayerFlowState.END_OF_COMPLETE || mPlayerState == PlayerFlowState.END_OF_ON_ERROR) && mNexPlayer != null && mNexPlayer.isInitialized()) {
            mHandler.post(mPauseVideoOp);
            doAnalyticsPlayerPaused();
        }
    }

    @Override
    public void resumeVideo() {
        if(mVideoControls != null) {
            mVideoControls.setToPlay();
        }

        if(mNexPlayer != null && mNexPlayer.isInitialized()) {
            // A stopped or closed player is reopened from scratch by startPlay; a paused one is
            // resumed in place.
            switch(mNexPlayer.getState()) {

                case 0: {
                    LOG.d(TAG, "Video not found/Video player not initialized.");
                    break;
                }

                case 1:
                case 2: {
                    LOG.d(TAG, "Video player not in pause state. Restarting playback.");
                    startPlay();
                    break;
                }

                case 3: {
                    LOG.d(TAG, "Video already playing, resuming aborting");
                    break;
                }

                case 4: {
                    LOG.d(TAG, "Attempting to resume video.");
                    mHandler.post(mResumeVideoOp);
                    break;
                }

                default: {
                    LOG.d(TAG, "Unknown state.");
                }
            }
        }
        if (mCaptionHelper == null) {
            mCaptionHelper = new CaptionHelper(getActivity(), mNexCaption608View, mNexCaption708View);
        }

        // Caption preferences are reapplied on every resume, so changes made elsewhere take
        // effect.
        mCaptionHelper.applyCaptionPreferences();

    }

    /**
     * Uses the most compatible removal methods of layout listeners, this particular
     * syntax is deprecated but required for pre-JELLY_BEAN devices.
     *
     * @param view
     * @param listener
     */
    @SuppressLint("NewApi")
    private void removeLayoutListener(View view, OnGlobalLayoutListener listener) {
        // A missing view, listener or observer only logs an error.
        if(view != null && listener != null && view.getViewTreeObserver() != null) {

            if (Build.VERSION.SDK_INT < 16) {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
            } else {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
            }

        } else {
            LOG.e(TAG, "Failed to remove layout listener!");
        }
    }

    /**
     * Detect if this fragment is no longer showing and suspend any actions that are taking place
     * in the background.
     *
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (mNexPlayer != null && mHandler != null)
        {
            // Hiding mutes the player first, so no audio is heard while the stop and the release
            // are queued.
            if(hidden) {
                // Fragment is going to hide, to avoid audio running in the background but not visible.
                LOG.d(TAG, "Fragment is going to hide. Canceling playback.");
                mAllowPlayerRecovery = false;
                mNexPlayer.setVolume(0);
                mHandler.post(mForceStopVideoOp);
                tearDownPlayer();

            } else {
                // Showing rebuilds the player with the same setup as onStart, then restores the
                // volume and re-enables retries.
                finishPlayerSetup();
                mNexPlayer.setVolume(1);
                mAllowPlayerRecovery = true;
            }

        }
    }

    /**
     * Transitions from one screen layout to another with various animations.
     *
     * @param container
     * @param videoControls
     * @param stopPlayback
     */
    @SuppressWarnings("deprecation")
    @Override
    public synchronized void transitionTo(ViewGroup container, VideoControls videoControls, boolean stopPlayback) {

        // When the controls object is the same, only the container changes and the controls keep
        // their place, listener and parent.
        boolean newControls=true;

        if (mVideoControls == videoControls) {
            newControls = false;
        }

        // Only a ready player is sent a stop and only a playing one a pause; stopped, closed and
        // paused players are left alone.
        if (stopPlayback) {
            if (mNexPlayer != null) {
                LOG.d(TAG, "NexPlayer State: %d", mNexPlayer.getState());
                switch (mNexPlayer.getState()) {
                    case 0:
                        LOG.d(TAG, "Stop Command Sent");
                        mHandler.post(mStopVideoOp);
                        break;
                    case 3:
                        LOG.d(TAG, "Pause Command Sent");
                        mHandler.post(mPauseVideoOp);
                        break;
                }

            }
            clearBufferStatus();
        }

        mVideoRendererView.clearCanvas();

        // The outgoing controls lose their layout and surface listeners and leave mRoot, and their
        // collapsed state is kept for the incoming ones.
        if (mVideoControls != null && newControls) {
            removeLayoutListener(mVideoControls.getView(), mControlsLayoutListener);
            mVideoControls.setOnSurfaceListener(null);
            mControlsAreCollapsed = mVideoControls.isCollapsed();
            mRoot.removeView(mVideoControls.getView());
            mVideoControls = null;
        }

        mVideoControls = videoControls;

        if (videoControls != null && newControls) {

            View view = videoControls.getView();
            if (view != null) {
                // The current parent is remembered so the layout listener can detach the view from
                // it later.
                mPriorVideoControlsParent = (ViewGroup) view.getParent();

                //force layout to occur in case it was reused and no longer has layout information
                mPriorPosition.set(0,0,0,0);

                // New controls receive the current item, the live mode, the start time and the
                // known duration, so they match the playback already in progress.
                if (mCurrentItem != null) {
                    if (mCurrentItem instanceof NFLVideo) {
                        if (((NFLVideo) mCurrentItem).isLive()) {
                            videoControls.setLiveMode(true);
                            videoControls.setActualStartTime(((NFLVideo) mCurrentItem).getActualStartTime());
                        } else {
                            videoControls.setLiveMode(false);
                        }
                        videoControls.setVideo(mCurrentItem);
                    } else {
                        videoControls.setVideo(null);
                    }
                }

                videoControls.setOnSurfaceListener(BaseVideoPlayerFragment.this);
                videoControls.setMax(mDuration);


                // Controls that already sit in another layout are moved into mRoot after their
                // next layout pass, at the same on-screen spot. Controls without a parent are
                // added directly.
                if (mPriorVideoControlsParent != null) {
                    ViewTreeObserver vto = view.getViewTreeObserver();
                    if (vto != null) {
                        vto.addOnGlobalLayoutListener(mControlsLayoutListener);
                    } else {
                        LOG.e(TAG, "Failed to add view tree observer!");
                    }
                } else {
                    mRoot.addView(view);
                }
            }
        }

        // The listener is detached from the old target before the new container becomes the
        // reference.
        if (mPriorVideoContainer !=null) {
            mPriorVideoContainer.removeOnLayoutChangeListener(mVideoLayoutChangeListener);
        }

        mPriorVideoContainer = container;

        // A null container hides the video; otherwise the video container animates toward the new
        // target on its next layout change.
        if (container!= null) {

            mVideoContainer.setVisibility(View.VISIBLE);
            mVideoContainer.addOnLayoutChangeListener(mVideoLayoutChangeListener);

        } else {
            mVideoContainer.setVisibility(View.GONE);
        }

    }

    @Override
    public Video getCurrentVideo() {
        return mCurrentItem;
    }

    /**
     * Listener for when the container of the video changes in layout.
     */
    private OnLayoutChangeListener mVideoLayoutChangeListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int prevLeft, int prevTop, int prevRight, int prevBottom) {
            // Compares the video container's new bounds with the target's relative position and
            // size. It animates only when they differ and no animation is running, so a layout
            // pass during an animation does not restart it. It then removes itself from
            // mPriorVideoContainer.
            if(mPriorVideoContainer != null && mVideoContainer.getVisibility() != View.GONE ) {
                int priorLeft = Util.getRelativeLeft(mPriorVideoContainer);
                int priorTop = Util.getRelativeTop(mPriorVideoContainer);
                int priorWidth  = mPriorVideoContainer.getWidth();
                int priorHeight = mPriorVideoContainer.getHeight();

                int newWidth = right - left;
                int newHeight = bottom - top;

                boolean positionHasChanged = !(left == priorLeft && top == priorTop && newWidth == priorWidth && newHeight == priorHeight);

                if(positionHasChanged) {
                    // only animate to destination if the animation is halted or not active
                    if(!mVideoAnimator.hasStarted() || mVideoAnimator.hasEnded()) {
                        mVideoAnimator.animateToDestination(mVideoContainer, mPriorVideoContainer);
                    }
                }
                mPriorVideoContainer.removeOnLayoutChangeListener(BaseVideoPlayerFragment.this.mVideoLayoutChangeListener);
            } else {
                if(mPriorVideoContainer != null) {
                    mPriorVideoContainer.removeOnLayoutChangeListener(BaseVideoPlayerFragment.this.mVideoLayoutChangeListener);
                }
            }
        }
    };

    private OnGlobalLayoutListener mControlsLayoutListener = new OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // One-shot listener: after layout it measures the controls and, if they moved, pins
            // them at that spot in mRoot using absolute margins.
            if(mVideoControls != null) {
                View view = mVideoControls.getView();
                boolean positionHasChanged = !(view.getLeft() == mPriorPosition.left && view.getTop() == mPriorPosition.top && view.getWidth() == mPriorPosition.width() && view.getHeight() == mPriorPosition.height());
                if(positionHasChanged) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(view.getWidth(), view.getHeight());
                    params.leftMargin = Util.getRelativeLeft(view);
                    params.topMargin = Util.getRelativeTop(view);
                    // A nonzero prior size means the view already lives in mRoot, so only its
                    // params change. A zero size, set by transitionTo, means it is still in its
                    // old parent and is moved into mRoot.
                    if(mPriorPosition.width() != 0 && mPriorPosition.height() != 0) {
                        view.setLayoutParams(params);
                    } else {
                        mPriorVideoControlsParent.removeView(view);
                        mRoot.addView(view, params);
                    }
                    mPriorPosition.left = view.getLeft();
                    mPriorPosition.top  = view.getTop();
                    mPriorPosition.right  = view.getLeft() + view.getWidth();
                    mPriorPosition.bottom = view.getTop()  + view.getHeight();
                    // The collapsed state saved from the previous controls is applied after the
                    // move, once the view has its final layout.
                    mVideoControls.setCollapse(mControlsAreCollapsed);
                }
                removeLayoutListener(mVideoControls.getView(), this);
            }
        }
    };

    /**
     * Initializes the NexPlayer and ensure that valid playback settings are used for the media.
     *
     * @return Indicates if NexPlayer is ready or not.
     */
    @SuppressWarnings("deprecation")
    protected boolean setPlayer() {

        // Returns false when the codec factory or the player fails to initialise, after showing an
        // error status and hiding the buffering indicator.
        boolean result = true;
        LOG.d(TAG, "Setting up player...");

        if(isNexPlayerReady()){
            result = true;
            LOG.w(TAG, "Player is already set!");

        }  else {

            LOG.d(TAG, "Creating new NexPlayer Instance");
            mNexPlayer = new NexPlayer();

            LOG.d(TAG, "Creating new NexALFactory Instance");
            mNexALFactory = new NexALFactory();


            // The factory is initialised with the application context, the device model and
            // RENDER_MODE before the player can use it.
            if ( !mNexALFactory.init(getActivity().getApplicationContext(), Build.MODEL, RENDER_MODE, -1, 1))
            {
                // Init ALFactory fail.
                LOG.e(TAG, "init ALFactory fail.");
                showErrorStatus(getString(R.string.video_error_codec_init));
                result = false;
                clearBufferStatus();
            }
            else
            {
                // rescan availability for Hardware & Software Codec
                mNexALFactory.rescanCodecs();

                // The factory is attached to the player before the player's init, and the app code
                // is set on the factory afterwards.
                mNexPlayer.setNexALFactory(mNexALFactory);
                mNexALFactory.setAppUniqueCode(APP_CODE);

                if ( mNexPlayer.init(getActivity().getApplicationContext(), -1) == false ) {
                    LOG.e(TAG, "init NexPlayer fail.");
                    showErrorStatus(getString(R.string.video_error_init));
                    result = false;
                    clearBufferStatus();
                }
                else {
                    mNexPlayer.setDebugLogs(-1, -1, -1);
                    // Define catch-up to live edge threshold
                    mNexPlayer.setProperty(NexPlayer.NexProperty.TIMESTAMP_DIFFERENCE_VDISP_WAIT, VIDEO_DISPLAY_WAIT);
                    mNexPlayer.setProperty(NexPlayer.NexProperty.TIMESTAMP_DIFFERENCE_VDISP_SKIP, VIDEO_DISPLAY_SKIP);
                    mNexPlayer.setProperty(NexPlayer.NexProperty.MAX_BW, NO_BUFFER_TIME);
                    mNexPlayer.setProperty(NexPlayer.NexProperty.MIN_BW, MINIMUM_BANDWIDTH);
                    mNexPlayer.setProperty(NexPlayer.NexProperty.AV_SYNC_OFFSET, 0);
                    // Both buffering durations use BUFFER_TIME (3000 ms), so start-up and
                    // re-buffering wait the same amount.
                    mNexPlayer.setProperty(NexPlayer.NexProperty.INITIAL_BUFFERING_DURATION, BUFFER_TIME);
                    mNexPlayer.setProperty(NexPlayer.NexProperty.RE_BUFFERING_DURATION, BUFFER_TIME);
                    mNexPlayer.setProperty(NexPlayer.NexProperty.PREFETCH_BUFFER_SIZE, BUFFER_SIZE_MAX);
                    mNexPlayer.setProperty(NexPlayer.NexProperty.DATA_INACTIVITY_TIMEOUT, DATA_INACTIVITY_TIMEOUT);
                    mNexPlayer.setProperty(NexPlayer.NexProperty.ENABLE_TRACKDOWN,1);
                    mNexPlayer.setProperty(NexPlayer.NexProperty.PREFER_AV,1);
                    mNexPlayer.setProperty(NexPlayer.NexProperty.SUPPORT_EYE_PLEASER,1);
                    // Default key for timed ID3 tags.
                    mNexPlayer.setProperty(NexPlayer.NexProperty.TIMED_ID3_META_KEY, "TSRC");

                    mNexPlayer.setProperty(NexPlayer.NexProperty.HLS_RUNMODE, 1);
                    mNexPlayer.setProperty(NexPlayer.NexProperty.NEW_TRACK_SELECTION_MODE, 1);
                    mNexPlayer.setProperty(NexPlayer.NexProperty.PLAYABLE_FOR_NOT_SUPPORT_AUDIO_CODEC, 1);
                    mNexPlayer.setProperty(NexPlayer.NexProperty.PLAYABLE_FOR_NOT_SUPPORT_VIDEO_CODEC, 1);
                    // CEA-708 decoding is enabled alongside 608 channel 1, and both caption views
                    // are handed to CaptionHelper.
                    mNexPlayer.setProperty(NexPlayer.NexProperty.ENABLE_CEA708, 1);


                    mNexPlayer.setCEA608CaptionChannel(1);


                    //set default listener
                    mNexPlayer.setListener(this);
                    // The release op clears these two listeners again before it frees the player.
                    mNexPlayer.setVideoRendererListener(this);

                    //Init Surface View
                    mVideoRendererView.init(mNexPlayer);
                    mVideoRendererView.setBackgroundColor(Color.BLACK);
                    mVideoRendererView.setVisibility(View.VISIBLE);
                    LOG.d(TAG, "Nex Player is initialized. State is: %d", mNexPlayer.getState());



                }
            }

        }
        return result;

    }

    /**
     * starts the play of video
     */
    private void startPlay() {

        // defer opening the video until the fragment is resumed
        if(!isResumed()) {
            LOG.d(TAG, "Belaying the start order until fragment resumes.");
            // Until the fragment is resumed, a runnable at the front of mHandler reposts itself to
            // the back of the queue, so other queued work still runs while it waits. Once resumed,
            // it shows buffering, queues the open and announces the start.
            mHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run  () {
                    if(!isResumed()) {
                        mHandler.post(this);
                    } else {
                        showBufferStatus(getResources().getString(R.string.video_buffering), 0);
                        mHandler.post(mOpenVideoOp);
                        notifyVideoStarted(mCurrentItem);
                    }
                }
            });
        } else {
            showBufferStatus(getResources().getString(R.string.video_buffering), 0);
            mHandler.post(mOpenVideoOp);
            // VideoStartedEvent is posted as soon as the open is queued, before the player reports
            // that it has opened.
            notifyVideoStarted(mCurrentItem);
        }

    }

    @Override
    public void onDisplayedRectChanged() {
    }

    @Override
    public void onGLChangeSurfaceSize(int width, int height) {

    }


    @Override
    public void onEndOfContent(NexPlayer mp)
    {
        // View time is totalled before the events, so VideoChangeEvent and VideoWatchedEvent carry
        // the final figure; it is reset afterwards for the next item.
        updateViewTime();
        if (!mIsInAdMode) {
            notifyVideoChange(mCurrentItem, mViewTime);
            notifyVideoWatched(mCurrentItem, mSetProgressRunnable.getProgressTime(), mViewTime);
            // ForwardEvent asks listeners for the next video; this fragment does not choose it.
            requestNextVideo();
        } else {
            // In ad mode the end of content ends the ad, which also notifies the ad callbacks.
            mVideoAdPlayer.stopAd();
        }
        resetViewTime();
        mCaptionHelper.clearCaptionString();
    }

    @Override
    public void onStartVideoTask(NexPlayer mp){}

    @Override
    public void onStartAudioTask(NexPlayer mp){}

    @Override
    public void onHTTPResponse(NexPlayer mp, String strResponse){}

    @Override
    public void onHTTPRequest(NexPlayer mp, String strRequest){}

    @Override
    public void onTime(NexPlayer mp, int msecs) {
        // update the progress of the seek bar
        int bufferProgress = mNexPlayer.getBufferInfo(1, 7);
        int progress;

        // While a seek target is parked in mSeekPoint, the controls show that target instead of
        // the player's position.
        if (mSeekPoint < 0) {
            progress = msecs;
        } else {
            progress = mSeekPoint;
        }

        setProgress(progress, bufferProgress);

    }

    @Override
    public void onProgramTime(NexPlayer mp, String strTag, int offset)
    {

    }

    /**
     * Restarts playback after an error.
     */
    private Runnable mResetPlayer = new Runnable() {
        @Override
        public void run() {
            LOG.d(TAG, "An error occurred. Attempting to reset player...");
            // A stopped player restarts from 0 directly; any other state goes through the full
            // open sequence.
            if (mNexPlayer.getState()==2) {
                mNexPlayer.start(0);
            }
            else {
                startPlay();
            }
        }
    };

    private void postErrorEvent() {
        LOG.d(TAG, "Ad Mode Status During Failure: %b", mIsInAdMode);
        // In ad mode the ad is stopped and the ad callbacks are told about the error.
        if (mIsInAdMode) {
            mVideoAdPlayer.stopAd();
            // Ad failed to load. Notify listeners.
            LOG.d(TAG, "Ad failed to load.");
            mHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : mVideoAdPlayer.mAdPlayerCallbacks) {
                        callback.onError();
                    }
                }
            });
        }
        // Both runnables go to the front of the queue. This one is posted last, so it runs before
        // the ad-callback runnable above.
        mHandler.postAtFrontOfQueue(mErrorResetRunnable);
        CommBus.getInstance().post(new VideoErrorEvent());
    }

    private void handleError() {
        LOG.d(TAG, "An error occurred. Attempting to handle playback issue...");
        // Reset retry count when ad is playing.
        if (mIsInAdMode) {
            // Ads are never retried: the count is cleared and the error is reported at once.
            mRetry = 0;
            postErrorEvent();
        } else if (mRetry < MAX_RETRY_COUNT && isResumed() && !isHidden() && mAllowPlayerRecovery) {
            mRetry++;
            mHandler.post(mResetPlayer);
        } else {
            mRetry = 0;
            postErrorEvent();
        }
    }

    /**
     * Handles any and all error code presented by the NexPlayer.
     *
     * @param err
     */
    @Override
    public void onError(NexPlayer mp, NexPlayer.NexErrorCode err)
    {
        // Errors that arrive while one is being handled are dropped. The guard lifts once
        // onAsyncCmdComplete or the error runnables move mPlayerState on.
        if(mPlayerState != PlayerFlowState.BEGINNING_OF_ON_ERROR) {

            mPlayerState = PlayerFlowState.BEGINNING_OF_ON_ERROR;

            if( err == null ) {
                LOG.d(TAG, "onError: Unknown");
                showErrorStatus(getString(R.string.video_error_unknown));
                handleError();
            } else {
                LOG.e(TAG, "onError: 0x%d (%s)", err.getIntegerCode(), err.getCategory() + "/" + err.name());
                if (mCurrentItem != null) {
                    LOG.e(TAG, "Video URL Attempted: %s", mCurrentItem.getVideoUrl());
                }
                // API, BASE, NO_ERROR, INTERNAL, CONTENT_ERROR, NETWORK and PROTOCOL errors may be
                // retried. NOT_SUPPORT, GENERAL, SYSTEM, DOWNLOADER and unlisted categories are
                // reported at once. AUTH only formats its status, with no retry and no error
                // event.
                switch (err.getCategory()) {
                    case API:
                    case BASE:
                    case NO_ERROR:
                    case INTERNAL:
                        // The status text is built only while resumed; showErrorStatus writes it
                        // to the debug log.
                        if(isResumed()) {
                            showErrorStatus(getString(R.string.video_error_unknown, err.name()));
                        }
                        handleError();
                        break;
                    case AUTH:
                        if(isResumed()) {
                            showErrorStatus(getString(R.string.video_error_auth, err.getDesc()));
                        }
                        break;
                    case CONTENT_ERROR:
                        if(isResumed()) {
                            showErrorStatus(getString(R.string.video_error_content, Integer.toHexString(err.getIntegerCode()), err.name()));
                        }
                        handleError();
                        break;
                    case NETWORK:
                        if(isResumed()) {
                            showErrorStatus(getString(R.string.video_error_network, err.getDesc()));
                        }
                        handleError();
                        break;
                    case NOT_SUPPORT:
                        if(isResumed()) {
                            showErrorStatus(getString(R.string.video_error_not_supported, err.getDesc()));
                        }
                        postErrorEvent();
                        break;
                    case GENERAL:
                    case SYSTEM:
                    case DOWNLOADER:
                        if(isResumed()) {
                            showErrorStatus(getString(R.string.video_error_protocol, err.name()));
                        }
                        postErrorEvent();
                        break;
                    case PROTOCOL:
                        if(isResumed()) {
                            showErrorStatus(getString(R.string.video_error_protocol, err.name()));
                        }
                        handleError();
                        break;
                    default:
                        postErrorEvent();
                }
            }
        }
    }

    private void showErrorStatus(String status) {
        LOG.d(TAG, status);
    }

    /**
     * Allows detailed signal changes to be seen and acted on.
     * @param mp
     * @param previousStrength
     * @param currentStrength
     */
    @Override
    public void onSignalStatusChanged(NexPlayer mp, int previousStrength, int currentStrength) {
        // Any value other than 0 or 1 is logged as out of signal.
        switch(currentStrength) {
            case 0:
                LOG.d(SIGNAL, "Signal Strength: Normal");
                break;
            case 1:
                LOG.d(SIGNAL, "Signal Strength: Weak");
                break;
            default:
                LOG.d(SIGNAL, "Signal Strength: Out");
                break;
        }
    }



    /**
     * Allows the current state of the media to be seen and acted on.
     * @param mp
     * @param previousState
     * @param currentState
     */
    @Override
    public void onStateChanged(NexPlayer mp, int previousState, int currentState) {
        // Analytics follow state edges. Playing after paused counts as a resume, and playing after
        // any other state as a start. Playing to paused marks a halt, and playing or paused to
        // stopped ends tracking.
        switch(currentState) {
            case 3:{
                if (4 == previousState){
                    doAnalyticsPlayerResumed();
                }
                else{
                    doAnalyticsPlayerStarted();
                    // mVideoPlaying lets onBufferingEnd report a resume only for playback that has
                    // actually started.
                    mVideoPlaying = true;
                }
                break;
            }
            case 4:{
                if (previousState == 3){
                    doAnalyticsPlayerPlaybackHalted();
                }
                break;
            }
            case 2:{
                if (previousState == 3 ||  previousState == 4 ){
                    //Omniture Interface
                    doAnalyticsPlayerStopped();
                    mVideoPlaying = false;
                }
            }
        }
    }

    /**
     * Allows states and errors to be inspected.
     * @param mp
     * @param err
     */
    @Override
    public void onRecordingErr(NexPlayer mp, int err) {
    }

    /**
     * Allows states and errors to be inspected.
     * @param mp
     * @param ret
     */
    @Override
    public void onRecordingEnd(NexPlayer mp, int ret) {
    }

    /**
     * Allows states and errors to be inspected.
     * @param mp
     * @param msecs
     * @param bytes
     */
    @Override
    public void onRecording(NexPlayer mp, int msecs, int bytes) {
    }

    /**
     * Allows states and errors to be inspected.
     * @param mp
     * @param err
     */
    @Override
    public void onTimeshiftErr(NexPlayer mp, int err) {
    }

    /**
     * Allows states and errors to be inspected.
     * @param mp
     * @param start
     * @param end
     */
    @Override
    public void onTimeshift(NexPlayer mp, int start, int end) {
    }

    @Override
    public void onAsyncCmdComplete(NexPlayer mp, int cmd, int result, int param1, int param2) {
        LOG.d(TAG, "onAsyncCmdComplete -> command : %d, result : %d, state: %d", cmd, result, mp.getState());

        switch(cmd) {
            // Open completion, commands 1 and 2. On success the retry count resets, the duration
            // is read and pushed to the controls, and playback either starts now or waits for
            // focus.
            case 1:
            case 2: {
                // open completed
                mPlayerState = PlayerFlowState.BEGINNING_OF_COMPLETE;

                LOG.d(TAG, "onAsyncCmdComplete called mp: %s, cmd: %d, result: %d", mp.toString(), cmd, result);

                if(result == 0) {
                    mRetry = 0;

                    // The duration is read here, after the open, so seek clamping and ad progress
                    // use the new content's length.
                    mDuration = mNexPlayer.getContentInfoInt(1);

                    if (mSetDurationRunnable==null){
                        mSetDurationRunnable = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Runs on mHandler together with the controls update; any
                                    // failure is logged and swallowed, so the queue keeps running.
                                    mNexPlayer.changeMaxBandWidth(0);

                                    if (mVideoControls != null) {
                                        mVideoControls.setMax(mDuration);
                                    }

                                } catch (Throwable e) {
                                    LOG.e(TAG, e);
                                }
                            }
                        };
                    }

                    mHandler.post(mSetDurationRunnable);

                    //Resume playback
                    if(mIsFocus==false){
                        // Without focus the start is deferred; a later seek completion or command
                        // 49 posts the resume.
                        mNeedResume = true;
                    } else {
                        mHandler.post(mResumeVideoOp);
                    }

                }
                else {
                    // The result code becomes a NexErrorCode. mPlayerState is
                    // BEGINNING_OF_COMPLETE at this point, so onError's guard lets it through.
                    onError(mp, NexPlayer.NexErrorCode.fromIntegerValue(result));
                }

            } break;
            // Commands 5 and 6 hide the buffering indicator. A failing result runs onError, which
            // sets BEGINNING_OF_ON_ERROR, so the check below leaves that state in place instead of
            // moving to END_OF_COMPLETE.
            case 5:
            case 6: {
                mPlayerState = PlayerFlowState.BEGINNING_OF_COMPLETE;

                clearBufferStatus();
                if(result != 0) {
                    onError(mp, NexPlayer.NexErrorCode.fromIntegerValue(result));
                } else {
                    mRetry = 0;
                }

                if (mPlayerState == PlayerFlowState.BEGINNING_OF_COMPLETE){
                   mPlayerState =  PlayerFlowState.END_OF_COMPLETE;
                }

            }break;
            // Command 8, in the error flow: a close is queued and the flow ends at
            // END_OF_ON_ERROR, so onPlayVideo can reopen the closed player. Otherwise the state
            // becomes FINISH_ACTIVITY, which pauseVideo and onPlayVideo do not act on.
            case 8: {
                if (mPlayerState == PlayerFlowState.BEGINNING_OF_ON_ERROR) {
                    if (mErrorCloseRunnable == null) {
                        mErrorCloseRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // The flow state changes when this runnable runs, which is before
                                // the close it queues has executed.
                                mHandler.post(mCloseVideoOp);
                                mPlayerState = PlayerFlowState.END_OF_ON_ERROR;
                            }
                        };
                    }
                    mHandler.post(mErrorCloseRunnable);
                } else {
                    mPlayerState = PlayerFlowState.FINISH_ACTIVITY;
                }

                if (mCaptionHelper != null) {
                    mCaptionHelper.resetRenderer();
                }
            }break;
            case 11: {
                // seek completed
                LOG.d(TAG, "onAsyncCmdComplete mSeekPoint : %d, mIsSeeking : %b, mNeedResume : %b, mNexPlayer.getState() : %d",mSeekPoint, mIsSeeking, mNeedResume, mNexPlayer.getState());
                // A seek finished while another seek target was pending. A playing player is
                // paused and flagged for resume, and the pending target is sought next. mIsSeeking
                // stays set while that seek is accepted.
                if(mSeekPoint>-1) {
                    if(mNexPlayer.getState() == 3) {
                        mHandler.post(mPauseVideoOp);
                        doAnalyticsPlayerPaused();
                        mNeedResume = true;
                    }
                    mIsSeeking = mNexPlayer.seek(mSeekPoint, false) == 0;
                    mSeekPoint = -1;
                } else {
                    // With no target pending, a resume deferred by an earlier seek is posted only
                    // if the fragment has focus, and the flag is cleared either way.
                    if (mNeedResume) {
                        if(mIsFocus) {
                            mHandler.post(mResumeVideoOp);
                        }
                        mNeedResume = false;
                    }

                    // Clearing the flag lets onSeek issue the next seek directly instead of
                    // parking it.
                    mIsSeeking = false;
                }
                clearBufferStatus();
            }break;
            // Command 49 posts any deferred resume when focused, then finishes the flow at
            // END_OF_COMPLETE.
            case 49: {
                mPlayerState = PlayerFlowState.BEGINNING_OF_COMPLETE;
                if (mNeedResume && mIsFocus) {
                    mHandler.post(mResumeVideoOp);
                }
                mNeedResume = false;
                if (mPlayerState == PlayerFlowState.BEGINNING_OF_COMPLETE){
                    mPlayerState = PlayerFlowState.END_OF_COMPLETE;
                }

            }break;

        } // switch(cmd)
    }

    /**
     * Toggles the video output between fitting the renderer and filling it.
     * @param widget
     */
    @Override
    public void onToggleSize(VideoControls widget) {
        if (mVideoRendererView.isInitialized())
        {
            // Any mode other than FIT, including ORIGINAL or no mode yet, switches to FIT.
            if(mScaleMode == ScaleMode.FIT){
                setPlayerOutputPosition(ScaleMode.FULL_SCREEN);
            }
            else{
                setPlayerOutputPosition(ScaleMode.FIT);
            }
        } else {
            LOG.e(TAG, "Video Renderer not ready!");

        }


    }

    /**
     * Attempts to begin the playback of a current video or try to start a new video if it was not already finished.
     * @param widget
     */
    @Override
    public void onPlayVideo(VideoControls widget) {
        try {
            // Loaded remote media on the cast manager takes precedence over local playback. An
            // exception while reaching the manager is treated as no cast session.
            VideoCastManager caster = VideoCaster.getInstance();
            if(caster.isRemoteMediaLoaded()) {
                LOG.d(TAG, "Resuming casting.");
                caster.play();
                return;
            }
        } catch (Exception e) {
            LOG.d(TAG, "No Chromecast connected. Resuming normal playback.");
        }

        LOG.d(TAG, "Player State : %s", mPlayerState);
        mCaptionHelper.clearCaptionString();

        // Play acts only after the last command or error has finished. A paused player resumes,
        // and a closed one is reopened with the error text hidden; other states ignore the tap.
        if(mPlayerState == PlayerFlowState.END_OF_COMPLETE || mPlayerState ==PlayerFlowState.END_OF_ON_ERROR) {
            if(mNexPlayer.getState() == 4) {
                mHandler.post(mResumeVideoOp);
            } else if (mNexPlayer.getState() == 1) {
                mErrorView.setVisibility(View.INVISIBLE);
                startPlay();
            }

        }

    }

    /**
     * Pauses video playback.
     * @param widget
     */
    @Override
    public void onPauseVideo(VideoControls widget) {
        try {
            VideoCastManager caster = VideoCaster.getInstance();
            // Same cast check as onPlayVideo; otherwise pauseVideo applies its own flow-state
            // gate.
            if(caster.isRemoteMediaLoaded()) {
                LOG.d(TAG, "Pausing casting.");
                caster.pause();
                return;
            }
        } catch (Exception e) {
            LOG.d(TAG, "No Chromecast connected. Resuming normal playback.");
        }
        pauseVideo();

    }

    /**
     * Calls the alert dialog box with the options to choose the captioning languages.
     * @param widget
     * @param enabled
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onClosedCaptioning(VideoControls widget, boolean enabled) {
        ClosedCaptioningDialogFragment dialogFragment = ClosedCaptioningDialogFragment.newInstance();
        dialogFragment.show(getActivity().getSupportFragmentManager(),"ClosedCaptioning");
    }

    /**
     * Seeks to a new point in the video, triggered by a seek event from the video controls.
     * @param widget
     * @param msec
     */
    @Override
    public void onSeek(VideoControls widget, int msec) {
        // Seeks are accepted only while the player is playing or paused.
        if(mNexPlayer != null && (mNexPlayer.getState() == 3 || mNexPlayer.getState() == 4)) {
            mCaptionHelper.clearCaptionString();
            int duration = mNexPlayer.getContentInfoInt(1);
            // A target at or past the end is pulled back by END_SEEK_BUFFER. Example: with a
            // duration of 600,000, a request for 600,000 becomes 598,000.
            if(msec>=duration){
                msec=duration-END_SEEK_BUFFER;
            }

            // With no seek or buffering in progress, the seek is sent now. Otherwise only the
            // latest target is kept, and it is applied when the seek completes or buffering ends.
            if(!mIsBuffering && !mIsSeeking) {
                mIsSeeking = mNexPlayer.seek(msec, false) == 0;
                // The new seek position is stored before updateViewTime, so that call measures
                // against it. Example: a first seek at progress 30,000 sets mViewTime to 30,000.
                // Later, at progress 120,000 with the last seek at 90,000, the next update adds
                // 30,000.
                mLastSeekPosition = msec;
                updateViewTime();
            } else {
                mSeekPoint = msec;
            }


        }
    }

    private void updateViewTime() {
        // Keep track of time spent viewing.
        if (mViewTime == 0) {
            // The first update takes the whole current progress. Later ones add only the progress
            // past the last seek, and never a negative amount.
            mViewTime = mSetProgressRunnable.getProgressTime();
        } else {
            mViewTime += Math.max((mSetProgressRunnable.getProgressTime() - mLastSeekPosition), 0);
        }
    }

    private void resetViewTime() {
        mViewTime = 0;
        mLastSeekPosition = 0;
    }

    private void setProgress(int progress, int bufferProgress) {
        if(mCurrentItem != null && mCurrentItem.getVideoIdentifier() != null) {
            // Live videos trigger tracking on a schedule measured from the first progress after
            // opening. After the first minute it fires near each whole minute while under five
            // minutes, then near every fifth minute, each time within OMNITURE_INTERVAL_TOLERANCE.
            if(((NFLVideo) mCurrentItem).isLive()) {
                // If the first progress is 0, the reference stays 0 and is captured again on the
                // next tick.
                if (mLiveStartTime == 0) {
                    mLiveStartTime = progress;
                }
                int liveDiff = progress - mLiveStartTime;
                // Example: a liveDiff of 120,300 gives 120,300 % 60,000 = 300, which is under 500,
                // so it tracks. 360,200 is past five minutes and 360,200 % 300,000 = 60,200, so it
                // does not. 600,100 leaves 100 and tracks.
                if (liveDiff > ONE_MINUTE && (((liveDiff < FIVE_MINUTES) && (liveDiff % ONE_MINUTE) < OMNITURE_INTERVAL_TOLERANCE) || ((liveDiff % FIVE_MINUTES) < OMNITURE_INTERVAL_TOLERANCE))) {
                    mOmnitureTracker.track();
                }
            }
        }

        // The values are stored first and read when the posted runnable runs, so it draws the
        // latest position even if several posts queue up.
        mSetProgressRunnable.setTime(progress, bufferProgress);
        mHandler.post(mSetProgressRunnable);

    }

    private void notifyVideoWatched(final Video videoWatched, final int timeMarker, final int totalViewedTime) {
        CommBus.getInstance().post(new VideoWatchedEvent(videoWatched, timeMarker, totalViewedTime));
    }

    private void notifyVideoStarted(final Video videoStarted) {
        CommBus.getInstance().post(new VideoStartedEvent(videoStarted));
    }

    private void notifyVideoSkipped(final Video videoSkipped) {
        CommBus.getInstance().post(new VideoSkippedEvent(videoSkipped));
    }
    private void notifyVideoChange(@NonNull Video oldVideo, int seconds) {
        CommBus.getInstance().post(new VideoChangeEvent(oldVideo, seconds));
    }

    private void requestNextVideo() {
        // ForwardEvent carries the accumulated view time, which is why callers send it before
        // resetViewTime.
        CommBus.getInstance().post(new ForwardEvent(getViewTime()));
    }

    private void requestPreviousVideo() {
        CommBus.getInstance().post(new BackEvent());
    }
    /**
     * Skips the current video to the next one. Skips closer together than the allowed rate are ignored.
     * @param widget
     */
    @Override
    public void onSkip(VideoControls widget) {
        long now = System.currentTimeMillis();
        // Example: after a skip accepted at 10,000 ms, one at 10,600 is ignored (600 < 1000) and
        // one at 11,000 passes.
        if (now - mLastSkipTime >= ALLOWED_SKIP_RATE) {
            mLastSkipTime = now;
            updateViewTime();
            notifyVideoWatched(mCurrentItem, mSetProgressRunnable.getProgressTime(), mViewTime);
            notifyVideoSkipped(mCurrentItem);
            requestNextVideo();
            resetViewTime();
            mCaptionHelper.clearCaptionString();
        }
    }

    @Override
    public void onPreviousVideo(VideoControls widget) {
        // Unlike onSkip, going back is not rate-limited and posts no skip event.
        updateViewTime();
        notifyVideoWatched(mCurrentItem, mSetProgressRunnable.getProgressTime(), mViewTime);
        requestPreviousVideo();
        resetViewTime();
        mCaptionHelper.clearCaptionString();
    }

    /**
     * Returns the time spent viewing the current video.
     */
    @Override
    public int getViewTime() {
        return mViewTime;
    }

    /**
     * Returns the current progress of the media item.
     */
    @Override
    public int getProgress() {
        return mSetProgressRunnable.getProgressTime();
    }

    /**
     * Shares one runnable, so if several posts are queued, each one shows the last status set.
     */
    private void showBufferStatus(String status, int progress) {
        if(mDisplayBufferStatusRunnable == null) {
            mDisplayBufferStatusRunnable = new DisplayBufferStatusRunnable();
        }
        mDisplayBufferStatusRunnable.setStatus(status);
        mHandler.post(mDisplayBufferStatusRunnable);
    }

    /**
     * Hides the buffering indicator.
     */
    private void clearBufferStatus() {
        // Hiding is queued on mHandler, so it happens after any ops already queued there.
        if(mClearBufferStatusRunnable == null) {
            mClearBufferStatusRunnable = new Runnable() {
                @Override
                public void run() {
                    mBufferingLayout.setVisibility(View.INVISIBLE);
                }
            };
        }
        mHandler.post(mClearBufferStatusRunnable);

    }
    @Override
    public void onRTSPCommandTimeOut(NexPlayer mp) {

    }

    @Override
    public void onPauseSupervisionTimeOut(NexPlayer mp) {

    }

    @Override
    public void onDataInactivityTimeOut(NexPlayer mp)
    {

    }

    @Override
    public void onBufferingBegin(NexPlayer mp) {
        LOG.d(TAG, "onBufferingBegin");
        // Buffering marks playback as halted for analytics and makes onSeek park new targets.
        mIsBuffering = true;
        doAnalyticsPlayerPlaybackHalted();
    }

    @Override
    public void onBufferingEnd(NexPlayer mp) {

        // A resume is reported only for playback that had started; buffering before the first
        // start reports nothing.
        if (mVideoPlaying) {
            doAnalyticsPlayerResumed();
        }

        mIsBuffering = false;

        if(mIsBufferingToCatchUp) {
            clearBufferStatus();
            mIsBufferingToCatchUp = false;
        }

        LOG.d(TAG, "onBufferingEnd");
        // A target parked during buffering is sought now and the slot is cleared.
        if(mSeekPoint>-1) {
            mNexPlayer.seek(mSeekPoint, false);
            mSeekPoint = -1;
        }
    }

    @Override
    public void onBuffering(NexPlayer mp, int percent) {
        // Any buffering progress sets the catch-up flag, so onBufferingEnd hides the indicator.
        // The indicator itself appears only while buffering and resumed.
        mIsBufferingToCatchUp = true;
        // Ensure buffering status is only displayed if currently in buffering mode.
        if(mIsBuffering && isResumed()) {
            showBufferStatus(getString(R.string.video_buffering), percent);
        } else {
            LOG.e(TAG, "Player was not ready. No UI update.");
        }
    }


    @Override
    public void onAudioRenderPrepared(NexPlayer mp) {

    }

    @Override
    public void onAudioRenderCreate(NexPlayer mp, int samplingRate, int channelNum) {

    }

    @Override
    public void onAudioRenderDelete(NexPlayer mp) {

    }

    @Override
    public void onVideoRenderPrepared(NexPlayer mp) {
        // Once the video renderer is ready, the player's own render mode is applied as its render
        // option.
        mp.setRenderOption(mp.GetRenderMode());
    }

    @Override
    public void onVideoRenderCreate(NexPlayer mp, int width, int height, Object rgbBuffer) {

    }

    @Override
    public void onVideoRenderDelete(NexPlayer mp) {

    }

    @Override
    public void onVideoRenderRender(NexPlayer mp) {

    }

    @Override
    public void onVideoRenderCapture(NexPlayer mp, int width, int height, int pixelByte, Object rgbBuffer) {

    }

    @Override
    public void onTextRenderInit(NexPlayer mp, int numTracks) {

    }

    @Override
    public void onTextRenderRender(NexPlayer mp, int trackIndex, NexClosedCaption textInfo) {

        // Captions can arrive after tearDownPlayer has nulled the helper, so it is rebuilt when
        // both caption views exist.
        if( mNexCaption708View !=null && mNexCaption608View != null && mCaptionHelper==null) {
            LOG.d(TAG, "Caption Helper not ready.");
            mCaptionHelper = new CaptionHelper(getActivity(), mNexCaption608View, mNexCaption708View);
        }

        mCaptionHelper.setupCaptionStream(textInfo);

    }

    @Override
    public void onTimedMetaRenderRender(NexPlayer mp, NexID3TagInformation timedMeta) {

    }

    @Override
    public void onStatusReport(NexPlayer mp, int msecs, int kbytes)
    {
        // Each status report records the bitrate of the track now playing as the preferred one for
        // the next open.
        updatePreferredBitrate();

    }

    @Override
    public void onDownloaderError(NexPlayer mp, int itemID, int err) {

    }

    @Override
    public void onDownloaderAsyncCmdComplete(NexPlayer mp, int itemID, int cmd, int result) {

    }

    @Override
    public void onDownloaderEventBegin(NexPlayer mp, int itemID, int ret) {

    }

    @Override
    public void onDownloaderEventProgress(NexPlayer mp, int itemID, int percentCompleted, long downloadedBytes,
                                          long totalBytes) {

    }

    @Override
    public void onDownloaderEventComplete(NexPlayer mp, int itemID) {

    }

    @Override
    public void onDownloaderEventState(NexPlayer mp, int itemID, int state) {

    }

    @Override
    public void onPictureTimingInfo(NexPlayer mp, NexPictureTimingInfo[] pictureTimingInfos) {

    }

    @Override
    public String onModifyHttpRequest(NexPlayer mp, int param1, Object inputObj) {
        return null;
    }

    @Override
    public void onFirstVideoRenderCreate() {
        // The first frame and each renderer resize reset the output to FIT, which replaces a
        // full-screen toggle.
        if (mVideoRendererView.isInitialized()) {
            setPlayerOutputPosition(ScaleMode.FIT);
        } else {
            LOG.e(TAG, "Video Renderer not initialized!");
        }

    }

    @Override
    public void onSizeChanged() {
        if (mVideoRendererView.isInitialized()) {
            setPlayerOutputPosition(ScaleMode.FIT);
        } else {

            LOG.v(TAG, "Video Renderer not ready for size change!");

        }

    }

    @Override
    public void onVideoSizeChanged() {
        // instead of reading width/heigth from content info, use below

        if(mVideoSize == null) {
            // The Point is allocated once and refilled on each size change; FIT and ORIGINAL use
            // the width and height stored here.
            mVideoSize = new Point();
        }
        mVideoRendererView.getVideoSize(mVideoSize);
        mVideoWidth = mVideoSize.x;
        mVideoHeight = mVideoSize.y;

    }

    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LOG.i(TAG, "Failed to close stream");
            }
        }
    }

    // Copies the video asset from videos/ into the cache directory once and returns its path.
    private String getPathFromVideoAsset (String assetFilename) {
        String path = "";
        if (getActivity().getCacheDir() != null) {
            String dest = getActivity().getCacheDir().getAbsolutePath() + File.separator + assetFilename;
            File file = new File(dest);
            if (file.exists()) {
                path = dest;
            } else {
                InputStream is = null;
                OutputStream os = null;
                try {
                    is = getActivity().getAssets().open("videos/"+assetFilename);
                    os = new FileOutputStream(file);
                    // Copies in 1 KB chunks until read returns -1.
                    byte[] data = new byte[1024];

                    int count = -1;
                    while ((count = is.read(data)) != -1) {
                        os.write(data, 0, count);
                    }

                    is.close();
                    os.close();

                    path = dest;

                } catch (IOException e) {
                    // On any IO failure both streams are closed, the partial file is deleted so
                    // the next call copies again, and null tells the caller not to play.
                    LOG.i(TAG, "Failed to write temporary video to filesystem");
                    closeQuietly(is);
                    closeQuietly(os);
                    file.delete();
                    path = null;
                }
            }
        } else {
            LOG.e(TAG, "Unable to load video asset from path! Cache directory returned null!");
        }
        return path;
    }

    /**
     * Plays this video player by linking the video to the Local asset stored in the filesystem
     */
    public void playVideoAsset (String assetFilename) {
        // copy the asset into the cache directory if it is not there yet
        String path = getPathFromVideoAsset(assetFilename);
        // The path is stored on the shared open op, which opens it instead of the current item's
        // URL and then clears it. The op is posted directly, without startPlay's buffering
        // indicator or start event.
        if (path != null) {
            mOpenVideoOp.setLocalVideo(path);
            mHandler.post(mOpenVideoOp);
        }

    }

    public void onEventMainThread(CCUpdateEvent ccUpdateEvent) {
        // Reapplying the scale mode repositions the captions for the new preferences. Before the
        // first output placement mScaleMode is null, and only the preferences are applied.
        if (mScaleMode != null) {
            setPlayerOutputPosition(mScaleMode);
        }
        mCaptionHelper.applyCaptionPreferences();
    }

    /**
     * Plays the requested video. Requests that follow each other too closely are delayed
     * so that only the last one is played.
     *
     * @param playVideoEvent
     */
    public void onEventMainThread(final PlayVideoEvent playVideoEvent) {

        // Play requests are ignored entirely while an ad is playing.
        if (!mIsInAdMode) {

            Runnable playVideoRunnable = new Runnable() {
                @Override
                public void run() {
                    // The time is recorded when the request runs, not when it arrives, so delayed
                    // requests are measured from the actual play.
                    mLastPlayVideoEventTime = System.currentTimeMillis();

                    LOG.d(TAG, "Playing video");

                    mVideoRendererView.clearCanvas();

                    if (mVideoControls != null) {
                        mVideoControls.setToPlay();
                    }

                    // When resuming from sleep, the current item and progress are kept, so
                    // ResumeVideoOp starts from the saved position. Otherwise the previous item,
                    // if it had played, is reported with its position before it is replaced.
                    if (mCurrentItem == null || (!mResumeFromSleep)) {
                        if (mCurrentItem != null)
                        {
                            if (mNexPlayer.getCurrentPosition()!=0) {
                                notifyVideoChange(mCurrentItem, mNexPlayer.getCurrentPosition());
                            }
                        }
                        mCurrentItem = playVideoEvent.getVideoPlayed();
                        mCurrentProgress = playVideoEvent.getProgress();
                    }

                    // Analytics preparation runs here; the UI reset and the open are then queued
                    // on mHandler, in that order, behind any earlier ops.
                    doAnalyticsPrepare();
                    resetPlayer();
                    startPlay();
                }
            };

            long now = System.currentTimeMillis();
            // Example: a request 1,500 ms after the last handled one runs at once. One 400 ms
            // after is delayed by 1,000 ms, and a newer request in that window cancels it, so only
            // the last of a burst plays.
            if (now - mLastPlayVideoEventTime > ALLOWED_PLAY_VIDEO_EVENT_RATE) {
                mHandler.post(playVideoRunnable);
            }
            else {
                mFlowControlHandler.removeCallbacksAndMessages(null);
                mFlowControlHandler.postDelayed(playVideoRunnable, ALLOWED_PLAY_VIDEO_EVENT_RATE);
            }
        }

    }

    /**
     * Safely closes and releases the NexPlayer.
     */
    public void releasePlayer()
    {

        // Analytics stop before the release is queued, while the player can still report its
        // position.
        if (mNexPlayer != null && mNexPlayer.isInitialized()) {
            doAnalyticsPlayerStopped();
            mHandler.post(mReleaseVideoOp);
        }
        else {
            LOG.d(TAG, "Player already released.");
        }

    }

    /**
     * Safely closes NexPlayer and notifies the listener once it is released.
     */
    public void releasePlayer(@Nullable OnPlayerReleaseListener callback) {
        // Each call builds its own op with a fresh last-seen state, and the callback fires once
        // that op has released the player.
        if(mNexPlayer != null && mNexPlayer.isInitialized()) {
            // The player has been initialized. Release it.
            mHandler.post(new CloseVideoOp(true, callback));
        }
    }

    private Runnable mErrorResetRunnable = new Runnable() {
        @Override
        public void run() {
            // A playing or paused player is only stopped here, which leaves mPlayerState at
            // BEGINNING_OF_ON_ERROR for onAsyncCmdComplete to resolve. Other states are closed
            // now, and the flow ends at END_OF_ON_ERROR.
            int state = mNexPlayer.getState();

            if(state == 3|| state ==  4) {
                mHandler.post(mStopVideoOp);
            } else {
                mHandler.post(mCloseVideoOp);
                mPlayerState = PlayerFlowState.END_OF_ON_ERROR;
            }

            mVideoRendererView.clearCanvas();
            // Progress is zeroed through setProgress, which also redraws the controls.
            setProgress(0, 0);
            mIsSeeking = false;
            mIsBuffering = false;
        }
    };

    private void resetPlayer() {

        // The runnable is created once and reused; posting it puts the UI reset behind any ops
        // already queued.
        if (mResetPlayerRunnable ==null) {
            mResetPlayerRunnable = new Runnable() {
                @Override
                public void run() {
                    mIsSeeking = false;
                    mIsBuffering = false;
                    mIsBufferingToCatchUp = false;

                    if(mCaptionHelper != null) {
                        // For each new video, caption rendering returns to the 608 channel and is
                        // cleared.
                        mCaptionHelper.is608Channel(true);
                        mCaptionHelper.clearCaptionString();
                    }

                    mVideoRendererView.clearCanvas();
                    mErrorView.setVisibility(View.INVISIBLE);
                    if(mVideoControls !=null) {

                        mVideoControls.setMax(0);
                        mVideoControls.setProgress(0);
                        mVideoControls.setSecondaryProgress(0);
                    }
                }
            };
        }

        mHandler.post(mResetPlayerRunnable);
    }

    @Override
    public boolean isPlayerClosed() {
        // Only state 1 counts as closed.
        return mNexPlayer.getState() == 1;
    }

    /**
     * A user pause also pauses an active ad through its callbacks, which a buffering halt does not
     * do.
     */
    private void doAnalyticsPlayerPaused() {
        LOG.d(TAG, "analytics-paused");
        mConvivaTracker.pauseTracking();
        if (mOmnitureTracker !=null) {
            mOmnitureTracker.stop(mNexPlayer.getCurrentPosition());
        }

        if(mVideoAdPlayer != null) {
            mVideoAdPlayer.pauseAd();
        }
    }

    /**
     * Used for buffering and for playing-to-paused transitions; unlike doAnalyticsPlayerPaused, it
     * leaves the ad callbacks alone.
     */
    private void doAnalyticsPlayerPlaybackHalted() {
        LOG.d(TAG, "analytics-playback-halted");
        mConvivaTracker.pauseTracking();
        if (mOmnitureTracker !=null) {
            mOmnitureTracker.stop(mNexPlayer.getCurrentPosition());
        }
    }

    /**
     * Called on pause, on release, and when the player drops from playing or paused to stopped.
     */
    protected void doAnalyticsPlayerStopped(){
        LOG.d(TAG, "analytics-stop");
        mConvivaTracker.stopTracking();

        if (mOmnitureTracker!=null) {
            mOmnitureTracker.stop(mNexPlayer.getCurrentPosition());
        }
    }

    private void doAnalyticsPlayerStarted(){
        LOG.d(TAG, "analytics-start");
        mConvivaTracker.startTracking(mNexPlayer);

        if (mOmnitureTracker !=null) {
            mOmnitureTracker.play(mNexPlayer.getCurrentPosition());
        }
    }

    private void doAnalyticsPlayerResumed() {
        LOG.d(TAG, "analytics-resumed");
        mConvivaTracker.resumeTracking(mNexPlayer);

        if (mOmnitureTracker !=null) {
            mOmnitureTracker.play(mNexPlayer.getCurrentPosition());
        } else if(mCurrentItem instanceof NFLVideo) {
            mOmnitureTracker =  AnalyticEventWatcher.getInstance().createVideoTracker((NFLVideo) mCurrentItem);
            mOmnitureTracker.play(mNexPlayer.getCurrentPosition());
        }

        if(mVideoAdPlayer != null) {
            mVideoAdPlayer.resumeAd();
        }
    }

    private void doAnalyticsPrepare() {
        LOG.d(TAG, "analytics-prepare");
        // Each NFLVideo gets a new tracker opened with mDuration. Any other item resets tracking
        // and closes the existing tracker, if there is one.
        if( mCurrentItem instanceof NFLVideo) {
            mConvivaTracker.prepare((NFLVideo) mCurrentItem);
            mOmnitureTracker =  AnalyticEventWatcher.getInstance().createVideoTracker((NFLVideo) mCurrentItem);
            mOmnitureTracker.open(mDuration);
        } else {
            // reset tracking and discard object
            mConvivaTracker.stopTracking();
            mConvivaTracker.reset();
            if(mOmnitureTracker!=null) {
                mOmnitureTracker.close();
            }
        }
    }

    /**
     * Leaves ad mode on the controls, or stops the video and requests an ad.
     *
     * @param adEvent
     */
    public void onEventMainThread(AdModeNotificationEvent adEvent) {

        // ERROR only takes the controls out of ad mode.
        if(AdModeNotificationEvent.ERROR == adEvent.getAdState()) {

            if (mVideoControls !=null) {
                mVideoControls.setAdMode(false);
            }

        } else if(AdModeNotificationEvent.STARTED == adEvent.getAdState()) {

            // An ad start cancels pending play requests and every queued op, and drops the current
            // item. It then wraps the event's callback and asks VideoAdSession for an ad, passing
            // this fragment's ad player and video container.
            mIsInAdMode = true;

            // Reset the flow control and stop player.
            mFlowControlHandler.removeCallbacksAndMessages(null);
            mHandler.removeCallbacksAndMessages(null);
            mCurrentItem = null;

            VideoAdSession videoAdSession = VideoAdSession.getInstance();

            mAdEventCallback.mWrappedEventCallback = adEvent.getAdEventCallback();

            videoAdSession.requestAd(getActivity(), adEvent.getAdTag(), mVideoAdPlayer, mVideoContainer, mAdEventCallback);
        }
    }

    private void updatePreferredBitrate() {
        NexContentInformation info = mNexPlayer.getContentInfo();
        // Searches the current video stream for the track whose ID matches the current track ID
        // and stores that track's bandwidth; if none matches, nothing is stored.
        int streamNumber = info.mCurrVideoStreamID;
        if (info.mArrStreamInformation != null) {
            int currTrackId = info.mArrStreamInformation[streamNumber].mCurrTrackID;
            int trackCount = info.mArrStreamInformation[streamNumber].mTrackCount;
            for (int trackIndex = 0; trackIndex < trackCount; trackIndex++) {
                if (currTrackId == info.mArrStreamInformation[streamNumber].mArrTrackInformation[trackIndex].mTrackID) {
                    LOG.d(TAG, "H264 Profile Selected: %d", info.mVideoProfile);
                    int currentBitrate = info.mArrStreamInformation[streamNumber].mArrTrackInformation[trackIndex].mBandWidth;
                    LOG.d(TAG, "Status report - Video Bitrate: %s", currentBitrate);

                    VideoBitratePreference.getInstance().setDesiredBitrate(currentBitrate);
                    // 66 is the H264 baseline profile
                    if (info.mVideoProfile == 66) {
                        LOG.w(TAG, "H264 Baseline Profile not fully compatible...");
                    }
                    return;
                }
            }
        }
    }

    private class DisplayBufferStatusRunnable implements Runnable {

        /**
         * The status is set before the post; the runnable reads it only when it runs.
         */
        public void setStatus(String status) {
            this.mStatus = status;
        }

        private String mStatus;

        @Override
        public void run() {
            mBufferingLayout.setVisibility(View.VISIBLE);
            mBufferingTextView.setText(mStatus);
        }
    }

    /**
     * Based on the current state of the player, this will execute the appropriate operation. Since all NexPlayer
     * commands are asynchronous, it needs a chain of runnable to run after each successes.  When the state is
     * expected, it will continue the chain of runnables otherwise it will fail or wait.
     */
    private class OpenVideoOp implements Runnable {

        /**
         * Set only by playVideoAsset and cleared after the local open, so later runs stream the
         * current item.
         */
        String mPathToLocalVideo;
        /**
         * Last state seen, so each close or stop command is sent once per state even though the op
         * requeues many times.
         */
        int mPreviousState;

        public void setLocalVideo (String path) {
            mPathToLocalVideo = path;
        }
        @Override
        public void run() {

            if( mNexPlayer != null) {

                int nexPlayerOriginalState = mNexPlayer.getState();

                if (mPreviousState != nexPlayerOriginalState) {
                    LOG.d(TAG, "Open command in progress...");
                }

                // A closed or ready player is opened. A stopped one is closed once and requeued,
                // and a playing or paused one is stopped once and requeued. Example from playing:
                // stop and requeue, then see stopped, close and requeue, then see closed and open.
                switch (nexPlayerOriginalState) {
                    case 0:
                    case 1: {
                        if (mPreviousState != nexPlayerOriginalState) {
                            debugPlayerState();
                        }
                        mPreviousState = nexPlayerOriginalState;

                        if (TextUtils.isEmpty(mPathToLocalVideo)) {
                            runStreamingVideo();
                        } else {
                            runLocalVideo();
                        }

                    }
                    break;
                    case 2: {
                        if (mPreviousState != nexPlayerOriginalState) {
                            boolean stopResult = (mNexPlayer.close()==0);
                            LOG.d(TAG, "Close Command Result: %b", stopResult);
                            debugPlayerState();
                        }

                        mPreviousState = nexPlayerOriginalState;
                        reQueueOp();

                    }
                    break;
                    case 3:
                    case 4: {
                        if (mPreviousState != nexPlayerOriginalState) {
                            boolean stopResult = (mNexPlayer.stop()==0);
                            LOG.d(TAG, "Stop Command Result: %b", stopResult);
                            debugPlayerState();
                        }
                        mPreviousState = nexPlayerOriginalState;
                        reQueueOp();
                    }
                    break;

                    // An unknown state requeues only on first sight; if the same unknown state
                    // repeats, the chain ends without opening.
                    default: {
                        if (mPreviousState != nexPlayerOriginalState) {
                            LOG.d(TAG, "Player appears to be uninitialized.");
                            debugPlayerState();
                            reQueueOp();
                        }

                        mPreviousState = nexPlayerOriginalState;
                    }
                    break;
                }

            }

        }

        public void runLocalVideo() {

            //Open Local Media
            mNexPlayer.open(mPathToLocalVideo, null, null, 0, 0, 0);

            mPathToLocalVideo = null;
        }

        private void reQueueOp() {
            // Removing first keeps at most one copy of the op queued; the front-of-queue post lets
            // the chain run before other queued work.
            mHandler.removeCallbacks(this);
            mHandler.postAtFrontOfQueue(this);
        }

        public void runStreamingVideo() {
            LOG.d(TAG, "Attempting to start streaming video.");
            // With no current item nothing is opened.
            if(mCurrentItem != null) {
                if (mVideoControls != null) {

                    if(mCurrentItem instanceof NFLVideo) {
                        mVideoControls.setVideo(mCurrentItem);
                        if (((NFLVideo) mCurrentItem).isLive()) {
                            mVideoControls.setLiveMode(true);
                            mVideoControls.setActualStartTime(((NFLVideo) mCurrentItem).getActualStartTime());
                        } else {
                            mVideoControls.setLiveMode(false);
                        }
                    } else {
                            mVideoControls.setVideo(null);

                    }
                }

                LOG.d(TAG, "Video: %s", mCurrentItem.getVideoUrl());

                setNexPlayerVideoBitrate();

                //Open Media
                int result = mNexPlayer.open(mCurrentItem.getVideoUrl(), null, null, 1, 0, BUFFER_TIME);

                // Live videos reset the reference to 0, so setProgress captures the first progress
                // after this open; other videos get -1.
                if(mCurrentItem.getVideoIdentifier() != null && ((NFLVideo) mCurrentItem).isLive()) {
                    mLiveStartTime = 0;
                } else {
                    mLiveStartTime = -1;
                }

                // A nonzero open result requeues the op at the front, which repeats the whole
                // state check.
                if(result == 0 && !mIsInAdMode) {
                    LOG.d(TAG, "Successfully started video playback.");
                } else if(result != 0 ){
                    LOG.d(TAG, "Failed to start video. Reattempting...");
                    reQueueOp();
                }

            }

        }

        private void setNexPlayerVideoBitrate() {

            // Elements 0 and 1 of the range are used as its lower and upper bounds.
            int[] bitrates = VideoBitratePreference.getInstance().getBitrateRange();
            LOG.d(TAG, "Setting bitrate allowed range: %s -> %s", bitrates[0], bitrates[1]);
            //Set the max and min bandwidth

            mNexPlayer.setVideoBitrates(bitrates, 5);

            Integer keptBitrate = VideoBitratePreference.getInstance().getDesiredBitrate();
            // A stored preference makes playback start at the nearest bitrate, capped at the
            // range's upper bound. Example: a preference of 2,500,000 with an upper bound of
            // 2,000,000 starts near 2,000,000.
            if (keptBitrate != null && keptBitrate > 0) {
                LOG.d(TAG, "Setting preferred bitrate: %s", VideoBitratePreference.getInstance().getDesiredBitrate());
                // Start at the bitrate nearest to the preferred one
                mNexPlayer.setProperty(NexPlayer.NexProperty.START_NEARESTBW, Math.min(keptBitrate, bitrates[1]));
            }
        }
    }

    private class ResumeVideoOp implements Runnable {
        @Override
        public void run() {
            if(mNexPlayer != null && mNexPlayer.isInitialized()) {
                LOG.d(TAG, "Resume command in progress...");
                int nexPlayerOriginalState = mNexPlayer.getState();
                // A stopped player starts from 0 when there is no item, from the position saved in
                // onPause when resuming from sleep, and otherwise from mCurrentProgress. A paused
                // player resumes in place, and ready, closed and playing players only log. Every
                // start or resume clears mResumeFromSleep.
                switch (nexPlayerOriginalState) {
                    case 0:
                    case 1: {
                        LOG.e(TAG, "Nothing loaded to resume from!");
                        debugPlayerState();
                        break;
                    }
                    case 2: {
                        if(mCurrentItem == null) {
                            LOG.d(TAG, "Resuming playback (Starting from beginning).");
                            mNexPlayer.start(0);
                            mResumeFromSleep = false;
                        } else {
                            if(mResumeFromSleep) {
                                LOG.d(TAG, "Resuming playback from sleep...");
                                SharedPreferences prefs = getActivity().getSharedPreferences("NFLNOW_APP", Context.MODE_PRIVATE);
                                mNexPlayer.start(prefs.getInt(RESUME_VIDEO_POS, 0));
                                mResumeFromSleep = false;
                            } else {
                                LOG.d(TAG, "Resuming playback from %d msec", mCurrentProgress);
                                mNexPlayer.start(mCurrentProgress);
                                mResumeFromSleep = false;
                            }
                        }
                        debugPlayerState();
                        break;
                    }

                    case 3: {
                        LOG.e(TAG, "Cancelling resume request. Playback already in progress!");
                        debugPlayerState();
                        break;
                    }

                    case 4: {
                        LOG.d(TAG, "Resuming playback.");
                        mNexPlayer.resume();
                        mResumeFromSleep = false;
                        debugPlayerState();
                        break;
                    }
                    default: {
                        debugPlayerState();
                    }
                }
            }
        }
    }

    private class PauseVideoOp implements Runnable {
        @Override
        public void run() {
            if(mNexPlayer != null && mNexPlayer.isInitialized()) {
                LOG.d(TAG, "Pause command in progress...");
                int nexPlayerOriginalState = mNexPlayer.getState();
                // Only a playing player is paused; every other state just logs.
                switch(nexPlayerOriginalState) {
                    case 0:
                    case 1:
                    case 2: {
                        LOG.e(TAG, "Unable to pause video. Video player is not ready!");
                        debugPlayerState();
                        break;
                    }
                    case 3: {
                        LOG.d(TAG, "Pausing playback.");
                        mNexPlayer.pause();
                        debugPlayerState();
                        break;
                    }
                    case 4: {
                        LOG.e(TAG, "Video player is already paused!");
                        debugPlayerState();
                        break;
                    }
                    default: {
                        debugPlayerState();
                    }
                }

            }
        }
    }

    private final class StopVideoOp implements Runnable {
        private final boolean mForceStop;
        private StopVideoOp(boolean forceStop) {
            mForceStop = forceStop;
        }
        @Override
        public void run() {
            if(mNexPlayer != null && mNexPlayer.isInitialized()) {
                LOG.d(TAG, "Stop command in progress...");
                int nexPlayerOriginalState = mNexPlayer.getState();
                // Playing and paused players are stopped; ready, closed and stopped ones are left
                // as they are.
                switch (nexPlayerOriginalState) {
                    case 0: {
                        LOG.e(TAG, "Unable to stop video. Video player is not ready!");
                        debugPlayerState();
                        break;
                    }
                    case 1: {
                        LOG.d(TAG, "Unable to stop video. Video player is closed!");
                        debugPlayerState();
                        break;
                    }
                    case 2: {
                        LOG.d(TAG, "Unable to stop video. Video player is already stopped!");
                        debugPlayerState();
                        break;
                    }
                    case 3: {
                        LOG.d(TAG, "Stopping playback.");
                        mNexPlayer.stop();
                        debugPlayerState();
                        break;
                    }
                    case 4:{
                        LOG.d(TAG, "Switching from pause to stop.");
                        mNexPlayer.stop();
                        debugPlayerState();
                        break;
                    }
                    default: {
                        debugPlayerState();
                    }
                }

                // The queue is cleared whether or not a stop was actually sent.
                if (mForceStop) {
                    mHandler.removeCallbacksAndMessages(null);
                }
            }
        }
    }

    private final class CloseVideoOp implements Runnable {
        private OnPlayerReleaseListener mCallback;
        private boolean mDoRelease;
        /**
         * Last state seen, so each stop or close is sent once per state across requeues.
         */
        private int mPreviousState;
        private CloseVideoOp(boolean doRelease) {
            mDoRelease = doRelease;
        }
        private CloseVideoOp(boolean doRelease, OnPlayerReleaseListener callback) {
            mDoRelease = doRelease;
            mCallback = callback;
        }
        @Override
        public void run() {
            if(mNexPlayer != null && mNexPlayer.isInitialized()) {

                int nexPlayerOriginalState = mNexPlayer.getState();

                if(mPreviousState != nexPlayerOriginalState) {
                    if (mDoRelease) {
                        LOG.d(TAG, "Release command in progress...");
                    } else {
                        LOG.d(TAG, "Close command in progress...");
                    }
                }

                // Plain close: while playing or paused it stops once and requeues, and when
                // stopped it closes once and stops requeueing. Release: it also requeues after the
                // close until the player reports closed, then releases it.
                switch(nexPlayerOriginalState) {

                    // A ready player has nothing to close and the op does not requeue.
                    case 0: {

                        if(mPreviousState != nexPlayerOriginalState) {
                            debugPlayerState();
                        }
                        mPreviousState = nexPlayerOriginalState;
                    }
                    break;
                    case 1: {

                        if(mPreviousState != nexPlayerOriginalState) {
                            // Release order: clear and reset the surface, release the player and
                            // detach its listeners, release the renderer and the codec factory,
                            // notify the callback, then drop everything queued on mHandler.
                            if (mDoRelease) {
                                LOG.d(TAG, "Releasing player...");
                                mVideoRendererView.clearCanvas();
                                mVideoRendererView.resetSurface();
                                mNexPlayer.release();
                                mNexPlayer.setListener(null);
                                mNexPlayer.setVideoRendererListener(null);
                                mVideoRendererView.release();
                                mNexALFactory.release();

                                if (mCallback != null) {
                                    mCallback.onPlayerRelease();
                                }

                                // Any op posted behind the release is discarded here.
                                mHandler.removeCallbacksAndMessages(null);
                            }
                            debugPlayerState();
                        }

                        // A release resets the tracked state, so a later player can be released.
                        mPreviousState = mDoRelease ? 0 : nexPlayerOriginalState;
                    }
                    break;
                    case 2: {
                        if(mPreviousState != nexPlayerOriginalState) {
                            boolean closeResult = (mNexPlayer.close()==0);
                            LOG.d(TAG, "Close Command Result: %b", closeResult);
                            debugPlayerState();
                        }
                        mPreviousState = nexPlayerOriginalState;

                        if(mDoRelease) {
                            reQueueOp();
                        }

                    }
                    break;
                    case 3:
                    case 4: {
                        if(mPreviousState != nexPlayerOriginalState) {
                            boolean stopResult = (mNexPlayer.stop()==0);
                            LOG.d(TAG, "Stop Command Result: %b", stopResult);
                            debugPlayerState();
                        }
                        mPreviousState = nexPlayerOriginalState;
                        reQueueOp();
                    }
                    break;

                    // Unknown states are only logged and the op does not requeue.
                    default: {
                        if(mPreviousState != nexPlayerOriginalState) {
                            debugPlayerState();
                        }
                        mPreviousState = nexPlayerOriginalState;
                    }
                    break;
                }

            }
        }

        private void reQueueOp() {
            mHandler.removeCallbacks(this);
            mHandler.postAtFrontOfQueue(this);
        }
    }


    /**
     * Plays ads through the same NexPlayer and reports to the ad callbacks registered while in ad
     * mode; every method does nothing outside ad mode.
     */
    private class VideoAdPlayer implements com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer {

        /**
         * Filled only while in ad mode; postErrorEvent also walks this list to report ad errors.
         */
        ArrayList<VideoAdPlayerCallback> mAdPlayerCallbacks = new ArrayList<VideoAdPlayerCallback>();

        @Override
        public void playAd() {
            if( mIsInAdMode) {
                LOG.d(TAG, "playAd");
                for (VideoAdPlayerCallback adPlayerCallback : mAdPlayerCallbacks) {
                    adPlayerCallback.onPlay();
                }

                // The controls switch to ad mode through the view-update handler, which
                // tearDownPlayer empties.
                mViewUpdateHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(mVideoControls !=null) {
                            mVideoControls.setAdMode(true);
                        }
                    }

                });
            }

        }

        @Override
        public void loadAd(String url) {
            if(mIsInAdMode) {

                // flow control
                mFlowControlHandler.removeCallbacksAndMessages(null);
                // Pending play requests and queued ops are cancelled, so the ad open is the only
                // command chain.
                mHandler.removeCallbacksAndMessages(null);

                LOG.d(TAG, "loadAd %s", url);

                Video adVideo = new Video();
                adVideo.setVideoUrl(url);

                // The ad URL becomes the current item, and the open op streams it.
                mCurrentItem = new Video();
                mCurrentItem.setVideoUrl(url);

                mAdEventCallback.onLoaded();

                // A progress of -1 makes getAdProgress return null until the first onTime update.
                mSetProgressRunnable.setTime(-1, -1);

                LOG.d(TAG, "Open Command Sent");
                startPlay();

            }
        }

        @Override
        public void stopAd() {
            if(mIsInAdMode) {
                LOG.d(TAG, "stopAd");
                mHandler.post(mStopVideoOp);
                // The onEnded callbacks are posted on the root view, after the stop has been
                // queued.
                mRoot.post(new Runnable() {
                    @Override
                    public void run() {
                        for(VideoAdPlayerCallback adPlayerCallback: mAdPlayerCallbacks) {
                            adPlayerCallback.onEnded();
                        }
                    }
                });

                mCurrentItem = null;

                mViewUpdateHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mVideoControls !=null) {
                            mVideoControls.setAdMode(false);
                        }

                    }
                });

            }
        }

        @Override
        public void pauseAd()
        {
            // Pause callbacks run directly, whereas resumeAd posts its callbacks through the root
            // view.
            if(mIsInAdMode) {
                LOG.d(TAG, "pauseAd");
                for(VideoAdPlayerCallback adPlayerCallback: mAdPlayerCallbacks) {
                    adPlayerCallback.onPause();
                }
            }

        }

        @Override
        public void resumeAd() {
            if(mIsInAdMode) {
                LOG.d(TAG, "resume");
                mRoot.post(new Runnable() {
                    @Override
                    public void run() {
                        for (VideoAdPlayerCallback adPlayerCallback : mAdPlayerCallbacks) {
                            adPlayerCallback.onResume();
                        }

                    }
                });
            }
        }

        @Override
        public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
            if(mIsInAdMode) {
                mAdPlayerCallbacks.add(videoAdPlayerCallback);
            }
        }

        @Override
        public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
            if(mIsInAdMode) {
                mAdPlayerCallbacks.remove(videoAdPlayerCallback);
            }
        }

        @Override
        public VideoProgressUpdate getAdProgress() {

            VideoProgressUpdate progress = null;

            if(mIsInAdMode) {

                long position = mSetProgressRunnable.getProgressTime();

                // The position is capped at the duration, and a negative position, such as the -1
                // set by loadAd, yields null. Example: 16,000 with a duration of 15,000 reports
                // 15,000 of 15,000.
                position = Math.min(mDuration, position);

                if (position >= 0) {
                    progress = new VideoProgressUpdate(position, mDuration);
                }
            }

            return progress;
        }
    }

    /**
     * Wraps the callback from the latest ad-start event. Completion and errors leave ad mode,
     * forward to the wrapped callback and post an AdModeNotificationEvent.
     */
    private class DefaultAdEventCallback extends VideoAdSession.AdEventCallback {

        private VideoAdSession.AdEventCallback mWrappedEventCallback;

        @Override
        public void onComplete() {
            mIsInAdMode = false;
            if (mWrappedEventCallback !=null) {
                mWrappedEventCallback.onComplete();
            }
            // FINISHED goes out on CommBus for other listeners; this fragment's ad handler acts
            // only on ERROR and STARTED.
            CommBus.getInstance().post(new AdModeNotificationEvent(AdModeNotificationEvent.FINISHED));
        }

        @Override
        public void onError() {
            mIsInAdMode = false;
            if (mWrappedEventCallback !=null) {
                mWrappedEventCallback.onError();
            }
            CommBus.getInstance().post(new AdModeNotificationEvent(AdModeNotificationEvent.ERROR));
        }

        @Override
        public void onLoaded() {
            if (mWrappedEventCallback !=null) {
                mWrappedEventCallback.onLoaded();
            }
        }
    }

    /**
     * Holds the latest position and buffer amount. Posting it draws them on the controls, and
     * getProgressTime gives other code the last position seen.
     */
    private class SetProgressRunnable implements Runnable {

        private int mProgress;

        private int mBufferProgress;

        public int getProgressTime() {
            return mProgress;
        }

        public void setTime(int time, int bufferTime) {
            mProgress = time;
            mBufferProgress = bufferTime;
        }
        @Override
        public void run() {
            if (mVideoControls !=null) {
                mVideoControls.setProgress(mProgress);
                // The secondary bar is the position plus the buffer amount. Example: a position of
                // 30,000 and a buffer of 8,000 draw it at 38,000.
                mVideoControls.setSecondaryProgress(mProgress + mBufferProgress);
            }
        }
    }

}
