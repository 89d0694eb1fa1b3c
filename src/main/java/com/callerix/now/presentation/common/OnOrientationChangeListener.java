package com.callerix.now.presentation.common;

import android.content.Context;
import android.hardware.SensorManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.OrientationEventListener;

import com.callerix.now.util.Logger;

/**
 * A class to help handle device orientation.
 *
 * This class implements OrientationEventListener and keeps track
 * of the current orientation to notify listeners when the
 * device switches between portrait and landscape modes.
 *
 * The class uses a more refined algorithm to determine such a change
 * using measurements in rotation degrees compared to a previous
 * threshold update and necessary delay between updates to reduce
 * over-notification of events.
 *
 */
public class OnOrientationChangeListener extends OrientationEventListener {
    private final static String TAG = OnOrientationChangeListener.class.getSimpleName();

    /**
     * Serves two roles: the landscape reference angle stored when a landscape lock is set, and the
     * shift applied by normalizeDegrees.
     */
    private static final int SEMI_CIRCLE_DEGREES = 270;
    private static final int MAX_ROTATION = 360;
    private static final int THRESHOLD = 60;

    private static final int UNDEFINED = -1;
    private static final int ROTATION_LOCK_UNDEFINED = -1;
    private static final int PORTRAIT = 0;
    private static final int LANDSCAPE = 1;

    private static final int WAIT_TIME_MS = 1_000;

    private int mLastRotationDegrees;
    private long mLastUpdateTime;

    private int mOrientation = UNDEFINED;
    /**
     * Static, so one lock is shared by every listener instance. While it is set, neither branch of
     * onOrientationChanged notifies the updater.
     */
    private static volatile int sOrientationLock = ROTATION_LOCK_UNDEFINED;

    private UpdateVideoDisplayHandler mUpdater;
    public OnOrientationChangeListener(Context context) {
        super(context, SensorManager.SENSOR_DELAY_NORMAL);
        mLastRotationDegrees = 0;
    }

    /**
     * Synchronized on the class because it writes the shared lock before adjusting the given
     * instance.
     */
    public static synchronized void setTemporaryOrientationLock(@NonNull OnOrientationChangeListener listener,
                                                                boolean isPortrait) {
        Logger.d(TAG, "Lock Set: Portrait: %b", isPortrait);
        if (isPortrait) {
            sOrientationLock = PORTRAIT;
        } else {
            sOrientationLock = LANDSCAPE;
        }

        listener.setTemporaryOrientationLock(isPortrait);
    }

    public void setDisplayUpdater(@Nullable UpdateVideoDisplayHandler handler) {
        mUpdater = handler;
    }

    /**
     * Temporarily lock rotation to the requested type until the
     * next real change in event in portrait or landscape mode.
     *
     * @param isPortrait
     *            boolean to indicate new lock rotation mode.
     */
    private void setTemporaryOrientationLock(boolean isPortrait) {

        // Puts the instance into the locked orientation so the next reading is treated as already
        // matching instead of as a change.
        if (isPortrait) {
            mOrientation = PORTRAIT;
            mLastRotationDegrees = 0;
        } else {
            mOrientation = LANDSCAPE;
            mLastRotationDegrees = SEMI_CIRCLE_DEGREES;
        }
    }

    @Override
    public void onOrientationChanged(int orientationInDegrees) {
        // OrientationEventListener reports -1 when the device lies flat, and such readings are
        // dropped.
        if (orientationInDegrees == UNDEFINED) {
            return;
        }

        // The first usable reading only seeds the state and never triggers a notification.
        if (mOrientation == UNDEFINED) {
            if(isInPortrait(orientationInDegrees)) {
                mOrientation = PORTRAIT;
            } else {
                mOrientation = LANDSCAPE;
            }
        }

        // Within one second of the last notification, readings close to the last notified angle
        // push the window forward. The device must move well away, or stay quiet for a full
        // second. Example: last 270 and now 300 normalize to 0 and 30, a gap of 30 < 60, so the
        // window restarts.
        long now = System.currentTimeMillis();
        if(now < mLastUpdateTime + WAIT_TIME_MS) {
            Logger.d(TAG, "Too soon for rotation event. Ignoring.");
            if (Math.abs(normalizeDegrees(mLastRotationDegrees) - normalizeDegrees(orientationInDegrees)) < THRESHOLD) {
                Logger.d(TAG, "Updating last update time. Change not in threshold range.");
                mLastUpdateTime = now;
            }
            return;
        }

        // mOrientation is updated even when nothing is notified, such as when the device is locked
        // or there is no updater.
        if (isInPortrait(orientationInDegrees)) {
            if (mOrientation != PORTRAIT && mUpdater != null && sOrientationLock == ROTATION_LOCK_UNDEFINED) {
                Log.d(TAG, "Device is in portrait mode.");
                mUpdater.onDisplayUpdate(true);
                mLastUpdateTime = System.currentTimeMillis();
                mLastRotationDegrees = orientationInDegrees;
            } else if (mOrientation == sOrientationLock){
                Logger.d(TAG, "Unlocked Orientation.");
                sOrientationLock = ROTATION_LOCK_UNDEFINED;
            }
            mOrientation = PORTRAIT;
        } else {
            if (mOrientation != LANDSCAPE && mUpdater != null && sOrientationLock == ROTATION_LOCK_UNDEFINED) {

                Log.d(TAG, "Device is in landscape mode.");
                mUpdater.onDisplayUpdate(false);
                mLastUpdateTime = System.currentTimeMillis();
                mLastRotationDegrees = orientationInDegrees;
            } else if (mOrientation == sOrientationLock){
                Logger.d(TAG, "Unlocked Orientation.");
                sOrientationLock = ROTATION_LOCK_UNDEFINED;
            }
            mOrientation = LANDSCAPE;
        }
    }

    /**
     *
     * Utility method to determine if the then current device
     * is in portrait mode.
     *
     * @param orientationInDegrees The current device orientation in degrees.
     * @return boolean true if the device is in portrait mode,
     * (determined to be 60 degrees on either side of 0 degrees).
     */
    private boolean isInPortrait(int orientationInDegrees){
        // Portrait is 300..360 or 0..60 inclusive. For example, 45 is portrait, while 90 and 180
        // both count as landscape.
        return  (orientationInDegrees >= (360 - THRESHOLD)
                && orientationInDegrees <= MAX_ROTATION)
                || (orientationInDegrees >= 0 && orientationInDegrees <= THRESHOLD);

    }

    /***
     *
     * Utility method to shift the orientation in degrees
     * by 270 degrees so that readings can be compared.
     *
     * @param orientationInDegrees The current device orientation in degrees.
     * @return int The orientation shifted by 270 degrees.
     */
    private int normalizeDegrees(int orientationInDegrees) {
        // Maps 270 to 0 so readings around landscape compare without wrapping. For example, 10
        // becomes 280 and 300 becomes 30.
        if(orientationInDegrees < SEMI_CIRCLE_DEGREES) {
            return orientationInDegrees+270;
        }
        return orientationInDegrees - 270;
    }

    /**
     * isPortrait is true for the portrait range of isInPortrait and false for every other reading.
     */
    public interface UpdateVideoDisplayHandler {
        void onDisplayUpdate(boolean isPortrait);
    }
}
