/*
 * Shows the shared video player full screen, with a rundown list and general controls, for
 * whatever playlist queue is loaded when the view is built. On attach a UI helper is chosen by
 * phone mode. The view step captures the loaded queue and decides whether rundown and vote
 * controls apply. Each resume either backs out at once while casting is connected, or moves the
 * player into this screen's container, reloads the captured queue and registers for rundown
 * updates, which feed the list adapter; pause undoes the registration and disposes the vote rules.
 * The controls widget calls back into this class to ask whether skip, swipe, scrub and vote are
 * allowed, and all four are refused while the current video is live.
 */
package com.callerix.now.fragments.video.screens;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ami.fundapter.BindDictionary;
import com.ami.fundapter.FunDapter;
import com.ami.fundapter.extractors.StringExtractor;
import com.callerix.now.R;
import com.callerix.now.ads.AdAwarePlayListQueue;
import com.callerix.now.chromecast.VideoCaster;
import com.callerix.now.common.ShareController;
import com.callerix.now.data.listeners.RundownBarUpdateListener;
import com.callerix.now.data.playlists.PersonalizedFeedPlaylistQueue;
import com.callerix.now.data.playlists.base.AbstractPlaylistQueue;
import com.callerix.now.data.playlists.controller.QueueMaster;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.fragments.base.BaseFragment;
import com.callerix.now.fragments.video.dialog.VideoQualityDialogFragment;
import com.callerix.now.fragments.video.dialog.VideoTagsDialogFragment;
import com.callerix.now.presentation.factory.UIHelperFactory;
import com.callerix.now.presentation.factory.variants.FullScreenVideoUIHelper;
import com.callerix.now.rules.entitlement.VideoVoteEntitlementRules;
import com.callerix.now.util.Logger;
import com.callerix.now.util.Util;
import com.callerix.now.widgets.VideoControls;
import com.callerix.now.widgets.VideoPlayer;
import com.callerix.now.widgets.videocontrols.general.VideoControlsWidget;

import java.util.ArrayList;
import java.util.List;

public class FullScreenVideoFragment extends BaseFragment
        implements VideoControls.OnGeneralControlsListener, RundownBarUpdateListener {
    public static final String BUNDLE_ARG_LIVE_MODE = "LiveMode";
    private static final String TAG = "FullScreenVideoFragment";
    protected ViewGroup mVideoContainer;
    protected VideoControlsWidget mVideoControls;
    protected FullScreenVideoUIHelper mUIHelper;
    protected FunDapter<NFLVideo> mVideoListAdapter;
    /**
     * Queue that was loaded when the view was created, cast to the ad-aware type; startPlayback
     * loads this same queue again on every resume.
     */
    private AdAwarePlayListQueue mQueue;
    /**
     * True only when the captured queue is an AbstractPlaylistQueue, so a null queue gives false;
     * isRundownEnabled reports this value unchanged.
     */
    private boolean mIsRundownAvailable;

    /**
     * Created anew on each non-casting resume and disposed and set to null on pause, so it is null
     * whenever the fragment is paused or casting.
     */
    private VideoVoteEntitlementRules mVideoVoteEntitlementRules;
    private boolean mIsPhoneMode;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mIsPhoneMode = Util.isPhoneMode(getActivity());
        // The cast relies on the factory returning a FullScreenVideoUIHelper for this class; the
        // helper receives the player before any view exists.
        mUIHelper = (FullScreenVideoUIHelper) UIHelperFactory.getUIHelper(getClass(), mIsPhoneMode);
        mUIHelper.onAttach(getVideoPlayer());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_fullscreen_video, container, false);
        // The helper sees the inflated layout before this fragment looks up its own views in it.
        mUIHelper.onCreateView(parent);

        mVideoContainer = (ViewGroup) parent.findViewById(R.id.video_container);
        mVideoControls = (VideoControlsWidget) parent.findViewById(R.id.video_controls);
        mVideoControls.setOnGeneralControlListener(this);


        mQueue = (AdAwarePlayListQueue) QueueMaster.getInstance().getLoadedPlayListQueue();
        mIsRundownAvailable = mQueue instanceof AbstractPlaylistQueue;

        // Votes are enabled for personalized feed queues or for any queue whose channel is 1; the
        // null check keeps getChannel from running on a missing queue, so with no loaded queue
        // votes stay off.
        if (mQueue instanceof PersonalizedFeedPlaylistQueue
                || (mQueue != null && mQueue.getChannel() == 1)) {
            mVideoControls.setEnableVoteControls(true);
        } else {
            mVideoControls.setEnableVoteControls(false);
        }

        return parent;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (VideoCaster.isConnected()) {
            // While casting, nothing below runs, so no entitlement rules are created and onPause
            // finds null rules and skips dispose.
            getActivity().onBackPressed(); // Close fullscreen video.
        } else {
            mVideoVoteEntitlementRules = new VideoVoteEntitlementRules(getFragmentManager());
            mVideoControls.setEntitlementRules(mVideoVoteEntitlementRules);

            mVideoControls.setOnGeneralControlListener(this);
            // The player is moved into this screen's container before the queue is reloaded, so
            // playback starts in the full-screen view.
            showPlayer();
            startPlayback();
            mUIHelper.onResume();
        }
    }

    @Override
    public void onPause() {
        stopPlayback();
        mUIHelper.onPause();
        // Needed because onResume leaves the rules null when casting was connected.
        if (mVideoVoteEntitlementRules != null) {
            mVideoVoteEntitlementRules.dispose();
            mVideoVoteEntitlementRules = null;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mUIHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onRundownUpdate(@NonNull List<NFLVideo> videos) {
        // Updates that arrive before setupAdapter has built the adapter are dropped.
        if (mVideoListAdapter != null) {
            mVideoListAdapter.updateData(videos);
        }
    }

    /**
     * Sets up the adapter for the rundown list view, creating it if needed.
     */
    public void setupAdapter() {
        // The adapter is built once, with an empty list, and reused on later resumes; its rows are
        // filled only by onRundownUpdate.
        if (mVideoListAdapter != null) {
            mVideoControls.setListViewAdapter(mVideoListAdapter);
        } else {
            BindDictionary<NFLVideo> dictionary = new BindDictionary<>();

            dictionary.addStringField(R.id.lv_title, new StringExtractor<NFLVideo>() {
                @Override
                public String getStringValue(NFLVideo video, int position) {
                    return video.getFullHeadline();
                }
            });

            dictionary.addStringField(R.id.lv_runtime, new StringExtractor<NFLVideo>() {
                @Override
                public String getStringValue(NFLVideo video, int position) {
                    String duration;
                    // A null video or null runtime gives an empty runtime label instead of a
                    // number.
                    if (video != null && video.getRunTime() != null) {
                        // The runtime is split as total/60 and total%60 and the remainder is
                        // zero-padded, so 125 becomes "2:05" and 60 becomes "1:00".
                        long minutes = (video.getRunTime() / 60);
                        long seconds = (video.getRunTime() % 60);
                        duration = String.format("%d:%02d", minutes, seconds);
                    } else {
                        duration = "";
                    }
                    return duration;
                }
            });

            mVideoListAdapter = new FunDapter<>(getActivity(), new ArrayList<NFLVideo>(), R.layout.list_item_rundown, dictionary);
            mVideoControls.setListViewAdapter(mVideoListAdapter);
        }
    }

    private void showPlayer() {
        VideoPlayer video = getVideoPlayer();
        if (video != null) {
            // While the onloader ad is visible the controls are passed as null, so the player is
            // moved without attaching them.
            if (QueueMaster.getInstance().isOnloaderAdVisible()) {
                video.transitionTo(mVideoContainer, null, false);
            } else {
                video.transitionTo(mVideoContainer, mVideoControls, false);
            }
        } else {
            Logger.e(TAG, "Failed to load video player");
        }
    }

    /**
     * Loads the playlist and starts playback.
     */
    protected void startPlayback() {
        VideoPlayer video = getVideoPlayer();
        if (video != null) {

            // The adapter must exist before the listener is registered and a refresh is requested,
            // or the first rundown update would be dropped.
            setupAdapter();
            // Start video queue.
            QueueMaster.getInstance().loadPlaylistQueue(mQueue, true);
            // Registering before requesting the refresh lets the refreshed rundown reach
            // onRundownUpdate.
            QueueMaster.getInstance().setRundownUpdateListener(this);
            QueueMaster.getInstance().requestRundownRefresh();

        } else {
            Logger.e(TAG, "Failed to load video playlist");
        }
    }

    /**
     * Clears the rundown update listener.
     */
    protected void stopPlayback() {
        // Counterpart of the registration in startPlayback, so paused screens stop receiving
        // rundown updates.
        QueueMaster.getInstance().clearRundownUpdateListener();
    }

    @Override
    public void onZoomIn(VideoControls widget) {
        // Not used.
    }

    @Override
    public void onZoomOut(VideoControls widget) {
        if (getActivity() == null) {
            Logger.e(TAG, "Not attached to activity!");
        } else {
            // The helper is told about the back press before the activity handles it and leaves
            // full screen.
            mUIHelper.onBackPressed();
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onShare(VideoControls widget) {
        VideoPlayer video = getVideoPlayer();

        if (video != null) {
            // Sharing does nothing when no video is current.
            if (video.getCurrentVideo() != null) {
                startActivity(ShareController.generateShareIntent(video.getCurrentVideo().getVideoIdentifier()));
            }
        }
    }

    @Override
    public void onWhy(VideoControls widget) {
        FragmentManager fm = getFragmentManager();
        VideoPlayer video = getVideoPlayer();

        if (video != null) {
            // The tags dialog opens only for a current video that has an identifier.
            if (video.getCurrentVideo() != null && video.getCurrentVideo().getVideoIdentifier() != null) {
                VideoTagsDialogFragment.newInstance((NFLVideo) video.getCurrentVideo()).show(fm, "tagModal");
            }
        }
    }

    @Override
    public void onQuality(VideoControls widget) {
        // A new quality dialog is made on each tap, tagged with the dialog class's simple name.
        VideoQualityDialogFragment listDialog = new VideoQualityDialogFragment();
        listDialog.show(getFragmentManager(), VideoQualityDialogFragment.class.getSimpleName());
    }

    /**
     * Returns false when there is no player, no current video or no identifier; only otherwise is
     * the video's own live flag read.
     */
    private boolean isCurrentVideoLive() {
        boolean isLive = false;
        if (getVideoPlayer() != null) {
            if (getVideoPlayer().getCurrentVideo() != null && getVideoPlayer().getCurrentVideo().getVideoIdentifier() != null) {
                NFLVideo video = (NFLVideo) getVideoPlayer().getCurrentVideo();
                isLive = video.isLive();
            }
        }
        return isLive;
    }

    @Override
    public boolean isSkipEnabled(VideoControls widget) {
        return !isCurrentVideoLive();
    }

    @Override
    public boolean isRundownEnabled(VideoControls widget) {
        return mIsRundownAvailable;
    }

    @Override
    public boolean isNextAndPreviousSwipeEnabled(VideoControls widget) {
        return !isCurrentVideoLive();
    }

    @Override
    public boolean canScrub(VideoControls widget) {
        return !isCurrentVideoLive();
    }

    @Override
    public boolean canVote(VideoControls widget) {
        return !isCurrentVideoLive();
    }
}
