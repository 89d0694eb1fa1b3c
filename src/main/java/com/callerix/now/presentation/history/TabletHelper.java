/*
 * Supplies the tablet layout of the History screen on top of TabletCastHelper. onAttach keeps the
 * player fragment's activity as context and makes a LandscapeVideoController for the controls.
 * onPlaylistLoad stores the queue that onVideoSelected hands to QueueMaster before posting a
 * PlayNowEvent, and a full-screen navigation event when casting did not take the video. A
 * HistoryHeaderView is built lazily by getHeaderView, and a filter listener set before or after
 * that reaches it. Rundown and rules callbacks do nothing here.
 */
package com.callerix.now.presentation.history;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.callerix.now.R;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.common.CommBus;
import com.callerix.now.data.playlists.base.AbstractPlaylistQueue;
import com.callerix.now.data.playlists.controller.QueueMaster;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.events.navigation.FullScreenVideoNavigationEvent;
import com.callerix.now.events.playlist.PlayNowEvent;
import com.callerix.now.fragments.video.VideoPlayerFragment;
import com.callerix.now.presentation.controllers.LandscapeVideoController;
import com.callerix.now.presentation.factory.base.TabletCastHelper;
import com.callerix.now.presentation.factory.variants.ChannelPlaylistUIHelper;
import com.callerix.now.rules.entitlement.BannerEntitlementRules;
import com.callerix.now.util.Logger;
import com.callerix.now.widgets.VideoControls;
import com.callerix.now.widgets.VideoPlayer;
import com.callerix.now.widgets.playlists.FilterView;
import com.callerix.now.widgets.playlists.headers.HistoryHeaderView;

import java.lang.ref.WeakReference;
import java.util.List;

public class TabletHelper extends TabletCastHelper implements ChannelPlaylistUIHelper {

    // =============================================================================================
    // Constants
    // =============================================================================================
    private static final String TAG = "History - TabletHelper";


    // =============================================================================================
    // Data Members
    // =============================================================================================

    private WeakReference<AbstractPlaylistQueue> mPlaylistQueue;

    /**
     * Holds null when onAttach got no player. onVideoSelected and getHeaderView then skip their
     * work.
     */
    private WeakReference<Context> mContext;

    /**
     * Replaced with a new instance on each onAttach and returned by getVideoControlsListener.
     */
    private LandscapeVideoController mVideoController;

    /**
     * Built at most once by getHeaderView and kept until onDestroy.
     */
    private HistoryHeaderView mHeaderView;

    /**
     * Kept so a header built later receives the same listener.
     */
    private FilterView.OnFilterChangeListener mFilterListener;


    // =============================================================================================
    // Initialization
    // =============================================================================================

    @Override
    public void onAttach(@Nullable VideoPlayer videoPlayer) {
        // The inherited attach runs before the context and controller are set.
        super.onAttach(videoPlayer);

        // The player must be a VideoPlayerFragment. Any other type throws ClassCastException; a
        // null player leaves no context.
        mContext = new WeakReference<>(
                videoPlayer != null ? ((VideoPlayerFragment)videoPlayer).getActivity() : null);
        mVideoController = new LandscapeVideoController();
    }

    // =============================================================================================
    // Life Cycle
    // =============================================================================================

    @Override
    public void onPlaylistLoad(@NonNull AbstractPlaylistQueue playlistQueue) {
        // Held weakly, so it is read back with a null check on selection.
        mPlaylistQueue = new WeakReference<>(playlistQueue);
    }


    @Override
    public void onRulesLoad() {
        // Unused for History
    }

    @Override
    public void onRulesUnload() {
        // Unused for History
    }

    /**
     * Follows the same steps as the phone variant, then adds a full-screen step on tablet.
     */
    @Override
    public void onVideoSelected(@NonNull NFLVideo video) {
        Context context = mContext.get();
        AbstractPlaylistQueue playlistQueue = mPlaylistQueue.get();
        if (context != null && playlistQueue != null) {
            AnalyticEventWatcher.getInstance().logLinkClickThatStartsVideo(context.getString(R.string.omniture_value_video_library), context.getString(R.string.omniture_value_watch_now));

            // Check if playlistQueue is set on QueueMaster and if not sets it.
            QueueMaster queueMaster = QueueMaster.getInstance();
            if (!queueMaster.isPlaylistInQueueMaster(playlistQueue)) {
                QueueMaster.getInstance().loadPlaylistQueue(playlistQueue, false);
            }
            CommBus.getInstance().post(new PlayNowEvent(video));

            // If not connected we launch full screen
            if(! castIfConnected()) {
                // Posted only when castIfConnected returns false, and always after the
                // PlayNowEvent.
                CommBus.getInstance().post(new FullScreenVideoNavigationEvent());
            }
        } else {
            // Each flag is true for the reference that was lost.
            Logger.w(TAG, "Reference invalid: Context: %b || Queue: %b", context == null, playlistQueue == null);
        }

    }

    // =============================================================================================
    // Events
    // =============================================================================================


    // =============================================================================================
    // Data Management
    // =============================================================================================


    // =============================================================================================
    // Common Handlers
    // =============================================================================================

    @Override
    public void onDestroy() {
        // Detaching the listener first stops the old header from calling into this helper.
        super.onDestroy();
        if (mHeaderView != null) {
            mHeaderView.setOnFilterChangeListener(null);
        }
        mFilterListener = null;
        // A later getHeaderView call will build a fresh header.
        mHeaderView = null;

    }

    @Override
    public void onRundownUpdate(@NonNull List<NFLVideo> videoList) {
        // Unused for History
    }

    @Override
    public void onRundownUpdate() {
        // Unused for History
    }

    @Override
    public void setFilterChangeListener(@Nullable FilterView.OnFilterChangeListener listener) {
        // This is stored for a header created later, and handed to one that exists already.
        mFilterListener = listener;
        // Without a header yet, the listener waits in mFilterListener until getHeaderView builds
        // one.
        if (mHeaderView != null) {
            mHeaderView.setOnFilterChangeListener(listener);
        }
    }

    @Nullable
    @Override
    public View getHeaderView(BannerEntitlementRules rules) {
        Context context = mContext.get();
        // With no context on the first call, null is returned and creation is retried on the next
        // call. Once built, the same header is returned every time.
        if (mHeaderView == null && context != null) { // Only have header on tablet
            mHeaderView = new HistoryHeaderView(context);
            mHeaderView.setOnFilterChangeListener(mFilterListener);
        }

        return mHeaderView;
    }

    @Nullable
    @Override
    public VideoControls.OnGeneralControlsListener getVideoControlsListener() {
        // The controller created in onAttach, or null before onAttach has run.
        return mVideoController;
    }
}
