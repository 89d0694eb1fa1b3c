/*
 * Drives the phone layout of a channel screen: a portrait video area and a horizontal rundown bar
 * under a channel title. onAttach and onCreateView must run before the other callbacks, since they
 * fill the player, view and context references that later calls dereference. Views, the queue and
 * the context are held weakly, so each use first checks that the referent still exists. The
 * rundown bar is fed from two sources, the rules-built rundown queue and the personalized feed
 * singleton, and both end in onRundownUpdate(List). Rotation is enabled while resumed and
 * suspended during ads through bus events, which arrive only between onResume and onPause.
 */
package com.callerix.now.presentation.channel;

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
import com.callerix.now.rules.queue.BrowserQueueRules;
import com.callerix.now.util.Logger;
import com.callerix.now.widgets.VideoControls;
import com.callerix.now.widgets.VideoPlayer;
import com.callerix.now.widgets.playlists.FilterView;

import it.sephiroth.android.library.widget.HListView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * This is a helper to handle the different and consistent parts of the UI between the
 * many possible channel content list layouts.
 */
public class PhoneHelper extends PhoneCastHelper implements
        ChannelPlaylistUIHelper, RundownBarUpdateListener,
        OnOrientationChangeListener.UpdateVideoDisplayHandler {

    private static final String TAG = "Channel - PhoneHelper";

    /**
     * Weak references, so this helper does not keep the queue, views or context alive; every
     * reader checks get() for null.
     */
    private WeakReference<AbstractPlaylistQueue> mPlaylistQueue;
    private WeakReference<HListView> mRundownBar;
    private WeakReference<TextView> mChannelTitle;
    private WeakReference<Context> mContext;

    /**
     * Created on the first rundown update that finds no adapter on the bar, then reused for later
     * refreshes.
     */
    private RundownVideoAdapter mRundownAdapter;
    private OnOrientationChangeListener mOrientationListener;
    /**
     * Non-null only between onRulesLoad and onRulesUnload; a non-null value is what stops
     * onRulesLoad from building a second queue.
     */
    private AbstractPlaylistQueue mRundownQueue;
    private BrowserQueueRules mQueueRules;
    private PortraitVideoController mVideoController;


    @Override
    public void onAttach(@Nullable VideoPlayer player) {
        // A null player fails here, so mVideoPlayer holds a player after any attach that returns
        // normally.
        if (player == null) throw new RuntimeException("Video player is null!");
        mVideoPlayer = new WeakReference<>(player);
    }

    @Override
    public void onCreateView(@NonNull View view) {
        // The superclass call comes first; mVideoContainer is read a few lines below and must be
        // set by then.
        super.onCreateView(view);
        TextView title = (TextView) view.findViewById(R.id.channel_name);
        HListView rundown = (HListView) view.findViewById(R.id.rundown);
        mChannelTitle = new WeakReference<>(title);
        mRundownBar = new WeakReference<>(rundown);
        mContext = new WeakReference<>(mVideoContainer.get().getContext());
        setRundownAndPortraitPlayerVisible(view);
        // Without a context neither the orientation listener nor the portrait controller is
        // created, and getVideoControlsListener then returns null.
        Context context = mContext.get();
        if (context != null) {
            mOrientationListener = new OnOrientationChangeListener(context);
            mVideoController = new PortraitVideoController(mOrientationListener);
        }
    }

    @Override
    public void onPlaylistLoad(@NonNull AbstractPlaylistQueue queue) {
        mPlaylistQueue = new WeakReference<>(queue);
        final TextView title = mChannelTitle.get();
        if (title != null) {
            // The title comes from the channel QueueMaster reports as active, not from the queue
            // passed in.
            title.setText(QueueMaster.getInstance().getActiveChannelName());
        }
    }

    @Override
    public void onRulesLoad() {
        Context context = mContext.get();
        //Prevents rundown from being instantiated multiple times
        if (mRundownQueue == null && context != null) {
            Logger.d(TAG, "Setting rundown queue.");
            mQueueRules = new BrowserQueueRules();
            mRundownQueue = mQueueRules.getRundownQueue();
            // The queue is loaded and then switched to live updates; onRulesUnload switches
            // updates off again before dropping it.
            mRundownQueue.load();
            mRundownQueue.doUpdates(true);
        }
    }

    @Override
    public void onRulesUnload() {
        if (mRundownQueue != null) {
            Logger.d(TAG, "Clearing rundown queue.");
            // Updates are stopped before the reference is dropped; clearing both fields lets the
            // next onRulesLoad build a fresh rules object and queue.
            mRundownQueue.doUpdates(false);
            mRundownQueue = null;
            mQueueRules = null;
        }
    }

    @Override
    public void onVideoSelected(@NonNull NFLVideo video) {
        Context context = mContext.get();
        AbstractPlaylistQueue queue = mPlaylistQueue.get();

        // Both weak references must still resolve; otherwise nothing is played and the warning
        // below logs which one was lost.
        if (context != null && queue != null) {
            AnalyticEventWatcher.getInstance().logLinkClickThatStartsVideo(
                    context.getString(R.string.omniture_value_video_library),
                    context.getString(R.string.omniture_value_watch_now)
            );

            //Add the queue from my channels to the master
            List<NFLVideo> rundownQueueVideos = mRundownQueue.getAllVideosInQueue();
            QueueMaster queueMaster = QueueMaster.getInstance();
            // The queue is handed to QueueMaster only when it is not already there, so a second
            // pick from the same list only repositions playback through the PlayNowEvent.
            if (!queueMaster.isPlaylistInQueueMaster(queue)) {
                QueueMaster.getInstance().loadPlaylistQueue(queue, false);
            }

            //(re)Set the Queuemaster queue's position
            CommBus.getInstance().post(new PlayNowEvent(video));

            //Set the rundown queue
            mRundownQueue.addAll(rundownQueueVideos);
            // The rundown videos were read before the master queue was changed and the event
            // posted, and are added back just above; this call then redraws the bar from the
            // rundown queue.
            onRundownUpdate();
        } else {
            // Each %b is true for the reference that was missing.
            Logger.w(
                    TAG, "Reference invalid: Context: %b || Queue: %b",
                    context == null, queue == null
            );
        }
    }

    @Override
    public void updateUIDuringOnloader(boolean showOnloader) {
    }

    @Override
    public void onResume() {
        super.onResume();
        VideoPlayer videoPlayer = mVideoPlayer.get();
        ViewGroup container = mVideoContainer.get();
        // While casting, the local player is left detached and local playback is not re-enabled;
        // the rundown and orientation setup below runs either way.
        if (!VideoCaster.isConnected()) {
            if (videoPlayer != null && container != null && mVideoControls != null) {
                videoPlayer.transitionTo(container, mVideoControls, false);
                // A new portrait controller is built here rather than reusing mVideoController;
                // both wrap the same orientation listener.
                mVideoControls.setOnGeneralControlListener(
                        new PortraitVideoController(mOrientationListener));
            }
            QueueMaster.getInstance().allowPlayback(true);
        }

        Context context = mContext.get();
        if (context != null) {
            // Registering this helper as listener and then pushing the current contents at once
            // fills the bar without waiting for the feed's next change.
            AbstractPlaylistQueue rundownQueue = PersonalizedFeedPlaylistQueue.getInstance();
            rundownQueue.setRundownUpdateListener(this);
            onRundownUpdate(rundownQueue.getAllVideosInQueue());
        }

        //Initialize display updater and enable orientation events
        if (mOrientationListener != null) {
            mOrientationListener.setDisplayUpdater(this);
            mOrientationListener.enable();
        }

        // Bus registration comes last, so ad-mode events are delivered only once the orientation
        // listener is set up.
        CommBus.getInstance().register(this);
    }

    /**
     * STARTED and WAITING lock rotation, FINISHED and ERROR release it; any other ad state leaves
     * the listener as it is.
     */
    public void onEventMainThread(AdModeNotificationEvent adModeNotificationEvent) {
        if (adModeNotificationEvent.getAdState() == AdModeNotificationEvent.STARTED
                || adModeNotificationEvent.getAdState() == AdModeNotificationEvent.WAITING) {
            //Prevent rotation
            mOrientationListener.disable();
        } else if (adModeNotificationEvent.getAdState() == AdModeNotificationEvent.FINISHED
                || adModeNotificationEvent.getAdState() == AdModeNotificationEvent.ERROR) {
            //Allow rotation
            mOrientationListener.enable();
        }
    }

    @Override
    public void onPause() {
        // Teardown runs in reverse of onResume: leaving the bus first means no ad event can
        // re-enable orientation after it is disabled below.
        CommBus.getInstance().unregister(this);
        if (mVideoControls != null) mVideoControls.setOnGeneralControlListener(null);
        Context context = mContext.get();
        if (context != null) {
            PersonalizedFeedPlaylistQueue.getInstance().clearRundownUpdateListener();
        }

        //Gracefully disable orientation events
        if (mOrientationListener != null) {
            mOrientationListener.disable();
            mOrientationListener.setDisplayUpdater(null);
        }

        // The superclass pause runs last, after this class has released its listeners.
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Dropping these lets the listener, controller and adapter be collected; afterwards
        // getVideoControlsListener returns null.
        mOrientationListener = null;
        mVideoController = null;
        mRundownAdapter = null;
        super.onDestroy();
    }

    @Nullable
    @Override
    public View getHeaderView(BannerEntitlementRules bannerEntitlementRules) {
        // The phone layout shows no header, so the banner rules go unused.
        return null;
    }

    @Nullable
    @Override
    public VideoControls.OnGeneralControlsListener getVideoControlsListener() {
        // Null when onCreateView found no context, or after onDestroy.
        return mVideoController;
    }

    @Override
    public void setFilterChangeListener(@Nullable FilterView.OnFilterChangeListener listener) {
        //nothing to do here
    }

    @Override
    public void onRundownUpdate() {
        // Reads the rules-built rundown queue; onResume instead feeds the bar from the
        // personalized feed singleton, and both paths end in the overload below.
        onRundownUpdate(mRundownQueue.getAllVideosInQueue());
    }

    @Override
    public void onRundownUpdate(@NonNull List<NFLVideo> videos) {
        Context context = mContext.get();
        HListView rundownView = mRundownBar.get();
        // Updates arriving after the context or the bar view is gone are dropped.
        if (context != null && rundownView != null) {
            // The bar's adapter doubles as a first-build flag: the merged adapter is built once,
            // and later calls only refresh the video adapter.
            if (rundownView.getAdapter() == null) {
                //Set label for rundown
                ArrayAdapter<String> myChannelsLabel = new ArrayAdapter<>(
                        context, R.layout.list_item_basic, R.id.text
                );
                myChannelsLabel.add("My Channel");

                //Create the rundown and add it, along with the label, to the rundown bar
                mRundownAdapter = new RundownVideoAdapter();
                mRundownAdapter.refreshList(videos);
                // The label adapter is added first, so bar positions are offset by one: with 3
                // videos the merged adapter holds 4 items, position 0 the My Channel label and
                // positions 1 to 3 the videos.
                MergeAdapter mergeAdapter = new MergeAdapter();
                mergeAdapter.addAdapter(myChannelsLabel);
                mergeAdapter.addAdapter(mRundownAdapter);
                rundownView.setAdapter(mergeAdapter);
                rundownView.setOnItemClickListener(new OnRundownClickListener(context));
            } else {
                mRundownAdapter.refreshList(videos);
            }
        }
    }

    /**
     * Both views must exist in the inflated layout; a missing id would fail on its setVisibility
     * call.
     */
    private void setRundownAndPortraitPlayerVisible(@NonNull View view) {
        View videoLayout = view.findViewById(R.id.video_layout);
        videoLayout.setVisibility(View.VISIBLE);
        View rundown = view.findViewById(R.id.rundown);
        rundown.setVisibility(View.VISIBLE);
    }
}
