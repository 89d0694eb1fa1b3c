/*
 * Builds the viewing-history screen on top of BasePlaylistFragment, backed by a dedicated channel
 * queue that is created once per fragment and loaded when the view is built. Every update of that
 * queue is sent to HistoryHelper on the io scheduler; the resulting history entries add their
 * watch month names to a shared set under a lock, and when the stream completes a main-thread task
 * refreshes the playlist, the header's total and its month filters. Filter changes from the header
 * update the shown count and reapply the filter. Resume and pause register and unregister the
 * event bus, the queue listener and the queue's updates as pairs.
 */
package com.callerix.now.fragments.video.screens;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callerix.now.R;
import com.callerix.now.ads.AdAwarePlayListQueue;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.common.CommBus;
import com.callerix.now.common.filters.PassThroughVideoFilter;
import com.callerix.now.common.filters.VideoFilter;
import com.callerix.now.data.listeners.QueueUpdateListener;
import com.callerix.now.data.playlists.ChannelPlayListQueue;
import com.callerix.now.db.now.HistoryHelper;
import com.callerix.now.db.now.models.NFLHistory;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.events.ads.OnloaderVisibilityEvent;
import com.callerix.now.events.navigation.FullScreenVideoNavigationEvent;
import com.callerix.now.fragments.base.BasePlaylistFragment;
import com.callerix.now.observers.NetworkAwareObserver;
import com.callerix.now.presentation.factory.UIHelperFactory;
import com.callerix.now.presentation.factory.variants.ChannelPlaylistUIHelper;
import com.callerix.now.rules.queue.BrowserQueueRules;
import com.callerix.now.util.Logger;
import com.callerix.now.util.Util;
import com.callerix.now.widgets.VideoControls;
import com.callerix.now.widgets.playlists.FilterView;
import com.callerix.now.widgets.playlists.headers.HistoryHeaderView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.joda.time.DateTime;

import rx.schedulers.Schedulers;

/**
 * Fragment to display and manage a users video history
 */
public class HistoryFragment extends BasePlaylistFragment {
    private static final String TAG = "HistoryFragment";

    /**
     * Created in onCreate, so it outlives view recreation; it is also the queue returned by
     * getPlaylistQueue.
     */
    private ChannelPlayListQueue mHistoryPlaylist;

    private HistoryHelper mHistoryHelper;

    /** Collection of months available for filters */
    private HashSet<String> mMonths;

    /** Object used to access month collection */
    private final Object mMonthLock = new Object();

    private ChannelPlaylistUIHelper mUIHelper;
    private boolean mIsPhoneMode;

    /**
     * @return New instance of this class.
     */
    public static HistoryFragment newInstance() {
        HistoryFragment frag = new HistoryFragment();
        // The fragment takes no arguments; the bundle is empty.
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mIsPhoneMode = Util.isPhoneMode(getActivity());
        // The cast relies on the factory returning a ChannelPlaylistUIHelper for this class.
        mUIHelper = (ChannelPlaylistUIHelper) UIHelperFactory.getUIHelper(getClass(), mIsPhoneMode);
        mUIHelper.onAttach(getVideoPlayer());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create playlist.
        mMonths = new HashSet<>();
        mHistoryHelper = new HistoryHelper(getActivity());
        // Built once per fragment instance, while onCreateView and onResume may run more than once
        // for it.
        mHistoryPlaylist = new ChannelPlayListQueue("History", -1776, "HISTORY_CHANNEL");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = super.onCreateView(inflater, container, savedInstanceState);
        mUIHelper.onCreateView(parent);

        // Setup custom queue update listener for processing months.
        mHistoryPlaylist.setQueueUpdateListener(new OnHistoryQueueUpdate());
        // Loading after the listener is set lets the first update go through month processing.
        mHistoryPlaylist.load();
        mUIHelper.onPlaylistLoad(mHistoryPlaylist);
        return parent;
    }

    @Override
    public void onResume() {
        super.onResume();
        mUIHelper.onResume();
        mUIHelper.setFilterChangeListener(new FilterChanged());

        // The check keeps a second resume from registering this fragment twice.
        if (!CommBus.getInstance().isRegistered(this)) {
            CommBus.getInstance().registerSticky(this);
        }

        // Play the default playlist if none is loaded.
        BrowserQueueRules.ifNotLoadedPlayDefaultPlaylist(true);

        // Give focus to the first focusable view if nothing has focus.
        ViewGroup fragView = (ViewGroup) getView();
        if (fragView.findFocus() == null) {
            // With nothing focused, the first view returned for FOCUS_UP takes focus, provided
            // there is at least one.
            List<View> focusables = fragView.getFocusables(View.FOCUS_UP );
            if (focusables.size() > 0) {
                focusables.get(0).requestFocus();
            }
        }

        // Track this page.
        AnalyticEventWatcher.getInstance().onPageOpened(getString(R.string.site_section_history), getString(R.string.site_subsection_history),
                getString(R.string.page_type_video_channel), null);

        // onPause clears the listener, so a later resume sets a new one; on the first resume the
        // one set in onCreateView is still registered and is kept.
        if (!mHistoryPlaylist.isQueueUpdateListenerRegistered()) {
            mHistoryPlaylist.setQueueUpdateListener(new OnHistoryQueueUpdate());
        }
        // Paired with doUpdates(false) in onPause.
        mHistoryPlaylist.doUpdates(true);
    }

    @Override
    public void onPause() {
        if (CommBus.getInstance().isRegistered(this)) {
            CommBus.getInstance().unregister(this);
        }
        mUIHelper.onPause();

        mHistoryPlaylist.clearQueueUpdateListener();
        mHistoryPlaylist.doUpdates(false);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mUIHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    protected AdAwarePlayListQueue getPlaylistQueue() {
        return mHistoryPlaylist;
    }

    /**
     * Receives onloader events from the bus while registered, between onResume and onPause, and
     * lets the helper adjust the UI.
     */
    public void onEventMainThread(@NonNull OnloaderVisibilityEvent onloaderVisibilityEvent) {
        mUIHelper.updateUIDuringOnloader(onloaderVisibilityEvent.isOnloaderVisible());
    }

    @Override
    protected View getHeaderView() {
        return mUIHelper.getHeaderView(null);
    }

    @Override
    protected VideoFilter getVideoFilter() {
        HistoryHeaderView header = (HistoryHeaderView) getHeaderView();
        // Without a header, every video passes.
        return header == null ? new PassThroughVideoFilter() : header.getFilter();
    }


    /**
     * @return All videos stored in history.
     */
    @NonNull
    @Override
    protected List<NFLVideo> getAllVideos() {
        return mHistoryPlaylist.getAllVideosInQueue();
    }

    @Override
    protected void onVideoSelected(@NonNull NFLVideo selectedVideo) {
        mUIHelper.onVideoSelected(selectedVideo);
    }

    @Override
    public void onZoomIn(VideoControls widget) {
        CommBus.getInstance().post(new FullScreenVideoNavigationEvent());
    }

    /**
     * Listener for changing month filters.
     */
    public final class FilterChanged implements FilterView.OnFilterChangeListener {
        @Override
        public void filterChanged(VideoFilter newFilter) {
            // Update record count.
            HistoryHeaderView header = (HistoryHeaderView) getHeaderView();
            if (header != null) {
                // The count shown is the number of videos that pass the new filter, taken before
                // onFilterChanged refreshes the list.
                header.setQuantityVideo(getFilteredVideos().size());
                onFilterChanged();
            }
        }
    }

    /**
     * Observer for history entries. This is to populate the month filters and update UI accordingly.
     */
    private final class OnMonthFilterAddition extends NetworkAwareObserver<NFLHistory> {
        /**
         * Bound to the main looper so onCompleted can update views even though the observer runs
         * on the io scheduler.
         */
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        @Override
        public void onCompleted() {
            final Runnable runOnMainThread = new Runnable() {
                @Override
                public void run() {
                    onPlaylistChanged();
                    HistoryHeaderView header = (HistoryHeaderView) getHeaderView();
                    if (header != null) {
                        // The total is the playlist's size, while the quantity set by
                        // FilterChanged counts only filtered videos.
                        header.setTotalVideo(mHistoryPlaylist.getPlaylistSize());
                        List<String> months;
                        // Copying under the lock gives setupMonthFilters a snapshot that later
                        // onNext calls cannot change.
                        synchronized (mMonthLock) {
                            months = new ArrayList<>(mMonths);
                        }
                        header.setupMonthFilters(months);
                    }
                }
            };
            mHandler.post(runOnMainThread);
        }

        @Override
        public void onNext(@Nullable NFLHistory nflHistory) {
            synchronized (mMonthLock) {
                // Null entries are skipped and add no month.
                if (nflHistory != null) {
                    DateTime dateTime = new DateTime(nflHistory.getWatchDateTime());
                    // The month name comes from the default locale, so in English a watch time in
                    // March adds "March".
                    String month = dateTime.monthOfYear().getAsText();
                    mMonths.add(month);
                    Logger.d(TAG, "Adding %s to month options.", month);
                }
            }
        }
    }

    /**
     * Listener for history queue updates.
     */
    private final class OnHistoryQueueUpdate implements QueueUpdateListener {
        @Override
        public void onQueueUpdate(@NonNull List<NFLVideo> newVideos) {
            // Each update starts a new lookup with its own observer, but all of them add to the
            // same month set.
            mHistoryHelper.findVideosInHistory(newVideos)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new OnMonthFilterAddition());
        }
    }
}
