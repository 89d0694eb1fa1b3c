/*
 * A collapsible mini player bar showing a title, a subtitle, a run-time label and a play/pause
 * toggle, driven by a player through the VideoControls interface. Both constructors run setup,
 * which inflates the layout, caches the child views and hands the slider handle to
 * MiniVideoControlsAnimation; that object holds the collapsed or expanded state. onClick sends
 * play and pause to the surface listener and full screen to the general controls listener.
 * setVideo, setProgress and setMax rebuild the run-time label from mProgress, mMaxString and
 * mLiveMode, so setLiveMode and setActualStartTime must be set before progress updates for live
 * text to apply. Several overlay, caption and ad methods do nothing here.
 */
package com.callerix.now.widgets.videocontrols.general;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.callerix.now.R;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.chromecast.VideoCaster;
import com.callerix.now.data.playlists.controller.QueueMaster;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.models.Video;
import com.callerix.now.util.Logger;
import com.callerix.now.util.VideoTimeDisplayFormatter;
import com.callerix.now.widgets.MiniVideoControlsAnimation;
import com.callerix.now.widgets.VideoControls;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class MiniVideoControlsWidget extends FrameLayout implements VideoControls, View.OnClickListener {
    //region Static Members

    private static final String TAG = MiniVideoControlsWidget.class.getSimpleName();

    /**
     * Inflated by setup and added as the only child of this FrameLayout.
     */
    private static final int LAYOUT = R.layout.widget_mini_video_controls;

    //endregion Static Members

    //region Variables

    private TextView mTitleTextView;

    private TextView mSubTitleTextView;

    private TextView mRunTimeTextView;

    private ImageButton mPlayButton;

    private MiniVideoControlsAnimation mAnimation;

    private View mControls;

    private OnGeneralControlsListener mControlListener;

    private OnSurfaceControlsListener mSurfaceListener;

    /**
     * Cached by setup and used to build every run-time string.
     */
    private Resources mRes;

    /**
     * Total length as last passed to setMax; setVideo resets it to 0.
     */
    private int mMax;

    private int mProgress;

    /**
     * Formatted total shown after the current time in non-live mode; setVideo sets it to "0:00"
     * until setMax supplies the real value.
     */
    private String mMaxString;

    private VideoTimeDisplayFormatter mVideoDurationFormatter;

    /**
     * Raw start timestamp; it is parsed again on every live setProgress call rather than once.
     */
    private String mActualStartTime;

    /**
     * When true, setProgress uses the live string, which shows only elapsed time and no total.
     */
    private boolean mLiveMode = false;

    //endregion Variables

    //region Constructor

    public MiniVideoControlsWidget(Context context,
                                   AttributeSet attrs) {
        super(context, attrs);

        // Both constructors build the same child views, so the widget works with or without a
        // default style.
        setup();
    }

    public MiniVideoControlsWidget(Context context,
                                   AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);

        setup();
    }

    //endregion Constructor

    //region Private

    /*** Initial control setup, including any animations */
    private void setup() {
        View sliderHandle;
        FrameLayout.LayoutParams layoutParams;
        LayoutInflater inflater;
        Context context;

        context = getContext();

        if (context != null) {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            // Inflated with attachToRoot false and then added with explicit MATCH_PARENT params,
            // so the child fills the widget whatever params the layout root declares.
            mControls = inflater.inflate(LAYOUT, this, false);

            if (mControls != null) {
                addView(mControls, layoutParams);

                mTitleTextView = (TextView)mControls.findViewById(R.id.mini_video_controls_title);

                mSubTitleTextView = (TextView)mControls.findViewById(R.id.mini_video_controls_subtitle);

                mRunTimeTextView = (TextView)mControls.findViewById(R.id.mini_video_controls_runtime);

                mPlayButton = (ImageButton)mControls.findViewById(R.id.mini_video_controls_play);

                // The widget starts in the playing state. The button's tag encodes that state: a
                // non-null tag means playing (pause icon shown) and null means paused (play icon
                // shown).
                mPlayButton.setImageResource(R.drawable.mini_video_controls_pause);

                mPlayButton.setTag("");

                mPlayButton.setOnClickListener(this);

                mControls.findViewById(R.id.mini_video_controls_full_screen).setOnClickListener(this);

                sliderHandle = mControls.findViewById(R.id.mini_video_controls_handle);
                sliderHandle.setOnClickListener(this);

                // Making the widget clickable lets it consume touches that land between its
                // controls instead of passing them to views beneath it.
                setClickable(true);

                mRes = getResources();

                mVideoDurationFormatter = new VideoTimeDisplayFormatter();

                mMaxString = "";

                mAnimation = new MiniVideoControlsAnimation();

                // The animation owns the collapse state; onClick, isCollapsed and setCollapse all
                // read or change it through this object.
                mAnimation.initialize(this, sliderHandle);
            } else {
                Logger.e(TAG, "MiniVideoControls returned null! Did the layout fail to inflate?");
            }
        } else {
            Logger.e(TAG, "Context returned null!");
        }
    }

    //endregion Private

    //region Events (VideoControlsWidget View)

    @Override
    public void onClick(View view) {
        // Handles only the three views that setup registered: the handle, the play button and the
        // full-screen button.
        switch (view.getId()) {
            case R.id.mini_video_controls_handle:
                // Toggle state of controls.
                if (mAnimation.isCollapsed()) {
                    // Expand the controls.
                    mAnimation.flyIn();
                    AnalyticEventWatcher.getInstance().logLinkClick(getContext().getString(R.string.omniture_value_video),
                            getContext().getString(R.string.omniture_value_show_mini_player));
                } else {
                    // Hide the controls.
                    mAnimation.flyOut();
                    AnalyticEventWatcher.getInstance().logLinkClick(getContext().getString(R.string.omniture_value_video),
                            getContext().getString(R.string.omniture_value_hide_mini_player));
                }
                break;

            case R.id.mini_video_controls_play:
                // A null tag means the widget is paused, so this click resumes playback. The icon
                // and tag flip before the listener is notified, so the button changes even when no
                // surface listener is set.
                if (mPlayButton.getTag() == null) {
                    // Set the button to paused.
                    mPlayButton.setImageResource(R.drawable.mini_video_controls_pause);
                    mPlayButton.setTag("");

                    // Play the video.
                    if (mSurfaceListener != null) {
                        mSurfaceListener.onPlayVideo(this);
                    }
                } else {
                    // Set the button to play.
                    mPlayButton.setImageResource(R.drawable.mini_video_controls_play);
                    mPlayButton.setTag(null);

                    // Pause the video.
                    if (mSurfaceListener != null) {
                        mSurfaceListener.onPauseVideo(this);
                    }
                }
                break;

            case R.id.mini_video_controls_full_screen:
                // Zoom in on the video.
                if (mControlListener != null) {
                    // The expand analytics event is logged only when a listener exists to handle
                    // the zoom.
                    mControlListener.onZoomIn(this);

                    // Analytics
                    AnalyticEventWatcher.getInstance().logVideoExpand();
                }
                break;
        }
    }

    //endregion Events (VideoControlsWidget View)

    //region Public Methods (VideoControls)

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setOnGeneralControlListener(OnGeneralControlsListener listener) {
        mControlListener = listener;
    }

    @Override
    public void showOverlay() {
        // Not needed/allowed.
    }

    @Override
    public void hideOverlay(boolean immediately) {
        // Not needed/allowed.
    }

    @Override
    public void handleVideoPlayerClicked() {
        // Not needed yet.
    }

    @Override
    public void handlePlayClicked(View pauseImage) {
        // Not needed yet.
    }

    @Override
    public void showClosedCaptionOptions() {
        // Not needed/allowed.
    }

    @Override
    public void setOnSurfaceListener(OnSurfaceControlsListener listener) {
        mSurfaceListener = listener;
    }

    @Override
    public void setLiveMode(boolean state) {
        mLiveMode = state;
    }

    @Override
    public void setVideo(@Nullable Video video) {
        String text;

        // Only an NFLVideo supplies a title. For any other Video type, or for null, the previous
        // title stays on screen.
        if (video instanceof  NFLVideo) {
            NFLVideo nflVideo = (NFLVideo) video;
            mTitleTextView.setText(nflVideo.getShortHeadline());
        }

        // Clear out any run time data from previous videos.
        mMax = 0;
        mProgress = 0;
        mMaxString = "0:00";
        if (mLiveMode) {
            text = mRes.getString(R.string.mini_video_control_runtime_live, "0:00");
        } else {
            text = mRes.getString(R.string.mini_video_control_runtime, "0:00", mMaxString);
        }
        mRunTimeTextView.setText(text);
    }

    @Override
    public void setActualStartTime(String startTime) {
        mActualStartTime = startTime;
    }

    @Override
    public void setToPlay() {
        mPlayButton.setImageResource(R.drawable.mini_video_controls_pause);
        mPlayButton.setTag("");
    }

    @Override
    public void setToPause() {
        mPlayButton.setImageResource(R.drawable.mini_video_controls_play);
        mPlayButton.setTag(null);
    }

    @Override
    public int getProgress() {
        return mProgress;
    }

    @Override
    public void setProgress(int mSecTime) {
        // The raw position is stored first, so getProgress returns the player's position even when
        // the live label shows time since the start instead.
        mProgress = mSecTime;
        String text;
        if (mLiveMode) {
            text = mRes.getString(R.string.mini_video_control_runtime_live, mVideoDurationFormatter.formatDuration(mProgress));
            // Show the time elapsed since the live start time, if known.
            if (mActualStartTime != null)  {
                try {
                    Date date = null;
                    // A string containing Z is read with a literal Z suffix as UTC. Otherwise the
                    // pattern letter Z expects a numeric zone offset such as +0000.
                    if (mActualStartTime.contains("Z")) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        date = sdf.parse(mActualStartTime);
                    } else {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                        date = dateFormat.parse(mActualStartTime);
                    }
                    // Elapsed wall-clock milliseconds since the live start. This replaces the
                    // player position as the displayed time.
                    long duration = System.currentTimeMillis() - date.getTime();
                    text = mRes.getString(R.string.mini_video_control_runtime_live, mVideoDurationFormatter.formatDuration((int) duration));
                } catch (ParseException e) {
                    // On a parse failure the label keeps the live text built from mProgress above.
                    Logger.e(TAG, "Could not parse mActualStartTime");
                }
            }
        } else {
            text = mRes.getString(R.string.mini_video_control_runtime, mVideoDurationFormatter.formatDuration(mProgress), mMaxString);
        }
        mRunTimeTextView.setText(text);
    }

    @Override
    public void setSecondaryProgress(int mSecTime) {
        // Not needed/allowed.
    }

    @Override
    public void setMax(int max) {
        mMax = max;
        // The label is always rebuilt with the non-live string, whatever mLiveMode is. In live
        // mode, the next setProgress call replaces it.
        mMaxString = mVideoDurationFormatter.formatDuration(max);

        String text = mRes.getString(R.string.mini_video_control_runtime, mVideoDurationFormatter.formatDuration(mProgress), mMaxString);
        mRunTimeTextView.setText(text);
    }

    @Override
    public int getMax() {
        return mMax;
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(View.GONE);
    }

    @Override
    public boolean isCollapsed() {
        // Delegates to the animation, which holds the only collapse state.
        return mAnimation.isCollapsed();
    }

    @Override
    public void setCollapse(boolean state) {
        mAnimation.setCollapse(state);
    }

    @Override
    public void setAdMode(boolean state) {
        // Not needed/allowed.
    }

    @Override
    public void setCastMode(boolean isCasting) {
        if (!isCasting) {
            // Only the subtitle is cleared when casting ends; the title keeps whatever setCastData
            // or setVideo last set.
            mSubTitleTextView.setText("");
        }
    }

    @Override
    public void setCastData(@NonNull MediaInfo mediaInfo) {
        // The mediaInfo argument is not read. The subtitle names the cast device, and the title
        // shows the active channel from QueueMaster.
        String text = getResources().getString(R.string.casting_to_device, VideoCaster.getInstance().getDeviceName());
        mTitleTextView.setText(QueueMaster.getInstance().getActiveChannelName());
        mSubTitleTextView.setText(text);
    }

    //endregion Public Methods (VideoControls)
}
