package com.callerix.now.widgets.videocontrols.phone;

import android.os.Handler;
import android.support.annotation.NonNull;

import com.callerix.now.util.Logger;
import com.callerix.now.widgets.VideoControls;

import java.lang.ref.WeakReference;

/**
 * Hides the overlay once 5000 ms have passed since the last resetTimer. A background thread checks
 * every 500 ms, so the hide lands 5000 to 5500 ms after the reset.
 */
public class OverlayTimer {

    //region Static Members

    private static final int OVERLAY_TIMER_DURATION = 5000;

    private static final int OVERLAY_TIMER_SLEEP = 500;

    private static final String TAG = "OverlayTimer";

    //endregion Static Members

    //region Variables

    /** Thread used to wait/poll and hide the overlay after a delay */
    private Thread mTimerThread;

    private Handler mHandler;

    private WeakReference<VideoControls> mVideoControls;

    /** Reference to the runnable that is used by the timerThread */
    private Runnable mTimerRunnable;

    /** Reference to the runnable to hide the overlay */
    private Runnable mHideOverlayRunnable;

    /** Set to true to stop the timer thread */
    private boolean mCancel;

    /** Time when the timer was started */
    private long mStartTime;

    //endregion Variables

    //region Constructor

    public OverlayTimer(@NonNull VideoControls videoControls) {
        super();

        // The timer holds the controls weakly, so it does not keep them alive. The polling loop
        // ends once they are collected.
        mVideoControls = new WeakReference<>(videoControls);

        mCancel = false;

        mStartTime = 0;

        // The Handler is bound to the constructing thread's Looper, and hideOverlay runs on that
        // thread.
        mHandler = new Handler();

        mTimerRunnable = new Runnable() {
            @Override
            public void run() {
                while (true) {
                    // This locks the OverlayTimer, the same lock held by resetTimer and
                    // cancelTimer.
                    synchronized (OverlayTimer.this) {
                        if (mCancel || mVideoControls.get() == null) {
                            // Clearing this lets resetTimer start a fresh thread.
                            mTimerThread = null;
                            return;
                        }

                        if (mStartTime + OVERLAY_TIMER_DURATION < System.currentTimeMillis()) {
                            // The thread exits after posting one hide. The next resetTimer starts
                            // a new thread.
                            mCancel = true;
                            mHandler.post(mHideOverlayRunnable);
                        }
                    }

                    try {
                        Thread.sleep(OVERLAY_TIMER_SLEEP);
                    } catch (InterruptedException exception) {
                        Logger.e(TAG, exception);
                    }
                }
            }
        };

        mHideOverlayRunnable = new Runnable() {
            @Override
            public void run() {
                VideoControls videoControls;

                videoControls = mVideoControls.get();

                if (videoControls != null) {
                    videoControls.hideOverlay(false);
                }
            }
        };
    }

    //endregion Constructor

    //region Public

    /** Restarts the Overlay Timer */
    public synchronized void resetTimer() {
        mCancel = false;

        mHandler.removeCallbacks(mHideOverlayRunnable);

        mStartTime = System.currentTimeMillis();

        // Only one polling thread runs at a time. A reset while it runs just moves the deadline
        // forward.
        if (mTimerThread == null) {
            mTimerThread = new Thread(mTimerRunnable);

            mTimerThread.start();
        }
    }

    /** Cancel the Overlay Timer */
    public synchronized void cancelTimer() {
        mCancel = true;

        // This drops any hide already posted but not yet run.
        mHandler.removeCallbacksAndMessages(null);
    }

    //endregion Public
}
