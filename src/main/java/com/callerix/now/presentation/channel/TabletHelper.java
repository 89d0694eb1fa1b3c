/*
 * Drives the tablet layout of a channel screen, where selecting a video hands the playlist to
 * QueueMaster and, unless castIfConnected reports true, posts a full-screen navigation event. It
 * keeps no rundown bar or rules state, so those callbacks are empty; instead it owns a lazily
 * built channel header whose filter listener may be set before or after the header exists. The
 * context comes from the attached player's activity and, like the playlist queue, is held weakly,
 * so onVideoSelected and getHeaderView do nothing when it is gone.
 */
package com.callerix.now.presentation.channel;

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
import com.callerix.now.widgets.playlists.headers.ChannelContentHeaderView;

import java.lang.ref.WeakReference;
import java.util.List;

public class TabletHelper extends TabletCastHelper implements ChannelPlaylistUIHelper {

    private static final String TAG = "Channel - TabletHelper";

    private WeakReference<AbstractPlaylistQueue> mPlaylistQueue;
    private WeakReference<Context> mContext;

    private ChannelContentHeaderView mHeaderView;
    private FilterView.OnFilterChangeListener mFilterListener;
    private LandscapeVideoController mVideoController;

    private int mChannelId;


    @Override
    public void onAttach(@Nullable VideoPlayer player) {
        super.onAttach(player);
        // The player must be a VideoPlayerFragment whose activity serves as context; a null player
        // stores a reference to null, which turns later selections into a logged warning and makes
        // getHeaderView return null.
        mContext = new WeakReference<Context>(
                player != null ? ((VideoPlayerFragment) player).getActivity() : null);
        // A new landscape controller is built on each attach; getVideoControlsListener returns it.
        mVideoController = new LandscapeVideoController();
    }

    @Override
    public void onPlaylistLoad(@NonNull AbstractPlaylistQueue queue) {
        mPlaylistQueue = new WeakReference<>(queue);
        // The channel id is kept only as the analytics value logged on selection.
        mChannelId = queue.getChannel();
    }

    @Override
    public void onRulesLoad() {
        //nothing to do here
    }

    @Override
    public void onRulesUnload() {
        //nothing to do here
    }

    @Override
    public void onVideoSelected(@NonNull NFLVideo video) {
        Context context = mContext.get();
        AbstractPlaylistQueue queue = mPlaylistQueue.get();

        if (context != null && queue != null) {
            AnalyticEventWatcher.getInstance().logLinkClickThatStartsVideo(
                    context.getString(R.string.omniture_value_video_library),
                    String.valueOf(mChannelId)
            );

            QueueMaster queueMaster = QueueMaster.getInstance();
            // The queue is loaded into QueueMaster only if not already present, so repeated picks
            // from one list reuse it.
            if (!queueMaster.isPlaylistInQueueMaster(queue)) {
                QueueMaster.getInstance().loadPlaylistQueue(queue, false);
            }

            // Playback is allowed before the play event is posted; FireTVHelper overrides onResume
            // to turn it off again.
            QueueMaster.getInstance().allowPlayback(true);
            CommBus.getInstance().post(new PlayNowEvent(video));
            // Full-screen navigation is posted only when castIfConnected returns false; otherwise
            // this screen stays as it is.
            if (!castIfConnected()) {
                CommBus.getInstance().post(new FullScreenVideoNavigationEvent());
            }
        } else {
            Logger.w(
                    TAG, "Reference invalid: Context: %b || Queue: %b",
                    context == null, queue == null
            );
        }
    }

    @Override
    public void onRundownUpdate(@NonNull List<NFLVideo> videos) {
        //nothing to do here
    }

    @Override
    public void onRundownUpdate() {
        //nothing to do here
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The header's listener is detached before both references are dropped.
        if (mHeaderView != null) {
            mHeaderView.setOnFilterChangeListener(null);
        }
        mFilterListener = null;
        mHeaderView = null;
    }

    @Override
    public void setFilterChangeListener(@Nullable FilterView.OnFilterChangeListener listener) {
        // Stored so a header built later in getHeaderView picks it up, and applied at once to a
        // header that already exists, so the order of the two calls does not matter.
        mFilterListener = listener;
        if (mHeaderView != null) {
            mHeaderView.setOnFilterChangeListener(listener);
        }
    }

    @Nullable
    @Override
    public View getHeaderView(BannerEntitlementRules bannerEntitlementRules) {
        Context context = mContext.get();
        // Built once, so bannerEntitlementRules from later calls are ignored; null is returned
        // when the context is gone first.
        if (mHeaderView == null && context != null) {
            mHeaderView = new ChannelContentHeaderView(context, bannerEntitlementRules);
            mHeaderView.setOnFilterChangeListener(mFilterListener);
        }
        return mHeaderView;
    }

    @Nullable
    @Override
    public VideoControls.OnGeneralControlsListener getVideoControlsListener() {
        return mVideoController;
    }
}
