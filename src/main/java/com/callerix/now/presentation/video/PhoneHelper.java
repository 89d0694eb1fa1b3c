/*
 * Phone full-screen video helper that leaves full screen when the device turns to portrait.
 * onCreateView keeps a weak reference to the hosting Activity and builds an orientation listener.
 * onResume registers this helper as the listener's display updater and enables it, and onPause
 * disables and unregisters it before calling super. onDisplayUpdate then calls the Activity's
 * onBackPressed on portrait, but only while orientation is permitted. onBackPressed puts a
 * temporary orientation lock on the listener.
 */
package com.callerix.now.presentation.video;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.callerix.now.presentation.common.OnOrientationChangeListener;
import com.callerix.now.presentation.factory.base.VideoCastHelper;
import com.callerix.now.presentation.factory.variants.FullScreenVideoUIHelper;

import java.lang.ref.WeakReference;

public class PhoneHelper extends VideoCastHelper implements FullScreenVideoUIHelper, OnOrientationChangeListener.UpdateVideoDisplayHandler {
    
    /**
     * Created only in onCreateView, so it stays null before that and after onDestroy; each use
     * checks for null first.
     */
    private OnOrientationChangeListener mOrientationListener;
    /**
     * Starts true; setting it false stops a portrait rotation from triggering onBackPressed.
     */
    private boolean mIsOrientationPermitted = true;
    /**
     * Weak so this helper does not keep the Activity in memory after the Activity is gone.
     */
    private WeakReference<Activity> mContext;

    @Override
    public boolean isOrientationAllowed() {
        return mIsOrientationPermitted;
    } // End of isOrientationAllowed()


    @Override
    public void setOrientationPermission(boolean isAllowed) {
        mIsOrientationPermitted = isAllowed;
    } // End of setOrientationPermission(boolean)


    @Override
    public void onCreateView(@NonNull View rootView) {
        super.onCreateView(rootView);

        // The cast requires the root view's context to be an Activity, or a ClassCastException is
        // thrown here.
        mContext = new WeakReference<>((Activity) rootView.getContext());

        final Context context = mContext.get();
        if (context != null) {
            mOrientationListener = new OnOrientationChangeListener(context);
        }
    } // End of onCreateView(View)


    @Override
    public void onResume() {
        super.onResume();
        if (null != mOrientationListener) {
            // The updater is set before enable so the first orientation callback already reaches
            // this helper.
            mOrientationListener.setDisplayUpdater(PhoneHelper.this);
            mOrientationListener.enable();
        }
    } // End of onResume()


    @Override
    public void onPause() {
        if (mOrientationListener != null) {
            mOrientationListener.disable();
            // Clearing the updater after disabling drops the listener's reference to this helper
            // while paused.
            mOrientationListener.setDisplayUpdater(null);
        }
        super.onPause();
    } // End of onPause()


    @Override
    public void onDestroy() {
        mOrientationListener = null;
    } // End of onDestroy()


    @Override
    public void onBackPressed() {
        if (null != mOrientationListener) {
            OnOrientationChangeListener.setTemporaryOrientationLock(mOrientationListener, true);
        }
    } // End of onBackPressed()


    @Override
    public void onDisplayUpdate(boolean isPortrait) {
        // Depends on onCreateView having set mContext; the Activity may already be collected,
        // hence the null check.
        final Activity host = mContext.get();
        if (isPortrait && null != host && isOrientationAllowed()) {
            // Simulating back from portrait is how the full-screen player is left, e.g. rotating
            // from landscape to portrait while allowed.
            host.onBackPressed();
        }
    } // End of onDisplayUpdate(boolean)


} // End of class
