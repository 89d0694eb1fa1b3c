/*
 * Drives a remote-playback control screen for media being cast through the cast companion
 * library's VideoCastManager, mirroring the receiver's title, artwork, status, seek position and
 * caption state. On each resume it registers an inner consumer for cast callbacks and reads launch
 * options, plus any remote media already loaded, from the fragment arguments. From these it
 * derives a local playback state that the play button, seek bar and polling task all consult; on
 * pause it unregisters the consumer and cancels pending handler work. A main-thread Handler runs a
 * self-rescheduling task that polls position and duration and refreshes player status. Votes, skip
 * and zoom actions are posted as events on the shared bus, and the screen closes itself through
 * the host activity's back press when media finishes or the session drops, unless it is embedded.
 */
package com.callerix.now.fragments.video.screens;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.MediaRouteButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.sample.castcompanionlibrary.cast.player.IVideoCastController;
import com.google.sample.castcompanionlibrary.cast.player.OnVideoCastControllerListener;
import com.google.sample.castcompanionlibrary.utils.Utils;
import com.callerix.now.R;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.chromecast.VideoCaster;
import com.callerix.now.common.CommBus;
import com.callerix.now.common.PicLoader;
import com.callerix.now.common.ShareController;
import com.callerix.now.data.playlists.chromecast.ChromeCaptionToggle;
import com.callerix.now.data.playlists.chromecast.ChromecastReceiveMessage;
import com.callerix.now.data.playlists.chromecast.CurrentlyPlaying;
import com.callerix.now.data.playlists.chromecast.NFLVideoCast;
import com.callerix.now.data.playlists.controller.QueueMaster;
import com.callerix.now.events.navigation.ChromeCastVideoNavigationEvent;
import com.callerix.now.events.video.ForwardEvent;
import com.callerix.now.events.video.ThumbsDownEvent;
import com.callerix.now.events.video.ThumbsUpEvent;
import com.callerix.now.fragments.base.BaseFragment;
import com.callerix.now.presentation.factory.UIHelperFactory;
import com.callerix.now.presentation.factory.variants.ChromecastUIHelper;
import com.callerix.now.util.Lumberjack;
import com.callerix.now.util.Util;
import com.callerix.now.util.image.AlphaUtil;
import com.callerix.now.util.image.BlurTransform;

import java.util.List;

/**
 * Handles the logic and UI of the Chromecast Fragment.
 */
public class ChromecastFragment extends BaseFragment
    implements IVideoCastController, OnVideoCastControllerListener {

  /* Class Fields ------------------------------------------------------------ */
  private static final String             TAG                     = ChromecastFragment.class.getSimpleName();
  private static final Lumberjack         LOG                     = new Lumberjack(false);
  private static final int                LAYOUT                  = R.layout.fragment_chromecast;
  private static final int                LAYOUT_GAMEDAY          = R.layout.fragment_chromecast_gameday;
  /**
   * Argument keys written by newInstance and read back in onCreateView and onInitLoadMediaInfo;
   * SHOW_THUMB is public so code outside the class can use the same key.
   */
  private static final String             GO_FULLSCREEN_ON_ZOOM   = "fullscreenOnZoom";
  private static final String             IS_EMBEDDED             = "isEmbedded";
  private static final String             SHOW_CAST_BUTTON        = "showCastButton";
  public  static final String             SHOW_THUMB              = "showThumb";
  /**
   * Polling interval for UpdateSeekbarTask; restartTrickplayTimer schedules the first tick after a
   * tenth of it (100 ms).
   */
  private static final long               ONE_SECOND_IN_MS        = 1000;
  /**
   * One shared message object whose JSON string is sent each time the caption button is tapped;
   * nothing in this class changes its contents.
   */
  private static final ChromeCaptionToggle TOGGLE_CC               = new ChromeCaptionToggle();

  /* Instance fields --------------------------------------------------------- */
  private boolean                         mIsEmbedded             = false;
  /**
   * Recreated in each setupChromeCast and removed in teardown, so exactly one consumer is
   * registered between a resume and the following pause.
   */
  private ChromeCastConsumer              mCastConsumer;
  private VideoCastManager                mVideoCastManager;
  /**
   * Local copy of a MediaStatus player state that togglePlayback, onStopTrackingTouch and
   * UpdateSeekbarTask branch on; it is set ahead of the receiver's confirmation and then
   * overwritten by updatePlayerStatus.
   */
  private int                             mPlaybackState;
  private ImageButton                     mPlay;
  private SeekBar                         mSeek;
  private TextView                        mTimeEnd;
  private TextView                        mTimeNow;
  private TextView                        mStatus;
  private TextView                        mTitle;
  private ImageButton                     mThumbUp;
  private ImageButton                     mThumbDown;
  private ImageButton                     mShare;
  private ImageButton                     mSkip;
  private ImageButton                     mCCaptions;
  private ImageButton                     mZoomout;
  private ProgressBar                     mProgress;
  private View                            mThumbLayout;
  private View                            mVideoControls;
  private ImageView                       mThumb;
  private ImageView                       mBlurBackground;
  private MediaRouteButton                mCastButton;
  /**
   * Chooses what OnZoomOut does: false closes the screen, true posts a navigation event.
   */
  private boolean mZoomButtonGoFullscreen = false;
  /**
   * Stays true until the first pause or the first playing, paused or buffering status; while true,
   * an idle-finished status neither sets mFlagToClose nor counts in isVideoFinished.
   */
  private boolean                         mIsFresh = true;
  /**
   * Set by adjustControllersForLiveStream; makes showLoading keep the thumbs layout hidden even
   * when not loading.
   */
  private boolean                         mIsLive = false;
  /**
   * Hold View visibility constants rather than booleans so they can be passed straight to
   * setVisibility.
   */
  private int                             mShowCastButton = View.VISIBLE;
  private int                             mShowThumb = View.VISIBLE;
  /**
   * Bound to the main looper so seek-bar updates run on the UI thread; every stop clears all
   * callbacks on it, not only the polling task.
   */
  private Handler                         mHandler;
  /**
   * Only read at the end of onResume, so a close requested elsewhere (onReady failure, a finished
   * status) takes effect on the next resume.
   */
  private boolean                         mFlagToClose = false;

  /**
   * Obtained in onAttach; the lifecycle calls onCreateView, onResume, onPause and onDestroy are
   * forwarded to it.
   */
  private ChromecastUIHelper mUIHelper;



  /* Constructors ------------------------------------------------------------ */

  /**
   * Empty public constructor for Fragments.
   */
  public ChromecastFragment() {
    super();
  }

  /**
   * Creates a new instance of the Class.
   */
  @NonNull
  public static ChromecastFragment newInstance(boolean isCastButtonVisible, boolean goFullscreenOnZoom, boolean showThumb, boolean isEmbedded) {
    // The same bundle is later handed to onInitLoadMediaInfo, which may write a "media" entry into
    // it and reads a "shouldStart" key not set here, defaulting to true.
    Bundle         bundle   = new Bundle();
    ChromecastFragment frag = new ChromecastFragment();

    bundle.putBoolean(SHOW_THUMB,        showThumb);
    bundle.putBoolean(SHOW_CAST_BUTTON,  isCastButtonVisible);
    bundle.putBoolean(GO_FULLSCREEN_ON_ZOOM,    goFullscreenOnZoom);
    bundle.putBoolean(IS_EMBEDDED,       isEmbedded);
    frag.setArguments(bundle);

    return frag;
  }

  /* Fragment Life-Cycle Methods --------------------------------------------- */
  @Override
  public void onAttach(@NonNull final Activity activity) {
    super.onAttach(activity);

    // The helper is chosen by this class and by phone mode; the unchecked cast throws
    // ClassCastException if the factory returns any other helper type.
    mUIHelper = (ChromecastUIHelper) UIHelperFactory.getUIHelper(getClass(), Util.isPhoneMode(activity));
    mUIHelper.onAttach(null);
    mHandler = new Handler(Looper.getMainLooper());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

    View rootView;
    // IS_EMBEDDED picks the gameday layout; both layouts need every view fetched below except the
    // thumbnail and the thumbs buttons, which are the only ones null-checked later.
    if (!getArguments().getBoolean(IS_EMBEDDED, false)) {
      rootView = inflater.inflate(LAYOUT, container, false);
    } else {
      rootView = inflater.inflate(LAYOUT_GAMEDAY, container, false);
    }

    // The helper gets the root view before this fragment binds its own fields.
    mUIHelper.onCreateView(rootView);

    mThumb                  = (ImageView)        rootView.findViewById(R.id.video_thumb);
    mBlurBackground         = (ImageView)        rootView.findViewById(R.id.blur);
    mTitle                  = (TextView)         rootView.findViewById(R.id.title);
    mStatus                 = (TextView)         rootView.findViewById(R.id.status);
    mProgress               = (ProgressBar)      rootView.findViewById(R.id.progress_bar);
    mThumbLayout            = rootView.findViewById(R.id.thumbs);
    mThumbUp                = (ImageButton)      rootView.findViewById(R.id.video_controls_thumbs_up);
    mThumbDown              = (ImageButton)      rootView.findViewById(R.id.video_controls_thumbs_down);
    mPlay                   = (ImageButton)      rootView.findViewById(R.id.video_controls_play);
    mSkip                   = (ImageButton)      rootView.findViewById(R.id.video_controls_skip);
    mSeek                   = (SeekBar)          rootView.findViewById(R.id.video_controls_seek_bar);
    mTimeEnd                = (TextView)         rootView.findViewById(R.id.video_controls_remaining_time);
    mTimeNow                = (TextView)         rootView.findViewById(R.id.video_controls_current_time);
    mCCaptions              = (ImageButton)      rootView.findViewById(R.id.video_controls_cc);
    mShare                  = (ImageButton)      rootView.findViewById(R.id.video_controls_share);
    mZoomout                = (ImageButton)      rootView.findViewById(R.id.zoomout);
    mCastButton             = (MediaRouteButton) rootView.findViewById(R.id.chromecast);
    mVideoControls          =                    rootView.findViewById(R.id.video_controls);

    // Listeners here are set once per view; the zoom listener instead is attached in onResume and
    // cleared in onPause.
    setupButtons();

    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();

    mZoomout.setOnClickListener(new OnZoomOut());
    // Must run before isVideoFinished and the calls below, because it assigns mVideoCastManager,
    // which is still null on the first resume.
    setupChromeCast();
    setupClosedCaptioning();

    // Finished means either no connection and none in progress, or the receiver is idle because
    // playback finished after this screen stopped being fresh.
    if (isVideoFinished()) {
      mFlagToClose = true;
    }

    // On the first resume onReady has just set the state from the arguments; later resumes follow
    // a pause that cleared mIsFresh, so the status is resynced from the receiver.
    if(!mIsFresh) {
      updatePlayerStatus(VideoCaster.getLoadedMediaInfo());
    }

    try {
      // The mini controller is turned off while this full controller is visible and turned back on
      // in onPause.
      VideoCaster.setMiniControllerEnabled(false);
      // The remote info is only a presence check; the displayed data comes from
      // VideoCaster.getLoadedMediaInfo().
      MediaInfo mediaInfo = mVideoCastManager.getRemoteMediaInformation();
      if (mediaInfo != null) {
        updateClosedCaptionState(VideoCaster.getLoadedMediaInfo());
        updateMetadata(VideoCaster.getLoadedMediaInfo());
        restartTrickplayTimer();
      }
    } catch (TransientNetworkDisconnectionException e) {
      LOG.e(TAG, "Failed to update the metadata due to network issues", e);
    } catch (NoConnectionException e) {
      LOG.e(TAG, "Failed to update the metadata. No connection.", e);
    }

    mUIHelper.onResume();

    // Closing waits until the helper has resumed; the flag may come from isVideoFinished, from
    // onReady or from the updatePlayerStatus call above.
    if (mFlagToClose) {
      LOG.d(TAG, "Failure. Closing now.");
      closeActivity();
    }
  }

  @Override
  public void onPause() {
    mUIHelper.onPause();

    // Clearing mIsFresh means the next resume pulls status from the receiver and a finished idle
    // status then counts as finished.
    mIsFresh = false;
    stopTrickplayTimer();
    // Unregisters the cast consumer so callbacks stop reaching the paused fragment.
    teardown();
    VideoCaster.setMiniControllerEnabled(true);
    mZoomout.setOnClickListener(null);

    if (mHandler != null) {
      mHandler.removeCallbacksAndMessages(null);
    }

    super.onPause();
  }

  @Override
  public void onDestroy() {
    mUIHelper.onDestroy();

    super.onDestroy();
  }

  /* ChromeCast Methods ------------------------------------------------------ */
  private void setupChromeCast() {
    // A new consumer for each resume; the previous one was removed in teardown during onPause.
    mCastConsumer = new ChromeCastConsumer();
    VideoCastManager vidcast = VideoCaster.getInstance();
    // The route button on this view is registered with the manager again on every resume.
    vidcast.addMediaRouterButton(mCastButton);

    mVideoCastManager = VideoCaster.getInstance();
    mVideoCastManager.addVideoCastConsumer(mCastConsumer);

    // The fragment arguments, not saved state, are the source here, and ifCastingAddRemoteData may
    // write into them.
    onInitLoadMediaInfo(getArguments());
  }

  private void onInitLoadMediaInfo(@NonNull Bundle savedInstanceState) {
    LOG.d(TAG, "Preparing for playback.");
    // When connected with remote media loaded, the receiver's current media replaces the "media"
    // entry, so it takes precedence over whatever the caller supplied.
    ifCastingAddRemoteData(savedInstanceState);
    Bundle    mediaWrapper  = savedInstanceState.getBundle("media");
    mIsEmbedded             = savedInstanceState.getBoolean(IS_EMBEDDED,              false);
    // Missing keys default to showing the thumbnail and the cast button.
    mShowThumb              = savedInstanceState.getBoolean(SHOW_THUMB,               true) ? View.VISIBLE : View.GONE;
    mShowCastButton         = savedInstanceState.getBoolean(SHOW_CAST_BUTTON,         true) ? View.VISIBLE : View.GONE;
    mZoomButtonGoFullscreen = savedInstanceState.getBoolean(GO_FULLSCREEN_ON_ZOOM,   false);

    boolean shouldStartPlayback = savedInstanceState.getBoolean("shouldStart",    true);

    // These views may be absent from the layout, hence the null checks.
    if (mThumb    != null) mThumb.setVisibility(mShowThumb);
    if (mThumbUp  != null) mThumbUp.setVisibility(mShowThumb);
    if (mThumbDown!= null) mThumbDown.setVisibility(mShowThumb);

    MediaInfo mediaInfo = Utils.toMediaInfo(mediaWrapper);
    // The chosen media and start flag determine the initial local playback state.
    onReady(mediaInfo, shouldStartPlayback);
  }

  private boolean ifCastingAddRemoteData(@NonNull Bundle bundle) {
    // Returns true only when the remote media was fetched and stored; connection errors are logged
    // and leave the bundle unchanged.
    boolean result = false;

    if (VideoCaster.isConnected() && VideoCaster.isRemoteMediaLoaded()) {

      try {
        bundle.putBundle("media", Utils.fromMediaInfo(VideoCaster.getInstance().getRemoteMediaInformation()));
        result = true;
      } catch (TransientNetworkDisconnectionException e) {
        LOG.e(TAG, e, "Unable to load remote video.");
      } catch (NoConnectionException e) {
        LOG.e(TAG, e, "No connection found.");
      }
    }
    return result;
  }

  private void setupClosedCaptioning() {
    // A missing preference defaults to captions off, giving status 2.
    SharedPreferences settings   = getActivity().getSharedPreferences("NFLNOW_APP", Context.MODE_PRIVATE);
    boolean           useCaptions = settings.getBoolean("Captions", false);

    // 1 = captions enabled, 2 = captions disabled
    if (useCaptions) {
      updateClosedCaption(1);
    } else {
      updateClosedCaption(2);
    }
  }

  private void setupButtons() {
    // Errors are mapped to dialogs: transient disconnection, no connection, and anything else each
    // get their own message string.
    mPlay.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          onPlayPauseClicked(v);
        } catch(TransientNetworkDisconnectionException e) {
          LOG.e(TAG, e, "Failed to toggle playback due to temporary network issue");
          Utils.showErrorDialog(getActivity(), R.string.failed_no_connection_trans);
        } catch(NoConnectionException e) {
          LOG.e(TAG, e, "Failed to toggle playback due to network issues");
          Utils.showErrorDialog(getActivity(), R.string.failed_no_connection);
        } catch(Exception e) {
          LOG.e(TAG, e, "Failed to toggle playback due to other issues");
          Utils.showErrorDialog(getActivity(), R.string.failed_perform_action);
        }
      }
    });

    // Forwards seek events to this fragment's listener methods, catching every exception so none
    // reaches the framework.
    mSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        try {
          ChromecastFragment.this.onStopTrackingTouch(seekBar);
        } catch (Exception e) {
          LOG.e(TAG, "Failed to complete seek", e);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        try {
          ChromecastFragment.this.onStartTrackingTouch(seekBar);
        } catch (Exception e) {
          LOG.e(TAG, "Failed to start seek", e);
        }
      }

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The clock follows every progress change, both drags and programmatic updates from
        // updateSeekbar, so a drag shows its target time before release.
        mTimeNow.setText(Utils.formatMillis(progress));
        try {
          ChromecastFragment.this.onProgressChanged(seekBar, progress, fromUser);
        } catch (Exception e) {
          LOG.e(TAG, "Failed to set teh progress result", e);
        }
      }
    });

    mSkip.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Skipping is only announced on the bus; this screen does not change media itself.
        CommBus.getInstance().post(new ForwardEvent());
      }
    });

    mCCaptions.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          // Failures are only logged; the button's look is updated separately in updateCaptionIcon
          // from receiver data.
          mVideoCastManager.sendDataMessage(TOGGLE_CC.toJSONString());
        } catch (TransientNetworkDisconnectionException e) {
          LOG.e(TAG, "Failed to get the media", e);
        } catch (NoConnectionException e) {
          e.printStackTrace();
        }
      }
    });

    // The thumbs buttons are optional; thumbs up calls vote(false) because the argument means "is
    // down vote".
    if (this.mThumbUp != null && this.mThumbDown != null) {
      this.mThumbUp.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          vote(false);
        }
      });

      this.mThumbDown.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          vote(true);
        }
      });
    }

    this.mShare.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        share();
      }
    });
  }

  private void teardown() {
    mVideoCastManager.removeVideoCastConsumer(mCastConsumer);
  }

  /**
   * Example: feature 16 enabled, media with two tracks and captions enabled in preferences gives
   * 1; same with an empty or null track list gives 2; any failed condition keeps 3.
   */
  private void updateClosedCaptionState(MediaInfo mediaInfo) {
    // 1 = enabled, 2 = disabled, 3 = not available
    int captionStatus = 3;
    // 16 = captions preference feature
    if (mVideoCastManager.isFeatureEnabled(16)
        && null != mediaInfo
        && mVideoCastManager.getTracksPreferenceManager().isCaptionEnabled()) {

      List<MediaTrack> tracks = mediaInfo.getMediaTracks();
      captionStatus = (null != tracks && !tracks.isEmpty()) ? 1 : 2;
    }
    updateClosedCaption(captionStatus);
  }

  private void updateMetadata(MediaInfo mediaInfo) {
    // Null media is logged and ignored, leaving the previous title and images on screen.
    if (null == mediaInfo) {
      LOG.e(TAG, "Unable to update meta data. Meta data is null!");
      return;
    }

    LOG.d(TAG, "Updating casted video meta data on device.");
    MediaMetadata mm = mediaInfo.getMetadata();
    // Only the first image of the metadata is shown.
    if (!mm.getImages().isEmpty()) {
      Uri imageUrl = mm.getImages().get(0).getUrl();
      showImage(imageUrl);
    }

    // A missing title becomes an empty string because setLine1 takes a non-null value.
    setLine1(mm.getString(MediaMetadata.KEY_TITLE) != null ? mm.getString(MediaMetadata.KEY_TITLE) : "");

    // Only a live stream type hides skip, end time and seek bar via
    // adjustControllersForLiveStream.
    boolean isLive = mediaInfo.getStreamType() == MediaInfo.STREAM_TYPE_LIVE;
    adjustControllersForLiveStream(isLive);
  }

  private void showImage(@Nullable Uri imageUrl) {
    // A null image URI becomes an empty string; the blurred background is always loaded, the
    // foreground thumbnail only when thumbnails are shown.
    String url = imageUrl == null ? "" : imageUrl.toString();
    if (mShowThumb == View.VISIBLE) {
      mUIHelper.showImage(url);
    }
    PicLoader.loadBlurImage(url, mBlurBackground);
  }

  private void updateCaptionIcon(ChromecastReceiveMessage customDataObj) {
    // Button brightness: High when captions are available and enabled, Medium when available but
    // off, Low and disabled when no currently-playing info exists or it reports none.
    CurrentlyPlaying info = customDataObj.getCurrentlyPlaying();
    boolean captionCapable = info != null ? true : false;
    boolean captionAvailable = captionCapable && info.areCaptionsAvailable();
    boolean captionEnabled = customDataObj.isCaptionsEnabled();

    mCCaptions.setEnabled(captionAvailable);

    AlphaUtil.setAlpha(mCCaptions, captionAvailable ? (captionEnabled ? AlphaUtil.Brightness.High : AlphaUtil.Brightness.Medium) : AlphaUtil.Brightness.Low);
  }

  /**
   * Called from onResume, the polling task, status callbacks and configuration changes; null media
   * does nothing at all.
   */
  private void updatePlayerStatus(MediaInfo mediaInfo) {
    if (mediaInfo != null) {
      int mediaStatus = mVideoCastManager.getPlaybackStatus();
      LOG.d(TAG, "updatePlayerStatus(), state: " + mediaStatus);

      // Caption availability comes from the media's custom data, while ad state below comes from
      // the last message the receiver sent.
      ChromecastReceiveMessage customMsg = ChromecastReceiveMessage.from(mediaInfo.getCustomData());

      updateCaptionIcon(customMsg);
      setStreamType(mediaInfo.getStreamType());

      customMsg = VideoCaster.getLastData();
      // While an ad runs the controls and seek bar are hidden but stay in the layout.
      if (customMsg != null && customMsg.isAdRunning()) {
        mVideoControls.setVisibility(View.INVISIBLE);
        mSeek.setVisibility(View.INVISIBLE);
      } else {
        mVideoControls.setVisibility(View.VISIBLE);
        mSeek.setVisibility(View.VISIBLE);
      }

      // Only buffering shows the loading text and spinner; every other state shows the device name
      // line.
      if (mediaStatus == MediaStatus.PLAYER_STATE_BUFFERING) {
        setLine2(getString(R.string.loading));
        showLoading(true);
      } else {
        setLine2(getString(R.string.casting_to_device, mVideoCastManager.getDeviceName()));
        showLoading(false);
      }

      // Stored before the switch so the play button and polling task see the receiver's state.
      mPlaybackState = mediaStatus;

      // Playing restarts polling; paused and buffering stop it. Because the polling task calls
      // this method, while playing each poll clears the handler and schedules a fresh task 100 ms
      // later, so updates then run about every tenth of a second instead of every second.
      switch (mediaStatus) {
        case MediaStatus.PLAYER_STATE_PLAYING:
          mIsFresh = false;
          restartTrickplayTimer();

          break;
        case MediaStatus.PLAYER_STATE_PAUSED:
          mIsFresh = false;
          stopTrickplayTimer();

          break;
        case MediaStatus.PLAYER_STATE_IDLE:
          stopTrickplayTimer();
          switch (mVideoCastManager.getIdleReason()) {
            // A finished idle status after the screen has been used flags the close and returns
            // early, skipping the icon update below.
            case MediaStatus.IDLE_REASON_FINISHED:
              if (!mIsFresh) {
                mFlagToClose = true;
                return;
              }

              break;
            case MediaStatus.IDLE_REASON_CANCELED:
              // Network errors while checking for a live stream are logged at debug level and
              // leave the state unchanged.
              try {
                if (mVideoCastManager.isRemoteStreamLive() && mPlaybackState != MediaStatus.PLAYER_STATE_IDLE) {
                  mPlaybackState = MediaStatus.PLAYER_STATE_IDLE;
                }
              } catch (TransientNetworkDisconnectionException e) {
                LOG.d(TAG, "Failed to determine if stream is live", e);
              } catch (NoConnectionException e) {
                LOG.d(TAG, "Failed to determine if stream is live. Connection fail.", e);
              }

              break;
          }

          break;
        case MediaStatus.PLAYER_STATE_BUFFERING:
          mIsFresh = false;
          stopTrickplayTimer();

          break;
        default:
          break;
      }

      // Updates the play/pause icon for every state that reaches here.
      setPlaybackStatus(mediaStatus);

    }
  }

  private void onReady(MediaInfo mediaInfo, boolean shouldStartPlayback) {

    // Caption state and cast button visibility are applied before the playback state is chosen.
    updateClosedCaptionState(mediaInfo);
    mCastButton.setVisibility(mShowCastButton);

    try {
      if (mediaInfo != null) {
        setStreamType(mediaInfo.getStreamType());
      } else {
        // With no media the screen assumes a new playback is starting.
        shouldStartPlayback = true;
      }

      // Example: shouldStart false with media whose receiver is playing gives PLAYING; not playing
      // gives PAUSED; shouldStart true always gives BUFFERING.
      if (shouldStartPlayback) {
        LOG.d(TAG, "Starting video playback...");
        mPlaybackState = MediaStatus.PLAYER_STATE_BUFFERING;
      } else if (mVideoCastManager.isRemoteMoviePlaying()) {
        LOG.d(TAG, "Video already casting...");
        mPlaybackState = MediaStatus.PLAYER_STATE_PLAYING;
      } else {
        LOG.d(TAG, "Video casting, but paused...");
        mPlaybackState = MediaStatus.PLAYER_STATE_PAUSED;
      }
    } catch (Exception e) {
      // Any exception, such as a connection error from isRemoteMoviePlaying, flags the close and
      // skips the metadata update and polling.
      LOG.e(TAG, "Failed to get playback and media information", e);
      mFlagToClose = true;
      return;
    }

    updateMetadata(mediaInfo);
    // Starts polling; while the state is BUFFERING the task only reschedules itself until a status
    // callback changes the state.
    restartTrickplayTimer();
  }

  /* IVideoCastController Implementation -------------------------------------- */
  @Override
  public void setImage(@NonNull Bitmap bitmap) {
    // The background gets a blurred copy of the bitmap while the helper shows the original.
    BlurTransform transform = new BlurTransform(getActivity());
    mBlurBackground.setImageBitmap(transform.process(bitmap));
    mUIHelper.showImage(bitmap);
  }

  @Override
  public void setLine1(@NonNull String text) {
    mTitle.setText(text);
  }

  @Override
  public void setLine2(String text) {
    mStatus.setText(text);
  }

  @Override
  public void setPlaybackStatus(int state) {
    Resources resources = getResources();

    // Playing, buffering and idle all show the pause icon; only paused shows play, and other
    // states leave the icon unchanged.
    switch (state) {
      case MediaStatus.PLAYER_STATE_PLAYING:
      case MediaStatus.PLAYER_STATE_BUFFERING:
      case MediaStatus.PLAYER_STATE_IDLE:
        mPlay.setImageDrawable(resources.getDrawable(R.drawable.video_controls_pause));
        break;
      case MediaStatus.PLAYER_STATE_PAUSED:
        mPlay.setImageDrawable(resources.getDrawable(R.drawable.video_controls_play));
        break;
      default:
        break;
    }
  }

  @Override
  public void setOnVideoCastControllerChangedListener(OnVideoCastControllerListener listener) {
    // The listener is not stored; this fragment is its own listener.
    LOG.w(TAG, "Warning: This is not implemented.");
  }

  //NO-OP
  @Override
  public void setStreamType(int streamType) { }

  /**
   * Update the seek bar position and clock.
   */
  @Override
  public void updateSeekbar(int position, int duration) {
    // The maximum is set before the progress so the new position is not clamped to the previous
    // maximum.
    mSeek.setMax(duration);
    mSeek.setProgress(position);
    mTimeNow.setText(Utils.formatMillis(position));
    // The end label is prefixed with a slash so the two labels read as "now / total".
    mTimeEnd.setText(" / " + Utils.formatMillis(duration));
  }

  //NO-OP
  @Override
  public void updateControllersStatus(boolean enabled) { }

  @Override
  public void showLoading(boolean visible) {
    // Loading shows the spinner, hides the thumbs layout (it is also hidden for live streams) and
    // dims the play button to Medium.
    mProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
    mThumbLayout.setVisibility(visible || mIsLive ? View.INVISIBLE : View.VISIBLE);
    AlphaUtil.setAlpha(mPlay, visible ? AlphaUtil.Brightness.Medium : AlphaUtil.Brightness.High);
  }

  @Override
  public void closeActivity() {
    // Embedded screens ignore every close request, including disconnect callbacks; otherwise the
    // host activity handles it as a back press.
    if (!mIsEmbedded) {
      getActivity().onBackPressed();
    }
  }

  @Override
  public void adjustControllersForLiveStream(boolean isLive) {
    // GONE rather than INVISIBLE, so the hidden controls free their layout space.
    int visibility = isLive ? View.GONE : View.VISIBLE;
    mIsLive = isLive;
    mSkip.setVisibility(visibility);
    mTimeEnd.setVisibility(visibility);
    mSeek.setVisibility(visibility);
  }

  //NO-OP
  @Override
  public void updateClosedCaption(int status) { }

  /* OnVideoCastControllerListener Implementation ---------------------------- */
  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    try {
      // Playing: mark buffering and resume playback from the dropped position; paused: seek only
      // and stay paused; other states send nothing, but polling restarts in every case.
      if (mPlaybackState == MediaStatus.PLAYER_STATE_PLAYING) {
        mPlaybackState = MediaStatus.PLAYER_STATE_BUFFERING;
        mVideoCastManager.play(seekBar.getProgress());
      } else if (mPlaybackState == MediaStatus.PLAYER_STATE_PAUSED) {
        mVideoCastManager.seek(seekBar.getProgress());
      }
      restartTrickplayTimer();
    } catch (Exception e) {
      LOG.e(TAG, "Failed to complete seek", e);
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    // Polling stops during a drag so updateSeekbar does not move the thumb under the user's
    // finger.
    stopTrickplayTimer();
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }

  @Override
  public void onPlayPauseClicked(View v) throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
    togglePlayback();
  }

  @Override
  public void onConfigurationChanged() {
    // Display and status are both refreshed from the media VideoCaster reports as loaded.
    updateMetadata(VideoCaster.getLoadedMediaInfo());
    updatePlayerStatus(VideoCaster.getLoadedMediaInfo());
    updateControllersStatus(mVideoCastManager.isConnected());
  }

  @Override
  public void onTracksSelected(@NonNull List<MediaTrack> tracks) {
    long[] tracksArray ;

    // Ids are copied in list order; an empty list sends an empty id array and skips applying the
    // text style.
    if (tracks.size() == 0) {
      tracksArray = new long[0];
    } else {
      tracksArray = new long[tracks.size()];
      for (int i = 0; i < tracks.size(); i++) {
        tracksArray[i] = tracks.get(i).getId();
      }
    }

    mVideoCastManager.setActiveTrackIds(tracksArray);
    if (tracks.size() > 0) {
      mVideoCastManager.setTextTrackStyle(mVideoCastManager.getTracksPreferenceManager().getTextTrackStyle());
    }
  }

  /* Other Helper Functions -------------------------------------------------- */
  private void togglePlayback() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
    // States are set before the receiver confirms them. Pausing does not stop polling here; the
    // next paused status from updatePlayerStatus does that. Buffering and unknown states ignore
    // the tap.
    switch (mPlaybackState) {
      case MediaStatus.PLAYER_STATE_PAUSED:
        LOG.d(TAG, "Resuming Chromecast.");
        mVideoCastManager.play();
        mPlaybackState = MediaStatus.PLAYER_STATE_PLAYING;
        restartTrickplayTimer();
        break;
      case MediaStatus.PLAYER_STATE_PLAYING:
        LOG.d(TAG, "Pausing Chromecast.");
        mVideoCastManager.pause();
        mPlaybackState = MediaStatus.PLAYER_STATE_PAUSED;
        break;
      case MediaStatus.PLAYER_STATE_IDLE:
        LOG.d(TAG, "Chromecast was idle. Determining action.");
        MediaInfo selectedMedia = VideoCaster.getLoadedMediaInfo();

        // A cancelled live stream is resumed with play(); any other idle media is reloaded with
        // autoplay from position 0; with no loaded media nothing is sent, yet the state still
        // becomes buffering.
        if (selectedMedia != null && selectedMedia.getStreamType() == MediaInfo.STREAM_TYPE_LIVE
            && mVideoCastManager.getIdleReason() == MediaStatus.IDLE_REASON_CANCELED) {
          mVideoCastManager.play();
        } else if (selectedMedia != null) {
            mVideoCastManager.loadMedia(selectedMedia, true, 0);
        }

        mPlaybackState = MediaStatus.PLAYER_STATE_BUFFERING;
        restartTrickplayTimer();
        break;
      default:
        LOG.d(TAG, "No action taken.");
        break;
    }
  }

  private boolean isVideoFinished() {
    // Either no connection and none being set up, or idle because playback finished after this
    // screen stopped being fresh.
    return      (!mVideoCastManager.isConnected() && !mVideoCastManager.isConnecting())
        || (mVideoCastManager.getPlaybackStatus() == MediaStatus.PLAYER_STATE_IDLE
        &&  mVideoCastManager.getIdleReason()  == MediaStatus.IDLE_REASON_FINISHED
        &&  !mIsFresh);
  }

  private void vote(boolean isDownVote) {
    int position;
    try {
      // The position is read first; any failure abandons the vote without posting an event.
      position = (int) mVideoCastManager.getCurrentMediaPosition();
    } catch (Exception e) {
      LOG.e(TAG, e);
      return;
    }

    ChromecastReceiveMessage msg = VideoCaster.getLastData();

    // The voted video is looked up by the currently-playing index into the video list from the
    // receiver's last message; without a connection or complete message nothing is posted.
    if (VideoCaster.isConnected() && msg != null && msg.getCurrentlyPlaying() != null && msg.getVideos() != null) {
      int videoIndex = msg.getCurrentlyPlaying().getVideoIndex();
      NFLVideoCast videoCast = msg.getVideos().get(videoIndex);

      if (!isDownVote) {
        CommBus.getInstance().post(new ThumbsUpEvent(videoCast, position));
      } else {
        // A down vote also posts ForwardEvent, moving on from the disliked video.
        CommBus.getInstance().post(new ThumbsDownEvent(videoCast, position));
        CommBus.getInstance().post(new ForwardEvent());
      }
    }
  }

  private void share() {
    ChromecastReceiveMessage msg =  VideoCaster.getLastData();

    // Same lookup as vote; the share intent is built from the video's getCmsId() value after the
    // share is logged.
    if (VideoCaster.isConnected() && msg != null && msg.getCurrentlyPlaying() != null && msg.getVideos() != null) {
      int videoIndex = msg.getCurrentlyPlaying().getVideoIndex();
      NFLVideoCast videoCast = msg.getVideos().get(videoIndex);

      AnalyticEventWatcher.getInstance().logVideoShare();
      startActivity(ShareController.generateShareIntent(videoCast.getCmsId()));
    }
  }



  /* Inner Classes ----------------------------------------------------------- */

  /**
   * Used to get ChromeCast state change events.
   */
  private final class ChromeCastConsumer extends VideoCastConsumerImpl {

    /**
     * A full disconnect also ends the queue through QueueMaster before closing; an application
     * disconnect only closes.
     */
    @Override
    public void onDisconnected() {
      LOG.d(TAG, "Disconnecting!");
      QueueMaster.getInstance().onEndCast();
      closeActivity();
    }

    @Override
    public void onApplicationDisconnected(int errorCode) {
      LOG.d(TAG, "Application Disconnecting!");
      closeActivity();
    }

    @Override
    public void onRemoteMediaPlayerMetadataUpdated() {
      // Metadata callbacks use the receiver's reported media, unlike status callbacks, which use
      // VideoCaster's loaded media.
      try {
        MediaInfo mediaInfo = mVideoCastManager.getRemoteMediaInformation();
        if (mediaInfo != null) {
          updateClosedCaptionState(mediaInfo);
          updateMetadata(mediaInfo);
        } else {
          LOG.w(TAG, "No content left to play or content not yet available.");
        }
      } catch (TransientNetworkDisconnectionException e) {
        LOG.e(TAG, "Failed to update the metadata due to network issues", e);
      } catch (NoConnectionException e) {
        LOG.e(TAG, "Failed to update the metadata. No network connection.", e);
      }
    }

    @Override
    public void onFailed(int resourceId, int statusCode) {
      LOG.d(TAG, "onFailed(): " + getString(resourceId) + ", status code: " + statusCode);

      // Only these two status codes show an error dialog and close the screen; other failures are
      // just logged.
      if (statusCode == 2100
          || statusCode == 2102) {
        Utils.showErrorDialog(getActivity(), resourceId);
        closeActivity();
      }
    }

    @Override
    public void onRemoteMediaPlayerStatusUpdated() {
      LOG.d(TAG, "Remote media player status is updated.");
      // Every status callback runs the full status refresh, which may restart or stop polling.
      updatePlayerStatus(VideoCaster.getLoadedMediaInfo());
      VideoCaster.getPlaybackStatus();
    }

    @Override
    public void onConnectionSuspended(int cause) {
      updateControllersStatus(false);
    }

    @Override
    public void onConnectivityRecovered() {
      updateControllersStatus(true);
    }
  }

  private final class OnZoomOut implements View.OnClickListener {
    @Override
    public void onClick(@NonNull View v) {
      // Closing is subject to the embedded check in closeActivity; the fullscreen path only posts
      // a navigation event.
      if (!mZoomButtonGoFullscreen) {
        closeActivity();

      } else {
        CommBus.getInstance().post(new ChromeCastVideoNavigationEvent());
      }
    }
  }

  private void stopTrickplayTimer() {
    LOG.d(TAG, "Stopped TrickPlay Timer");
    // Clears every callback and message on mHandler, which ends the polling chain because each
    // task reschedules only itself.
    mHandler.removeCallbacksAndMessages(null);
  }

  private void restartTrickplayTimer() {
    stopTrickplayTimer();
    // The first tick runs after 100 ms; later ones reschedule themselves a second apart through
    // onComplete.
    mHandler.postDelayed(new UpdateSeekbarTask(), ONE_SECOND_IN_MS / 10);
    LOG.d(TAG, "Restarted TrickPlay Timer");
  }

  private final class UpdateSeekbarTask implements Runnable {
    @Override
    public void run() {
      // While buffering, and while disconnected, the task skips all work, including the status
      // refresh, and just reschedules, so leaving buffering depends on a status callback or a user
      // action.
      if (mPlaybackState == MediaStatus.PLAYER_STATE_BUFFERING) {
        LOG.i(TAG, "Player is buffering. No update needed.");
        onComplete();
        return;
      }

      if (!mVideoCastManager.isConnected()) {
        LOG.i(TAG, "Video Cast Manager is not connected. No updated needed.");
        onComplete();
        return;
      }

      try {
        int duration = (int) mVideoCastManager.getMediaDuration();
        // A non-positive duration skips both the seek bar and the status refresh for this tick.
        if (duration > 0) {
          try {
            int currentPos = (int) mVideoCastManager.getCurrentMediaPosition();
            updateSeekbar(currentPos, duration);

            updatePlayerStatus(VideoCaster.getLoadedMediaInfo());
          } catch (Exception e) {
            LOG.e(TAG, "Failed to get current media position", e);
          }
        }
      } catch (TransientNetworkDisconnectionException e) {
        LOG.e(TAG, e, "Failed to update the progress bar due to network issues");
      } catch (NoConnectionException e) {
        LOG.e(TAG, e, "Failed to update the progress bar. No network.");
      }
      // Reschedules even after errors, so polling continues until stopTrickplayTimer or onPause
      // clears the handler.
      onComplete();
    }

    private void onComplete() {
      mHandler.postDelayed(this, ONE_SECOND_IN_MS);
    }
  }
}
