/*
 * Shows the videos of one channel, given as a serialized ChannelPayload argument, with team and
 * week filters in a header. onCreate builds a ChannelPlayListQueue for that channel and two sorted
 * filter sets; onCreateView loads the queue with an update listener. Each queue update adds the
 * new videos' weeks and teams to the sets, then rebuilds the header filters and video count.
 * Filter changes from the header are applied to the queue through onFilterChanged. Without a
 * channel argument the fragment pops itself, mPlaylistQueue stays null, and onResume and onPause
 * return early.
 */
package com.callerix.now.fragments.channel;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callerix.now.R;
import com.callerix.now.ads.AdAwarePlayListQueue;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.api.nflnow.model.channel.ChannelPayload;
import com.callerix.now.common.CommBus;
import com.callerix.now.common.filters.PassThroughVideoFilter;
import com.callerix.now.common.filters.VideoFilter;
import com.callerix.now.data.listeners.QueueUpdateListener;
import com.callerix.now.data.playlists.ChannelPlayListQueue;
import com.callerix.now.data.playlists.controller.QueueMaster;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.events.ads.OnloaderVisibilityEvent;
import com.callerix.now.events.navigation.FullScreenVideoNavigationEvent;
import com.callerix.now.events.navigation.NavigationEvent;
import com.callerix.now.events.video.VideoStartedEvent;
import com.callerix.now.fragments.base.BasePlaylistFragment;
import com.callerix.now.presentation.factory.UIHelperFactory;
import com.callerix.now.presentation.factory.variants.ChannelPlaylistUIHelper;
import com.callerix.now.rules.entitlement.BannerEntitlementRules;
import com.callerix.now.rules.queue.BrowserQueueRules;
import com.callerix.now.util.Lumberjack;
import com.callerix.now.util.Util;
import com.callerix.now.widgets.VideoControls;
import com.callerix.now.widgets.playlists.FilterView;
import com.callerix.now.widgets.playlists.headers.ChannelContentHeaderView;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Fragment that shows the content on a channel.
 */
public class ChannelContentFragment extends BasePlaylistFragment
{
    private static final String TAG = ChannelContentFragment.class.getSimpleName();
    /**
     * Argument key under which callers put the ChannelPayload this fragment shows.
     */
    public static final String BUNDLE_ARG_CHANNEL_PAYLOAD = "channel_payload";
    private static final Lumberjack LOG = new Lumberjack(false);
    /**
     * WEEK and TEAM are the values FilterSortComparator sorts to the front of the week and team
     * sets.
     */
    private static final String WEEK = "Week";
    private static final String TEAM = "Team";

    private int mChannelId;
    /**
     * Distinct filter values in sorted order; values are only ever added, so filters seen in
     * earlier updates are kept.
     */
    private Set<String> mWeeks;
    private Set<String> mTeams;
    private ChannelPayload mChannelInfo;
    /**
     * Stays null when no channel argument was given; lifecycle methods check this before use.
     */
    private ChannelPlayListQueue mPlaylistQueue;

    private BannerEntitlementRules mBannerEntitlementRules;
    private boolean mIsPhoneMode;
    private ChannelPlaylistUIHelper mUIHelper;

    @Override
    public void onAttach(@NonNull final Activity activity)
    {
        super.onAttach(activity);

        mIsPhoneMode = Util.isPhoneMode(getActivity());
        mUIHelper = (ChannelPlaylistUIHelper) UIHelperFactory.getUIHelper(getClass(), mIsPhoneMode);
        mUIHelper.onAttach(getVideoPlayer());
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if ((args != null) && (args.containsKey(BUNDLE_ARG_CHANNEL_PAYLOAD)))
        {
            // save away args
            mChannelInfo = (ChannelPayload) args.getSerializable(BUNDLE_ARG_CHANNEL_PAYLOAD);
            // The channel id is used twice below, as the queue's name in string form and as its
            // numeric id.
            mChannelId = mChannelInfo.getId();

            // A TreeSet both removes duplicate values and keeps them in the comparator's order for
            // the header filters.
            mWeeks = new TreeSet<>(new FilterSortComparator(WEEK));
            mTeams = new TreeSet<>(new FilterSortComparator(TEAM));

            mPlaylistQueue = new ChannelPlayListQueue(String.valueOf(mChannelId), mChannelId, mChannelInfo.getChannelIdString());
            // Preroll ads are shown only when the channel's entitlement string is "REGISTERED",
            // ignoring case.
            if ("REGISTERED".equalsIgnoreCase(mChannelInfo.getEntitlement()))
            {
                mPlaylistQueue.setShowPrerollAds(true);
            }
        }
        else
        {
            LOG.w(TAG, "No channel specified");
            // The lifecycle can still continue after the pop, which is why later methods guard on
            // mPlaylistQueue.
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        mUIHelper.onCreateView(view);

        if (mPlaylistQueue != null)
        {
            // The listener is attached before load so the first results reach OnPlaylistUpdate.
            mPlaylistQueue.setQueueUpdateListener(new OnPlaylistUpdate());
            mPlaylistQueue.load();

            mUIHelper.onPlaylistLoad(mPlaylistQueue);
        }

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // No channel was given in onCreate, so there is nothing to resume.
        if (mPlaylistQueue == null)
        {
            return;
        }

        mUIHelper.onResume();
        mUIHelper.setFilterChangeListener(new FilterChanged());
        // The isRegistered check keeps a second registration from happening if the fragment is
        // still registered.
        if (!CommBus.getInstance().isRegistered(this))
        {
            CommBus.getInstance().registerSticky(this);
        }

        // Falls back to the featured-videos subsection when no channel info is present.
        String subsection = mChannelInfo != null ? mChannelInfo.getTitle() : getString(R.string.site_subsection_featured_videos);
        AnalyticEventWatcher.getInstance().onPageOpened(getString(R.string.site_section_content_library),
                subsection, getString(R.string.page_type_video_channel), null);

        mUIHelper.onRulesLoad();

        // Both guards avoid re-enabling updates or replacing a listener that onCreateView already
        // set.
        if (!mPlaylistQueue.isRegisteredForUpdates())
        {
            mPlaylistQueue.doUpdates(true);
        }

        if (!mPlaylistQueue.isQueueUpdateListenerRegistered())
        {
            mPlaylistQueue.setQueueUpdateListener(new OnPlaylistUpdate());
        }

        // An empty queue shows the loading overlay until OnPlaylistUpdate dismisses it.
        if (mPlaylistQueue.getPlaylistSize() == 0)
        {
            mFragmentUtils.showLoadingOverlay();
        }

        BrowserQueueRules.ifNotLoadedPlayDefaultPlaylist(true);

        // put the focus on the first focusable view if nothing has focus
        final ViewGroup fragView = (ViewGroup) getView();
        if (fragView.findFocus() == null)
        {
            final List<View> focusables = fragView.getFocusables(View.FOCUS_UP);
            if (focusables.size() > 0)
            {
                focusables.get(0).requestFocus();
            }
        }
    }

    @Override
    public void onPause()
    {
        // super.onPause is still called on the early return.
        if (mPlaylistQueue == null)
        {
            super.onPause();
            return;
        }
        if (CommBus.getInstance().isRegistered(this))
        {
            CommBus.getInstance().unregister(this);
        }

        mUIHelper.onPause();

        mPlaylistQueue.clearQueueUpdateListener();

        if (mPlaylistQueue.isRegisteredForUpdates())
        {
            mPlaylistQueue.doUpdates(false);
        }

        // Dismissed here in case the pause comes before any queue update has arrived.
        mFragmentUtils.dismissLoadingOverlay();

        // Disposed and nulled so the next header request through getBannerEntitlementRules builds
        // fresh rules.
        if (mBannerEntitlementRules != null)
        {
            mBannerEntitlementRules.dispose();
            mBannerEntitlementRules = null;
        }

        mUIHelper.onRulesUnload();

        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        mUIHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    @Nullable
    public VideoControls.OnGeneralControlsListener getControlsListener()
    {
        return mUIHelper.getVideoControlsListener();
    }

    /**
     * Creates the banner rules lazily on first use after a pause.
     */
    private BannerEntitlementRules getBannerEntitlementRules()
    {
        if (mBannerEntitlementRules == null)
        {
            mBannerEntitlementRules = new BannerEntitlementRules(getFragmentManager());
        }
        return mBannerEntitlementRules;
    }

    /**
     * Listener for when the loader visibility changes, passed to the UI helper.
     */
    public void onEventMainThread(@NonNull final OnloaderVisibilityEvent event)
    {
        mUIHelper.updateUIDuringOnloader(event.isOnloaderVisible());
    }

    /**
     * Update filter list
     */
    private void updateFilter(NFLVideo video)
    {
        // update weeks
        String week = video.getWeek();
        // A null week is skipped; for teams ["A", "", "B"] only "A" and "B" are added.
        if(null != week)
      {
          mWeeks.add(week);
      }
        List<String> teams = video.getTeamsAsArray();
        if(teams != null)
        {
            for (String team : teams)
            {
                if (!team.isEmpty()) // don't add team filter option if it's blank
                {
                    mTeams.add(team);
                }
            }
        }
    }

    /**
     * Listener for when the Filter changes
     */
    public final class FilterChanged implements FilterView.OnFilterChangeListener
    {
        @Override
        public void filterChanged(final VideoFilter newFilter)
        {
            onFilterChanged();
        }
    }

    /** Header view, built with the banner entitlement rules */
    @Override
    protected View getHeaderView()
    {
        // The helper builds the header with the banner rules, which may create those rules here.
        return mUIHelper.getHeaderView(getBannerEntitlementRules());
    }

    @Override
    protected VideoFilter getVideoFilter()
    {
        // The header must be a ChannelContentHeaderView; with no header every video passes through
        // unfiltered.
        final ChannelContentHeaderView view = (ChannelContentHeaderView)getHeaderView();
        return view == null ? new PassThroughVideoFilter() : view.getFilter();
    }

    @Override
    protected AdAwarePlayListQueue getPlaylistQueue()
    {
        return mPlaylistQueue;
    }

    @Override
    protected List<NFLVideo> getAllVideos()
    {
        return mPlaylistQueue.getAllVideosInQueue();
    }

    /** An update to the filter happened, apply it to the playlist */
    @Override
    protected void onFilterChanged()
    {
        // The filter is applied first so the size read for the header below is the filtered count.
        mPlaylistQueue.setPlaylistFilter(getVideoFilter());

        ChannelContentHeaderView view = (ChannelContentHeaderView)getHeaderView();
        if(view != null) {
            view.setVideoQuantity(mPlaylistQueue.getPlaylistSize());
            LOG.d(TAG, "Setting video quantity to: %s", mPlaylistQueue.getPlaylistSize());
        }

        super.onFilterChanged();
    }
    
    // Listener for playlist update
    private final class OnPlaylistUpdate implements QueueUpdateListener
    {
        @Override
        public void onQueueUpdate(@NonNull final List<NFLVideo> newVideos)
        {
            // update filter
            for (NFLVideo video : newVideos)
            {
                updateFilter(video);
            }

            // onPlaylistChanged comes first, and the loading overlay is dismissed after the first
            // update.
            onPlaylistChanged();
            mFragmentUtils.dismissLoadingOverlay();

            final ChannelContentHeaderView header = (ChannelContentHeaderView) getHeaderView();
            if ((header != null) && (mPlaylistQueue != null))
            {
                LOG.d(TAG, "Setting video quantity to: %s", mPlaylistQueue.getPlaylistSize());
                header.setVideoQuantity(mPlaylistQueue.getPlaylistSize());
                // Current selections are read before the filters are rebuilt from the grown sets
                // so the same choices are passed back in.
                final String team = header.getTeamFilterSelection();
                final String week = header.getWeekFilterSelection();
                header.setupTeamFilter(mTeams, team);
                header.setupWeekFilter(mWeeks, week);
            }

            mUIHelper.onRundownUpdate();
        }
    }

    /**
     * Custom comparator that sorts the given top filter first and the rest in natural order.
     */
    public static final class FilterSortComparator implements Comparator<String>, Serializable
    {
        private final String mTopFilter;

        /**
         * @param top - the filter to sort at the top.
         */
        public FilterSortComparator(String top)
        {
            mTopFilter = top;
        }
        @Override
        public int compare(final String first, final String second)
        {
            // The top filter comes first unless both strings are equal; with top "Week", "Week" vs
            // "Week 3" gives -1, "Week 3" vs "Week" gives 1, and "Week 10" vs "Week 3" falls to
            // compareTo, so "Week 10" sorts before "Week 3".
            if (first.equals(mTopFilter) && !first.equals(second))
            {
                return -1;
            }
            else if (second.equals(mTopFilter) && !first.equals(second))
            {
                return 1;
            }
            // Equal strings give 0, which the TreeSet treats as a duplicate.
            return (first.compareTo(second));
        }
    }
    
    @Override
    public void onZoomIn(VideoControls widget) 
    {
        final NavigationEvent event;

        // A pending ad bumper's navigation event takes priority over the full-screen video event.
        event = QueueMaster.getInstance().getCurrentAdBumperNavigationEvent();

        if(event != null)
        {
            CommBus.getInstance().post(event);
        }
        else {
            CommBus.getInstance().post(new FullScreenVideoNavigationEvent());
        }
    }
    
    public void onEventMainThread(VideoStartedEvent videoStartedEvent) 
    {
        // A new video start refreshes the rundown display.
        mUIHelper.onRundownUpdate();
   }
    
    @Override
    protected void onVideoSelected(@NonNull final NFLVideo video)
    {
        // The UI helper decides what selecting a video does.
        mUIHelper.onVideoSelected(video);
    }
}
