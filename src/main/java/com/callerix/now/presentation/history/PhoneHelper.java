/*
 * Drives the phone layout of the History screen: a portrait video header, a channel title and a
 * horizontal rundown bar listing the personalized feed. onCreateView must run before onResume,
 * onVideoSelected and onRundownUpdate, since it fills the context and view references they read;
 * onAttach must supply a non-null player, and onPlaylistLoad must precede video selection.
 * onResume puts the player back in its header when not casting, then joins the feed queue as
 * rundown listener, the orientation listener as display updater, and CommBus. onPause undoes these
 * registrations. While registered, ad-mode events switch orientation tracking off and on.
 */
package com.callerix.now.presentation.history;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.callerix.now.R;
import com.callerix.now.adapters.RundownVideoAdapter;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.chromecast.VideoCaster;
import com.callerix.now.common.CommBus;
import com.callerix.now.data.listeners.RundownBarUpdateListener;
import com.callerix.now.data.playlists.PersonalizedFeedPlaylistQueue;
import com.callerix.now.data.playlists.base.AbstractPlaylistQueue;
import com.callerix.now.data.playlists.controller.QueueMaster;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.events.ads.AdModeNotificationEvent;
import com.callerix.now.events.playlist.PlayNowEvent;
import com.callerix.now.presentation.common.OnOrientationChangeListener;
import com.callerix.now.presentation.common.OnRundownClickListener;
import com.callerix.now.presentation.controllers.PortraitVideoController;
import com.callerix.now.presentation.factory.base.PhoneCastHelper;
import com.callerix.now.presentation.factory.variants.ChannelPlaylistUIHelper;
import com.callerix.now.rules.entitlement.BannerEntitlementRules;
import com.callerix.now.util.Logger;
import com.callerix.now.widgets.VideoControls;
import com.callerix.now.widgets.VideoPlayer;
import com.callerix.now.widgets.playlists.FilterView;

import it.sephiroth.android.library.widget.HListView;

import java.lang.ref.WeakReference;
import java.util.List;

public class PhoneHelper extends PhoneCastHelper implements ChannelPlaylistUIHelper,
        RundownBarUpdateListener, OnOrientationChangeListener.UpdateVideoDisplayHandler {

    // =============================================================================================
    // Constants
    // =============================================================================================
    private static final String TAG = "History - PhoneHelper";


    // =============================================================================================
    // Data Members
    // =============================================================================================

    private WeakReference<Context> mContext;

    /**
     * Holds the "My Channel" header row followed by the rundown videos. Its adapter is built only
     * on the first onRundownUpdate.
     */
    private WeakReference<HListView> mRundownBar;

    private WeakReference<TextView> mChannelTitle;

    /**
     * Created together with the bar's adapter and reused by later refreshes, which change only the
     * video rows. onDestroy clears it.
     */
    private RundownVideoAdapter mRundownAdapter;

    /**
     * Built in onCreateView around mOrientationListener and returned by getVideoControlsListener.
     * It stays null if the context was already gone.
     */
    private PortraitVideoController mVideoController;

    /**
     * Set by onPlaylistLoad and read on selection. The rundown itself is fed from
     * PersonalizedFeedPlaylistQueue rather than from this queue.
     */
    private WeakReference<AbstractPlaylistQueue> mPlaylistQueue;

    /**
     * Enabled on resume and after an ad ends or fails; disabled on pause and while an ad waits or
     * plays.
     */
    private OnOrientationChangeListener mOrientationListener;


    // =============================================================================================
    // Initialization
    // =============================================================================================

    @Override
    public void onAttach(@Nullable VideoPlayer videoPlayer) {
        // A missing player fails fast here rather than leaving mVideoPlayer unset for onResume.
        // super.onAttach is not called.
        if (videoPlayer == null) {
            throw new RuntimeException("Video player is null!");
        }
        mVideoPlayer = new WeakReference<>(videoPlayer);
    }

    @Override
    public void onCreateView(@NonNull View rootView) {
        // super runs first because the context is then read from mVideoContainer, which is
        // dereferenced without a null check.
        super.onCreateView(rootView);
        TextView channelName = (TextView) rootView.findViewById(R.id.channel_name);
        HListView rundown = (HListView) rootView.findViewById(R.id.rundown);

        mChannelTitle = new WeakReference<>(channelName);
        mRundownBar = new WeakReference<>(rundown);

        mContext = new WeakReference<>(mVideoContainer.get().getContext());
        // Forces both the player container and the rundown visible. Both ids must exist in
        // rootView.
        setRundownAndPortraitPlayerVisible(rootView);

        Context context = mContext.get();
        // Without a context, neither the orientation listener nor the controller is made. Resume
        // and pause then skip their orientation steps.
        if (context != null) {
            mOrientationListener = new OnOrientationChangeListener(context);
            mVideoController = new PortraitVideoController(mOrientationListener);
        }

    }


    // =============================================================================================
    // Life Cycle
    // =============================================================================================

    @Override
    public void onPlaylistLoad(@NonNull AbstractPlaylistQueue playlistQueue) {
        // The title shows the channel name that QueueMaster reports as active, not a name taken
        // from the queue passed in.
        mPlaylistQueue = new WeakReference<>(playlistQueue);
        TextView channelTextView = mChannelTitle.get();
        if (channelTextView != null) {
            channelTextView.setText(QueueMaster.getInstance().getActiveChannelName());
        }


    }

    @Override
    public void onRulesLoad() {
        // Nothing
    }

    @Override
    public void onRulesUnload() {
        // Nothing
    }

    /**
     * Both weak references must still resolve. Otherwise the click is only logged, with each flag
     * true for the reference that was lost.
     */
    @Override
    public void onVideoSelected(@NonNull NFLVideo video) {
        Context context = mContext.get();
        AbstractPlaylistQueue playlistQueue = mPlaylistQueue.get();
        if (context != null && playlistQueue != null) {

            AnalyticEventWatcher.getInstance().logLinkClickThatStartsVideo(context.getString(R.string.omniture_value_video_library), context.getString(R.string.omniture_value_watch_now));

            // Check if playlistQueue is set on QueueMaster and if not sets it.
            QueueMaster queueMaster = QueueMaster.getInstance();
            // Loading only when absent avoids replacing a queue QueueMaster already holds.
            if (!queueMaster.isPlaylistInQueueMaster(playlistQueue)) {
                QueueMaster.getInstance().loadPlaylistQueue(playlistQueue, false);
            }

            // Playback is requested over the bus. Unlike the tablet variant, the phone posts no
            // full-screen navigation and keeps the portrait header.
            CommBus.getInstance().post(new PlayNowEvent(video));

        } else {
            Logger.w(TAG, "Reference invalid: Context: %b || Queue: %b", context == null, playlistQueue == null);
        }
    }


    // =============================================================================================
    // Events
    // =============================================================================================

    public void onEventMainThread(AdModeNotificationEvent event) {
        // WAITING and STARTED fall through to the disable call. FINISHED and ERROR both re-enable
        // rotation handling. Any other state is ignored.
        switch (event.getAdState()) {
            case AdModeNotificationEvent.WAITING:
            case AdModeNotificationEvent.STARTED:
                mOrientationListener.disable();
                break;
            case AdModeNotificationEvent.FINISHED:
            case AdModeNotificationEvent.ERROR:
                mOrientationListener.enable();
                break;
        }
    }

    // =============================================================================================
    // Data Management
    // =============================================================================================


    // =============================================================================================
    // Common Handlers
    // =============================================================================================

    @Override
    public void onResume() {
        // This runs the inherited resume first, then this class's setup.
        super.onResume();
        VideoPlayer player = mVideoPlayer.get();
        ViewGroup container = mVideoContainer.get();
        // if Cast is not connected we always put the video back into the header
        if(!VideoCaster.isConnected()) {
            // The move into the header needs the player, the container and the controls. The
            // controls get a fresh PortraitVideoController, not mVideoController.
            if (player != null && container != null && mVideoControls != null) {
                player.transitionTo(container, mVideoControls, false);
                mVideoControls.setOnGeneralControlListener(new PortraitVideoController(mOrientationListener));
            }
            // Playback is re-allowed whenever not casting, even if a missing view skipped the
            // transition.
            QueueMaster.getInstance().allowPlayback(true);
        }

        Context context = mContext.get();
        if (context != null) {
            // Set up and Update Rundown
            AbstractPlaylistQueue playlistQueue = PersonalizedFeedPlaylistQueue.getInstance();

            // The rundown listens to the PersonalizedFeedPlaylistQueue singleton. The direct
            // onRundownUpdate call then shows its current contents without waiting for a change.
            playlistQueue.setRundownUpdateListener(this);

            // Display what is currently in the queue
            onRundownUpdate(playlistQueue.getAllVideosInQueue());
        }

        // Null when onCreateView had no context, or after onDestroy.
        if (mOrientationListener != null) {
            mOrientationListener.setDisplayUpdater(this);
            mOrientationListener.enable();
        }

        // Registering last means ad events only arrive once orientation handling is set up.
        CommBus.getInstance().register(this);
    }

    /**
     * On the first call, the bar gets a merged adapter: the header row at position 0, then the
     * rows of the rundown adapter. Later calls only refresh the rundown adapter with the new list.
     * The header and the click listener stay as they are.
     */
    @Override
    public void onRundownUpdate(@NonNull List<NFLVideo> videoList) {
        Context context = mContext.get();
        final HListView rundown = mRundownBar.get();
        if (context != null && rundown != null) {

            // Only want to set up adapter once
            if (rundown.getAdapter() == null) {

                // Header Management
                ArrayAdapter<String> channelHeaderAdapter
                        = new ArrayAdapter<>(context, R.layout.list_item_basic, R.id.text);
                // The header text is a literal string rather than a resource.
                channelHeaderAdapter.add("My Channel");

                //Playlist Management
                mRundownAdapter = new RundownVideoAdapter();
                mRundownAdapter.refreshList(videoList);

                // Use MergeAdapter to combine each adapter
                MergeAdapter mergeAdapter = new MergeAdapter();
                mergeAdapter.addAdapter(channelHeaderAdapter);
                mergeAdapter.addAdapter(mRundownAdapter);

                // Set the adapter to the ListView
                rundown.setAdapter(mergeAdapter);

                // The click listener is created once, holding the context current at that first
                // update.
                rundown.setOnItemClickListener(new OnRundownClickListener(context));

            } else {
                // Refresh the data adapter
                mRundownAdapter.refreshList(videoList);
            }
        }
    }

    /**
     * The no-argument update carries no list, and History ignores it.
     */
    @Override
    public void onRundownUpdate() {
        // Not needed for History
    }

    @Override
    public void updateUIDuringOnloader(boolean isVisible) {
        // Not used for History
    }

    @Override
    public void setFilterChangeListener(@Nullable FilterView.OnFilterChangeListener listener) {
        // History needs no filter
    }

    /**
     * Null tells the caller the phone screen has no header.
     */
    @Nullable
    @Override
    public View getHeaderView(BannerEntitlementRules bannerEntitlementRules) {
        // No header for History on phone
        return null;
    }

    /**
     * May be null when onCreateView ran without a context.
     */
    @Nullable
    @Override
    public VideoControls.OnGeneralControlsListener getVideoControlsListener() {
        return mVideoController;
    }

    /**
     * Unregistering from the bus first stops ad events from toggling a listener that is about to
     * be disabled.
     */
    @Override
    public void onPause() {
        CommBus.getInstance().unregister(this);
        VideoControls videoControls = mVideoControls;
        if (videoControls != null) {
            videoControls.setOnGeneralControlListener(null);
        }

        Context context = mContext.get();
        if (context != null) {
            // Cleared under the same context check that guarded setting it in onResume.
            PersonalizedFeedPlaylistQueue.getInstance().clearRundownUpdateListener();
        }

        // The display updater is dropped so this helper is no longer called back after pause.
        if (mOrientationListener != null) {
            mOrientationListener.disable();
            mOrientationListener.setDisplayUpdater(null);
        }
    }

    /**
     * Does not call super. It only drops the orientation listener and the rundown adapter.
     */
    @Override
    public void onDestroy() {
        mOrientationListener = null;
        mRundownAdapter = null;
    }

    /**
     * The views found here are used without null checks.
     */
    private void setRundownAndPortraitPlayerVisible(@NonNull View rootView) {
        View playerContainer = rootView.findViewById(R.id.video_layout);
        playerContainer.setVisibility(View.VISIBLE);

        View rundown = rootView.findViewById(R.id.rundown);
        rundown.setVisibility(View.VISIBLE);
    }

}
