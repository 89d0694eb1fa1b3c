/*
 * Runs the tablet layout of the channel browser: a channel grid plus an "up next" panel with a
 * thumbnail, a blurred banner and three upcoming titles. onPlaylistLoad remembers the last
 * personalized queue. updateNext draws the panel only when that queue and every panel view are
 * still reachable, and a tap on the next-video image loads that queue and advances playback.
 * onCreateView must run before the other calls, because it creates the weak view references they
 * read. The landscape controller made in onAttach is handed out through getVideoControlsListener.
 */
package com.callerix.now.presentation.browser;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callerix.now.R;
import com.callerix.now.adapters.ChannelAdapter;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.api.nflnow.model.channel.ChannelPayload;
import com.callerix.now.api.nflnow.model.metadata.CdnData;
import com.callerix.now.chromecast.VideoCaster;
import com.callerix.now.common.CommBus;
import com.callerix.now.common.PicLoader;
import com.callerix.now.data.playlists.base.AbstractPlaylistQueue;
import com.callerix.now.data.playlists.base.PlayListQueue;
import com.callerix.now.data.playlists.controller.QueueMaster;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.events.navigation.FullScreenVideoNavigationEvent;
import com.callerix.now.events.playlist.ChannelListUpdateEvent;
import com.callerix.now.events.video.ForwardEvent;
import com.callerix.now.presentation.controllers.LandscapeVideoController;
import com.callerix.now.presentation.factory.base.TabletCastHelper;
import com.callerix.now.presentation.factory.variants.BrowserUIHelper;
import com.callerix.now.util.Logger;
import com.callerix.now.widgets.VideoControls;
import com.callerix.now.widgets.VideoPlayer;
import com.callerix.now.widgets.playlists.banners.BannerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class TabletHelper extends TabletCastHelper implements BrowserUIHelper {
    private static final String TAG = "[TabletHelper] Channel Browser";

    /**
     * Sets how many upcoming videos are requested, and so how many title views are filled: the
     * next video plus the two after it.
     */
    private static final int BANNER_SIZE_TABLET = 3;
    private static final int LAYOUT_CHANNELS = R.layout.grid_item_channel;

    private ChannelAdapter mChannelAdapter;

    /**
     * This field is protected so a subclass's onAttach can assign it directly, as FireTVHelper
     * does without calling super.
     */
    protected LandscapeVideoController mVideoController;

    /**
     * Holds the video last drawn in the next panel. updateNext compares against it to skip
     * reloading the same images.
     */
    private NFLVideo mNextVid;

    private WeakReference<ImageView> mNextVidBanner;
    private WeakReference<ProgressBar> mLoadingIndicator;
    private WeakReference<ImageView> mNextVidImageView;
    private WeakReference<TextView> mTitleText;
    private WeakReference<TextView> mTitleToCome1;
    private WeakReference<TextView> mTitleToCome2;
    private WeakReference<Resources> mResources;

    private WeakReference<GridView> mChannelGrid;

    /**
     * Starts as an empty reference, so updateNext and the next-video tap do nothing until
     * onPlaylistLoad supplies a queue.
     */
    private WeakReference<AbstractPlaylistQueue> mPersonalizedQueue = new WeakReference<>(null);


    @Override
    public void onAttach(@Nullable VideoPlayer videoPlayer) {
        super.onAttach(videoPlayer);
        mVideoController = new LandscapeVideoController();
    }

    @Override
    public void onCreateView(@NonNull View rootView) {
        super.onCreateView(rootView);

        ProgressBar loadingIndicator = (ProgressBar) rootView.findViewById(R.id.loading_next);
        ImageView nextVidBanner = (ImageView) rootView.findViewById(R.id.next_vid_banner);
        ImageView nextVidImageView = (ImageView) rootView.findViewById(R.id.next_vid);
        TextView titleText = (TextView) rootView.findViewById(R.id.next_vid_title);
        TextView titleToCome1 = (TextView) rootView.findViewById(R.id.title_next_1);
        TextView titleToCome2 = (TextView) rootView.findViewById(R.id.title_next_2);
        GridView channelsGrid = (GridView) rootView.findViewById(R.id.channels_grid);

        mNextVidBanner = new WeakReference<>(nextVidBanner);
        mLoadingIndicator = new WeakReference<>(loadingIndicator);
        mNextVidImageView = new WeakReference<>(nextVidImageView);
        mTitleText = new WeakReference<>(titleText);
        mTitleToCome1 = new WeakReference<>(titleToCome1);
        mTitleToCome2 = new WeakReference<>(titleToCome2);
        // Resources are kept so the click listener can look up the analytics strings.
        mResources = new WeakReference<>(rootView.getResources());
        mChannelGrid = new WeakReference<>(channelsGrid);

        // Must run last, because it reads the image and resources references set just above.
        setOnClickNextVideoBanner();
    }

    @Override
    public void onPlaylistLoad(@NonNull AbstractPlaylistQueue abstractPlaylistQueue) {
        // The queue is held weakly. If it is collected, updateNext and the next-video tap do
        // nothing again.
        mPersonalizedQueue = new WeakReference<>(abstractPlaylistQueue);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike the phone layout, playback is allowed whether or not a cast session is connected.
        QueueMaster.getInstance().allowPlayback(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mNextVid = null;
        mChannelAdapter = null;
    }

    @Override
    public void updateChannelList(BannerView promoAdBannerView) {
        GridView grid = mChannelGrid.get();
        ChannelPayload[] channels;
        ChannelListUpdateEvent channelUpdateEvent = CommBus.getInstance().getStickyEvent(ChannelListUpdateEvent.class);

        if (channelUpdateEvent != null && channelUpdateEvent.getChannels() != null && grid != null) {
            channels = channelUpdateEvent.getChannels().getChannelList();
            ArrayList<ChannelPayload> channelsList = new ArrayList<>(Arrays.asList(channels));


            // The first call builds the adapter from the full list. Later calls pass the new array
            // to the existing adapter's appendIfNew instead of replacing its list.
            if (mChannelAdapter == null) {
                mChannelAdapter = new ChannelAdapter(channelsList, LAYOUT_CHANNELS);
            } else {
                mChannelAdapter.appendIfNew(channels);
            }

            // The adapter is attached only once. Later updates work through the same adapter
            // instance.
            if (grid.getAdapter() == null) {
                grid.setAdapter(mChannelAdapter);
            }

        } else {
            Logger.w(TAG, "Unable to set promotional banner or channels.");
            Logger.w(TAG, "[NULL CHECK] Channel Update Event: %b", channelUpdateEvent == null);

            if (channelUpdateEvent != null) {
                Logger.w(TAG, "[NULL CHECK] Channels: %b", channelUpdateEvent.getChannels() == null);
            }

            Logger.w(TAG, "[NULL CHECK] GridView: %b", grid == null);
        }
    }

    private void setOnClickNextVideoBanner() {
        final Resources resources = mResources.get();
        ImageView nextVideoImage = mNextVidImageView.get();

        // If either reference is empty, no listener is set and tapping the image does nothing.
        if (nextVideoImage != null && resources != null) {
            nextVideoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The queue is read at tap time, so a tap uses whichever queue onPlaylistLoad
                    // supplied most recently.
                    AbstractPlaylistQueue personalizedQueue = mPersonalizedQueue.get();
                    // Load the queue and start playing the next video.
                    if (personalizedQueue != null) {
                        Logger.d(TAG, "Next video clicked");
                        AnalyticEventWatcher.getInstance().logLinkClickThatStartsVideo(
                                resources.getString(R.string.omniture_value_up_next),
                                resources.getString(R.string.omniture_value_watch_now));
                        QueueMaster queueMaster = QueueMaster.getInstance();
                        // Steps run in this order: load the queue, allow playback, open full
                        // screen only when not casting, then post ForwardEvent.
                        queueMaster.loadPlaylistQueue(personalizedQueue, false);
                        queueMaster.allowPlayback(true);
                        if (!VideoCaster.isConnected()) {
                            CommBus.getInstance().post(new FullScreenVideoNavigationEvent());
                        }
                        CommBus.getInstance().post(new ForwardEvent());
                    }
                }
            });
        }
    }

    @Override
    public void updateNext(@Nullable PlayListQueue<NFLVideo> playListQueue) {
        AbstractPlaylistQueue personalizedQueue = mPersonalizedQueue.get();
        TextView titleText = mTitleText.get();
        TextView titleToCome1 = mTitleToCome1.get();
        TextView titleToCome2 = mTitleToCome2.get();
        ImageView nextVidBanner = mNextVidBanner.get();
        ProgressBar loadingIndicator = mLoadingIndicator.get();
        ImageView nextVidImage = mNextVidImageView.get();

        // If any panel view or the personalized queue is missing, the update is skipped silently.
        // The titles themselves come from the playListQueue argument.
        if (titleText != null && titleToCome1 != null && titleToCome2 != null && nextVidBanner != null && loadingIndicator != null && nextVidImage != null && personalizedQueue != null) {
            if (playListQueue == null) {
                Logger.e(TAG, "Playlist was null!");
            } else {
                Logger.d(TAG, "Updating banner.");

                // next may return fewer than three entries, or null entries. The loop bounds and
                // null checks below handle both.
                NFLVideo[] nextVids = playListQueue.next(BANNER_SIZE_TABLET);
                final TextView[] titleToComeViews = new TextView[]{titleText, titleToCome1, titleToCome2};

                // If only two videos come back, titleText and titleToCome1 are updated and
                // titleToCome2 keeps its old text.
                for (int i = 0; i < nextVids.length && i < BANNER_SIZE_TABLET; ++i) {
                    NFLVideo nextVideo = nextVids[i];
                    if (nextVideo != null && titleToComeViews[i] != null) {
                        // An empty or null headline clears the view instead of leaving the
                        // previous title showing.
                        if (TextUtils.isEmpty(nextVideo.getShortHeadline())) {
                            titleToComeViews[i].setText("");
                        } else {
                            titleToComeViews[i].setText(nextVideo.getShortHeadline());
                        }
                    }
                }

                if (nextVids.length >= 1 && nextVids[0] != null) {
                    // Images reload when the first video differs from mNextVid, or when it is the
                    // same video but the image view has lost its drawable.
                    boolean sameVideo = (nextVids[0].equals(mNextVid) && nextVidImage.getDrawable() != null);
                    // Only perform an update if the next video has changed.
                    if (!sameVideo) {
                        mNextVid = nextVids[0];

                        // The loading spinner is hidden as soon as a next video exists.
                        loadingIndicator.setVisibility(View.GONE);
                        CdnData cdnData = nextVids[0].getCdnData();
                        // Without CDN data, both image views fall back to the placeholder.
                        if (cdnData != null) {
                            String videoThumbnail = cdnData.getVideoImageUrl();
                            PicLoader.loadImageNoMemCache(videoThumbnail, nextVidImage);
                            PicLoader.loadBlurImage(videoThumbnail, nextVidBanner);
                        } else {
                            nextVidImage.setImageResource(R.drawable.nflvideo_placeholder);
                            nextVidBanner.setImageResource(R.drawable.nflvideo_placeholder);
                        }
                    } else {
                        Logger.d(TAG, "No update required. Banner is the same.");
                    }
                } else {
                    // With no first video, the banner shows the placeholder and the spinner
                    // appears. mNextVid and the thumbnail are left unchanged.
                    nextVidBanner.setImageResource(R.drawable.nflvideo_placeholder);
                    loadingIndicator.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Nullable
    @Override
    public VideoControls.OnGeneralControlsListener getVideoControlsListener() {
        // Returns null until onAttach has created the controller.
        return mVideoController;
    }
}
