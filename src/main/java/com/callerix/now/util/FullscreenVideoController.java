package com.callerix.now.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.callerix.now.widgets.videocontrols.general.VideoControlsWidget;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles watching whether we are fullscreen or not while a video is playing
 */
public class FullscreenVideoController {
    private static final String TAG = "FullscreenVideoController";

    /**
     * Interval between checks, while the controls overlay is still visible, before fullscreen is
     * entered again.
     */
    private static final int CONTROL_POLL_TIME_IN_MILLIS = 250;

    private boolean mIsDestroyed = false;
    private View mPlayerView;
    private Activity mParentActivity;
    private VideoControlsWidget mControls;
    private Timer mReturnToFullscreenTimer;
    private boolean mIsFullscreen = false;

    /**
     * The first run happens on the caller's thread. Later runs happen on the Timer's thread, which
     * is why enterFullscreen is posted to the UI thread.
     */
    private Runnable mCheckPlayerControlsRunnable = new Runnable() {
        @Override
        public void run() {

            // Only execute if we weren't destroyed.  There still may be some outstanding runnables that finish execution.
            if (!mIsDestroyed) {

                // Check to see if the controls are visible
                if (!mControls.isShowingOverlay()) {
                    // If not, then go ahead and go full screen
                    Logger.d(TAG, "Controls are hidden, going fullscreen again");

                    // Run back on the UI thread to enter fullscreen
                    mParentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            enterFullscreen();
                        }
                    });
                } else {
                    // Otherwise we wait some time and try again
                    Logger.d(TAG, "Controls are still visible, waiting to try fullscreen again");

                    // Cancelling the previous Timer keeps at most one pending check. Each check
                    // waits 250 ms.
                    if (null != mReturnToFullscreenTimer) {
                        mReturnToFullscreenTimer.cancel();
                    }

                    final Timer timer = new Timer();
                    mReturnToFullscreenTimer = timer;
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            synchronized (FullscreenVideoController.this) {
                                // Skip if this Timer was cancelled or replaced after it fired.
                                if (timer == mReturnToFullscreenTimer) {
                                    mCheckPlayerControlsRunnable.run();
                                }
                            }
                        }
                    }, CONTROL_POLL_TIME_IN_MILLIS);
                }
            }
        }
    };

    public FullscreenVideoController(Activity parentActivity, View playerView, VideoControlsWidget controls) {
        mParentActivity = parentActivity;
        // System UI flags are applied to the window's decor view rather than to playerView.
        mPlayerView = mParentActivity.getWindow().getDecorView();
        mControls = controls;

        Logger.d(TAG, "Registering for onSystemUiVisibilityChange on %s", mPlayerView);
        // System UI will be temporarily shown.  We need to get notified when we can come back into fullscreen.
        mPlayerView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

            @Override
            public void onSystemUiVisibilityChange(int vis) {
                Logger.i(TAG, "System UI %d", vis);

                // A value of SYSTEM_UI_FLAG_VISIBLE (0) means every hiding flag was cleared, so
                // the system bars came back, typically after a touch.
                if (vis == View.SYSTEM_UI_FLAG_VISIBLE && mIsFullscreen) {
                    // Controls are going to show up in a moment
                    mControls.handleVideoPlayerClicked();

                    // Check again later to see if we can go back into fullscreen
                    scheduleReturnToFullscreen();
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void enterFullscreen() {
        if (!mIsDestroyed) {
            Logger.d(TAG, "Entering fullscreen");
            mIsFullscreen = true;

            // Below API 16, SYSTEM_UI_FLAG_FULLSCREEN has no effect, so the window flag hides the
            // status bar instead.
            if (Build.VERSION.SDK_INT < 16) {
                mParentActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                mPlayerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else {
               mPlayerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE | View.SYSTEM_UI_FLAG_FULLSCREEN
                       | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
    }

    public synchronized void exitFullscreen() {
        if (!mIsDestroyed) {

            // Stops pending checks, which would otherwise put the player back into fullscreen.
            if (null != mReturnToFullscreenTimer) {
                mReturnToFullscreenTimer.cancel();
                mReturnToFullscreenTimer = null;
            }

            Logger.d(TAG, "Exiting fullscreen");
            mIsFullscreen = false;

            mPlayerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

            // The window flag is only set below API 16, so it is only cleared there.
            if (Build.VERSION.SDK_INT < 16) {
                mParentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    public synchronized void destroy() {
        // Set first so that Timer tasks still running see it and stop before the fields are
        // cleared. Call this only once, since the view is cleared below.
        mIsDestroyed = true;

        mPlayerView.setOnSystemUiVisibilityChangeListener(null);

        mParentActivity = null;
        mPlayerView = null;
        mControls = null;

        if (null != mReturnToFullscreenTimer) {
            mReturnToFullscreenTimer.cancel();
            mReturnToFullscreenTimer = null;
        }
    }

    private synchronized void scheduleReturnToFullscreen() {
        if (!mIsDestroyed) {
            Logger.d(TAG, "Starting to poll for a return to fullscreen");

            mCheckPlayerControlsRunnable.run();
        }
    }
}
