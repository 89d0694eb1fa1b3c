/*
 * Runs the phone layout of the channel browser. It holds weak references to the video player, a
 * channel grid and a horizontal rundown list, and fills the grid and the list from sticky bus
 * events and playlist queues. The calls must come in order: onAttach must receive a non-null
 * player and onCreateView must store the grid and list before onResume, onPause, updateChannelList
 * or updateNext read them. onResume registers with the event bus and turns on orientation
 * tracking, and onPause undoes both and detaches the grid's adapter. The grid shows a few
 * channels, then a promo banner, then the remaining channels, and the rundown shows an "Up Next"
 * header followed by the queued videos.
 */
package com.callerix.now.presentation.browser;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.callerix.now.R;
import com.callerix.now.adapters.ChannelAdapter;
import com.callerix.now.adapters.RundownVideoAdapter;
import com.callerix.now.api.nflnow.model.channel.ChannelPayload;
import com.callerix.now.chromecast.VideoCaster;
import com.callerix.now.common.CommBus;
import com.callerix.now.data.playlists.base.AbstractPlaylistQueue;
import com.callerix.now.data.playlists.base.PlayListQueue;
import com.callerix.now.data.playlists.controller.QueueMaster;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.events.ads.AdModeNotificationEvent;
import com.callerix.now.events.playlist.ChannelListUpdateEvent;
import com.callerix.now.presentation.common.OnOrientationChangeListener;
import com.callerix.now.presentation.common.OnRundownClickListener;
import com.callerix.now.presentation.controllers.PortraitVideoController;
import com.callerix.now.presentation.factory.base.PhoneCastHelper;
import com.callerix.now.presentation.factory.variants.BrowserUIHelper;
import com.callerix.now.util.Logger;
import com.callerix.now.widgets.VideoPlayer;
import com.callerix.now.widgets.playlists.banners.BannerView;

import it.sephiroth.android.library.widget.HListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class PhoneHelper extends PhoneCastHelper implements BrowserUIHelper,
        OnOrientationChangeListener.UpdateVideoDisplayHandler {

    private static final String TAG = "Channel Browser - PhoneHelper";
    private static final int LAYOUT_CHANNELS = R.layout.grid_item_channel_portrait;
    /**
     * Sets how many channels come before the promo banner. With 5 channels, channels 0–1 go before
     * the banner and channels 2–4 after it.
     */
    private static final int INDEX_BEFORE_AD = 2;

    /**
     * A null value makes the next updateChannelList rebuild this adapter and both of its parts. A
     * non-null value makes it update the two part adapters in place.
     */
    private MergeAdapter mChannelAdapter;
    private ChannelAdapter mBeforeAdChannels;
    private ChannelAdapter mAfterAdChannels;

    private RundownVideoAdapter mRundownAdapter;

    /**
     * Views are held weakly, so get() may return null once they are collected.
     */
    private WeakReference<GridView> mChannelGrid;
    private WeakReference<HListView> mRundownBar;

    @Override
    public void onAttach(@Nullable VideoPlayer videoPlayer) {
        // A null player is rejected here instead of being stored, because onResume calls get() on
        // this reference without checking it.
        if (videoPlayer == null) {
            throw new RuntimeException("Video player is null!");
        }
        mVideoPlayer = new WeakReference<>(videoPlayer);
    }

    @Override
    public void updateUIDuringOnloader(boolean showLoading) {
    }

    @Override
    public void onCreateView(@NonNull View rootView) {
        // Lets the superclass set up its own views before this class looks up the rundown list and
        // the channel grid.
        super.onCreateView(rootView);

        HListView rundown = (HListView) rootView.findViewById(R.id.rundown);
        GridView channelsGrid = (GridView) rootView.findViewById(R.id.channels_grid);

        mRundownBar = new WeakReference<>(rundown);
        mChannelGrid = new WeakReference<>(channelsGrid);
    }

    @Override
    public void onPlaylistLoad(@NonNull AbstractPlaylistQueue abstractPlaylistQueue) {
        // Don't care right now.
    }

    @Override
    public void onResume() {
        super.onResume();

        VideoPlayer videoPlayer = mVideoPlayer.get();
        ViewGroup container = mVideoContainer.get();

        // While casting, the local player is not moved into the portrait container and playback is
        // not re-enabled.
        if (!VideoCaster.isConnected()) {
            // If the player, the container or the controls are missing, playback is still allowed,
            // but the player is not moved.
            if (videoPlayer != null && container != null && mVideoControls != null) {
                videoPlayer.transitionTo(container, mVideoControls, false);
                mVideoControls.setOnGeneralControlListener(new PortraitVideoController(mOrientationListener));
            }

            QueueMaster.getInstance().allowPlayback(true);
        }

        // Registers this helper as the display handler that the orientation listener reports to.
        if (mOrientationListener != null) {
            mOrientationListener.setDisplayUpdater(this);
            mOrientationListener.enable();
        }

        // Paired with the unregister at the start of onPause, which runs before that method clears
        // anything.
        CommBus.getInstance().register(this);
    }

    /**
     * Ad states other than the four named here leave the orientation listener as it is.
     */
    public void onEventMainThread(AdModeNotificationEvent event) {
        // Orientation changes are disabled while ad states 2 and 0 are active, re-enabled on 3 and 4.
        if (event.getAdState() == AdModeNotificationEvent.STARTED ||
                event.getAdState() == AdModeNotificationEvent.WAITING) {
            mOrientationListener.disable();
        } else if(event.getAdState() == AdModeNotificationEvent.FINISHED ||
                event.getAdState() == AdModeNotificationEvent.ERROR) {
            mOrientationListener.enable();
        }
    }

    @Override
    public void onPause() {
        CommBus.getInstance().unregister(this);

        // Clearing both the merge adapter and the grid's adapter makes the next updateChannelList
        // build fresh adapters, add the banner again and attach the result.
        mChannelAdapter = null;
        mChannelGrid.get().setAdapter(null);

        // Free up the video controls listener (if it was set)
        if (mVideoControls != null) {
            mVideoControls.setOnGeneralControlListener(null);
        }

        if (mOrientationListener != null) {
            mOrientationListener.disable();
            mOrientationListener.setDisplayUpdater(null);
        }

        // The superclass is paused only after this class has finished its own cleanup.
        super.onPause();
    }

    @Override
    public void updateChannelList(BannerView promoAdBannerView) {
        Context ctx = mContext.get();
        GridView grid = mChannelGrid.get();
        ChannelPayload[] channels;
        ChannelListUpdateEvent channelUpdateEvent = CommBus.getInstance().getStickyEvent(ChannelListUpdateEvent.class);

        // All four must be present. Otherwise nothing changes and each missing piece is logged
        // below.
        if(channelUpdateEvent != null && channelUpdateEvent.getChannels() != null && ctx != null && grid != null) {
            channels = channelUpdateEvent.getChannels().getChannelList();
            ArrayList<ChannelPayload> channelsList = new ArrayList<>(Arrays.asList(channels));

            // Clamping keeps subList within range. With one channel, indexBeforeAd is 1, so the
            // before-ad adapter holds that channel and the after-ad list is empty.
            int indexBeforeAd = Math.min(INDEX_BEFORE_AD, channelsList.size());

            if (mChannelAdapter == null) {
                mBeforeAdChannels = new ChannelAdapter(channelsList.subList(0, indexBeforeAd), LAYOUT_CHANNELS);
                // With exactly 2 channels this is false, so the after-ad adapter gets an empty
                // list instead of subList(2, 2).
                if (channelsList.size() > INDEX_BEFORE_AD) {
                    mAfterAdChannels = new ChannelAdapter(channelsList.subList(indexBeforeAd, channelsList.size()), LAYOUT_CHANNELS);
                } else {
                    mAfterAdChannels = new ChannelAdapter(Collections.<ChannelPayload>emptyList(), LAYOUT_CHANNELS);
                }

                // Create new merge adapter and append our adapters and promotional banner.
                mChannelAdapter = new MergeAdapter();
                mChannelAdapter.addAdapter(mBeforeAdChannels);
                // Adding the banner between the two adapters places it in the grid right after the
                // first INDEX_BEFORE_AD channels.
                mChannelAdapter.addView(promoAdBannerView);
                mChannelAdapter.addAdapter(mAfterAdChannels);

            } else {
                // On refresh the banner is already inside the merge adapter, so only the two
                // halves are re-split. With 2 or fewer channels the after-ad half becomes
                // subList(size, size), which is empty.
                Logger.d(TAG, "Updating channel listing.");
                // Don't re-add the promotional banner.
                mBeforeAdChannels.updateList(channelsList.subList(0, indexBeforeAd));
                mAfterAdChannels.updateList(channelsList.subList(indexBeforeAd, channelsList.size()));
            }

            // The adapter is attached only when the grid has none, which happens on the first call
            // or after onPause cleared it.
            if(grid.getAdapter() == null) {
                grid.setAdapter(mChannelAdapter);
            }
        } else {
            Logger.w(TAG, "Unable to set promotional banner or channels.");
            Logger.w(TAG, "[NULL CHECK] Channel Update Event: %b", channelUpdateEvent == null);

            if(channelUpdateEvent != null) {
                Logger.w(TAG, "[NULL CHECK] Channels: %b", channelUpdateEvent.getChannels() == null);
            }

            Logger.w(TAG, "[NULL CHECK] Context: %b", ctx == null);
            Logger.w(TAG, "[NULL CHECK] GridView: %b", grid == null);
        }
    }


    @Override
    public void onDestroy() {
        // mRundownBar is still null if onCreateView never ran.
        if (mRundownBar != null) {
            HListView listView = mRundownBar.get();
            if (listView != null) {
                listView.setOnItemClickListener(null);
            }
        }

        // Dropping the adapters means the next update rebuilds them from scratch.
        mChannelAdapter = null;
        mBeforeAdChannels = null;
        mAfterAdChannels = null;
        mRundownAdapter = null;

        super.onDestroy();
    }

    @Override
    public void updateNext(@Nullable PlayListQueue<NFLVideo> playListQueue) {
        Context ctx = mContext.get();
        HListView listView = mRundownBar.get();
        if (ctx != null && listView != null) {
            // The first call builds the header plus rundown merge adapter and the click listener.
            // Later calls only refresh the rundown adapter's videos.
            if (listView.getAdapter() == null) {
                // The "Up Next" header is supplied through an ArrayAdapter ahead of the rundown videos.
                ArrayAdapter<String> header = new ArrayAdapter<>(ctx, R.layout.list_item_basic, R.id.text);
                header.add("Up Next");

                mRundownAdapter = new RundownVideoAdapter();

                // instanceof is false for null and for other queue types, so the new rundown
                // adapter then starts with no videos.
                if(playListQueue instanceof AbstractPlaylistQueue){
                    AbstractPlaylistQueue personalizedQueue = (AbstractPlaylistQueue) playListQueue;
                    mRundownAdapter.refreshList(personalizedQueue.getAllVideosInQueue());
                }

                MergeAdapter adapter = new MergeAdapter();
                adapter.addAdapter(header);
                adapter.addAdapter(mRundownAdapter);

                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new OnRundownClickListener(ctx));
            } else {

                // A queue that is null or not an AbstractPlaylistQueue leaves the rundown list
                // showing its previous videos.
                if(playListQueue instanceof AbstractPlaylistQueue){
                    AbstractPlaylistQueue personalizedQueue = (AbstractPlaylistQueue) playListQueue;
                    mRundownAdapter.refreshList(personalizedQueue.getAllVideosInQueue());
                }
            }
        }
    }
}
