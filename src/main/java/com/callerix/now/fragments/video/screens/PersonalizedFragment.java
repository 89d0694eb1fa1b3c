package com.callerix.now.fragments.video.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callerix.now.R;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.common.CommBus;
import com.callerix.now.common.filters.VideoFilter;
import com.callerix.now.data.listeners.RundownBarUpdateListener;
import com.callerix.now.data.playlists.PersonalizedFeedPlaylistQueue;
import com.callerix.now.data.playlists.controller.QueueMaster;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.events.video.VideoSkippedEvent;
import com.callerix.now.events.video.player.VideoWatchedEvent;
import com.callerix.now.models.Video;
import com.callerix.now.util.Logger;
import com.callerix.now.widgets.VideoControls;
import com.callerix.now.widgets.VideoPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen screen for the personalized feed. Videos watched or skipped in this instance are
 * filtered out of the playlist.
 */
public class PersonalizedFragment extends FullScreenVideoFragment
        implements VideoControls.OnGeneralControlsListener, RundownBarUpdateListener {
    private static final String TAG = "PersonalizedFragment";
    private PersonalizedFeedPlaylistQueue mChannelPlaylist;

    // Watched or skipped videos, filtered out of the playlist.
    private List<Video> mUsedVideos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Start video queue.
        mChannelPlaylist = PersonalizedFeedPlaylistQueue.getInstance();
        // The filter is set before the load so the first load already excludes used videos.
        mChannelPlaylist.setPlaylistFilter(new LocalAdjustmentVideoFilter());
        // Loaded here once. onResume reloads it only if QueueMaster no longer holds it.
        QueueMaster.getInstance().loadPlaylistQueue(mChannelPlaylist, true);

        mUsedVideos = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = super.onCreateView(inflater, container, savedInstanceState);

        // Force enable vote controls.
        mVideoControls.setEnableVoteControls(true);

        return parent;
    }

    @Override
    public void onResume() {
        super.onResume();
        CommBus.getInstance().register(this);

        PersonalizedFeedPlaylistQueue queue = PersonalizedFeedPlaylistQueue.getInstance();
        if (!QueueMaster.getInstance().isPlaylistInQueueMaster(queue)) {
            QueueMaster.getInstance().loadPlaylistQueue(queue, true);
        }

        // Track this page.
        AnalyticEventWatcher.getInstance().onPageOpened(getString(R.string.site_section_content_library), getString(R.string.site_subsection_my_channel),
                getString(R.string.page_type_video), null);
    }

    @Override
    public void onPause() {
        CommBus.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    protected void startPlayback() {
        VideoPlayer video = getVideoPlayer();
        if (video != null) {
            // Unlike the parent, this activates QueueMaster with this fragment instead of loading
            // mQueue and setting the listener.
            QueueMaster.getInstance().activate(getActivity(), this);
            setupAdapter();
            QueueMaster.getInstance().requestRundownRefresh();
        } else {
            Logger.e(TAG, "Failed to load video playlist");
        }
    }

    @Override
    protected void stopPlayback() {
        mChannelPlaylist.clearRundownUpdateListener();
    }

    /**
     * Listen for video watched event and add video to used list.
     * @param event Video watched event.
     */
    public void onEvent(VideoWatchedEvent event) {
        // contains() uses equals(), so a repeated event adds nothing.
        if (!mUsedVideos.contains(event.getVideoPlayed())) {
            mUsedVideos.add(event.getVideoPlayed());
        }
    }

    /**
     * Listen for video skipped event and add video to used list.
     * @param event Video skipped event.
     */
    public void onEvent(VideoSkippedEvent event) {
        if (!mUsedVideos.contains(event.getSkippedVideo())) {
            mUsedVideos.add(event.getSkippedVideo());
        }
    }

    private class LocalAdjustmentVideoFilter implements VideoFilter {
        @Override
        public List<NFLVideo> filter(List<NFLVideo> videos) {
            List<NFLVideo> keptVideos = new ArrayList<>();

            for (NFLVideo video : videos) {
                // The list is recreated if it is null. Empty input returns an empty list without
                // touching it.
                if (mUsedVideos == null) {
                    // Reset used videos if null.
                    mUsedVideos = new ArrayList<>();
                    Logger.d(TAG, "No used videos. Creating new list.");
                }

                if (!mUsedVideos.contains(video)) {
                    keptVideos.add(video);
                }
            }

            return keptVideos;
        }
    }
}
