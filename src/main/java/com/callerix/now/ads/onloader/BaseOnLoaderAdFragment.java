package com.callerix.now.ads.onloader;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.commonsware.cwac.layouts.AspectLockedFrameLayout;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.callerix.now.R;
import com.callerix.now.common.CommBus;
import com.callerix.now.events.ads.AdStatusUpdateEvent;
import com.callerix.now.events.navigation.ChannelBrowserNavigationEvent;
import com.callerix.now.events.navigation.RestoreAfterAdEvent;
import com.callerix.now.events.video.ForwardEvent;
import com.callerix.now.fragments.base.BaseFragment;
import com.callerix.now.observers.NetworkAwareObserver;
import com.callerix.now.util.Logger;
import com.callerix.now.widgets.VideoPlayer;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Base logic for OnLoader Ad instances,
 */
public class BaseOnLoaderAdFragment extends BaseFragment {

    private static final String TAG = BaseOnLoaderAdFragment.class.getSimpleName();

    /**
     * Waits at most 7 seconds for the ad's LOADED status before moving past the ad screen.
     */
    private static final int AD_TIMEOUT_MAX_MS = 7000;
    private Subscription mSubscription;
    private boolean mHasAdStarted = false;
    private ViewGroup mVideoPlaybackContainer;
    private boolean mPaused = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_onloader_ad, container, false);
        AspectLockedFrameLayout vidContainer = (AspectLockedFrameLayout) v.findViewById(R.id.ad_video_player);

        // Locks the player area to 16:9, for example 1280x720.
        vidContainer.setAspectRatio(16.0/9.0);

        mVideoPlaybackContainer = (ViewGroup) vidContainer.findViewById(R.id.ad_video_container);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration lasts only from resume to pause, so status events posted while paused are
        // not received. The timeout below covers that gap.
        if (!CommBus.getInstance().isRegistered(this)) {
            CommBus.getInstance().register(this);
        }

        VideoPlayer videoPlayer = getVideoPlayer();
        if (videoPlayer != null) {
            // Moves the shared player into this fragment's ad container on every resume. Playback
            // is resumed only when onPause ran before.
            videoPlayer.transitionTo(mVideoPlaybackContainer, null, true);
            if (mPaused) {
                mPaused = false;
                videoPlayer.resumeVideo();
            }
        }

        // Cancel a previous ad timeout.
        cancelAdTimeout();

        // If Ad Status update hasn't come through, start an incoming timeout just to make sure the end user isn't stuck on Ads page.
        if (!mHasAdStarted) {
            // Each resume restarts the full 7-second window. Once LOADED has set mHasAdStarted, no
            // new timer is created.
            mSubscription = Observable.timer(AD_TIMEOUT_MAX_MS, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new OnAdFailObserver());

        }

    }

    @Override
    public void onPause() {
        // Cancel a previous ad timeout.
        cancelAdTimeout();

        if (CommBus.getInstance().isRegistered(this)) {
            CommBus.getInstance().unregister(this);
        }

        mPaused = true;
        super.onPause();
    }


    /**
     * Does nothing when no timer is pending or the timer has already finished.
     */
    protected void cancelAdTimeout() {
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
    }

    public void markAdStarted() {
        // Cancel any OnLoader Timer that that's been set up here.
        Logger.d(TAG, "Ad has started. Cancelling timeout.");
        mHasAdStarted = true;
        cancelAdTimeout();
    }

    /**
     * Only LOADED counts as the ad starting; other statuses are only logged.
     */
    public void onEvent(@NonNull AdStatusUpdateEvent event) {

        Logger.d(TAG, "Received an Ad Status Update: %s", event.getAdStatus());
        if (AdEvent.AdEventType.LOADED == event.getAdStatus()) {
            markAdStarted();
        }
    }

    /**
     * Removes this instance as a screen on the application and presents the next screen in the play chain, which is dependent on whether this instance is the
     * first screen presented on app launch or not.
     */
    public void proceed() {
        // One or no back-stack entries means this ad is the launch screen. In that case the whole
        // stack is cleared and the channel browser is opened. Otherwise the previous screen is
        // asked to restore.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            Logger.d(TAG, "Launching the Channel Browser.");
            getActivity().getSupportFragmentManager().popBackStackImmediate((String) null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            CommBus.getInstance().post(new ChannelBrowserNavigationEvent());
        }
        else {
            CommBus.getInstance().post(new RestoreAfterAdEvent());
        }
    }

    /**
     * The timer emits once through onNext and then calls onCompleted, where the fallback runs.
     */
    private final class OnAdFailObserver extends NetworkAwareObserver<Long> {

        @Override
        public void onCompleted() {

            // Checked again so an ad that started before the timer completed is not skipped.
            if (!mHasAdStarted) {
                OnLoaderAdSchedule schedule = OnLoaderAdSchedule.getInstance(getActivity());
                // Marking the opening ad as shown also records now as the last-shown time. The
                // schedule therefore waits a full period even though no ad played.
                schedule.setOpeningAdBeingShown(false);
                schedule.setHasShownOpeningAd(true);

                // Fire the forward event to force playback resumption so the user isn't sitting on a blank screen.
                CommBus.getInstance().post(new ForwardEvent());
                proceed();
            }
        }

        @Override
        public void onNext(Long aLong) {
            Logger.d(TAG, "Cancelling On Loader Ad.");
        }
    }
}
