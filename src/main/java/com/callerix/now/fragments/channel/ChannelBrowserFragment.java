/*
 * Shows a grid of channel tiles with a promotional banner, and keeps a default rundown playlist in
 * step with the shared QueueMaster. onAttach picks a phone or tablet UI helper and builds the
 * queue rules that onCreateView then asks for the rundown queue. onCreateView loads that queue
 * unless QueueMaster already holds its channel, and finds the grid and banner views. onResume
 * creates the entitlement rules, registers for bus events and queue updates, activates or loads
 * the playlist in QueueMaster, and refreshes the next-up display and the channel list; onPause
 * undoes those steps and discards the rules. A tile click runs an entitlement check that either
 * navigates to the channel or logs an upsell.
 */
package com.callerix.now.fragments.channel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.callerix.now.R;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.api.nflnow.model.channel.ChannelPayload;
import com.callerix.now.common.CommBus;
import com.callerix.now.data.listeners.QueueUpdateListener;
import com.callerix.now.data.playlists.ChannelPlayListQueue;
import com.callerix.now.data.playlists.base.AbstractPlaylistQueue;
import com.callerix.now.data.playlists.base.PlayListQueue;
import com.callerix.now.data.playlists.controller.QueueMaster;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.events.EntitlementsEvent;
import com.callerix.now.events.ads.OnloaderVisibilityEvent;
import com.callerix.now.events.navigation.ChannelContentNavigationEvent;
import com.callerix.now.events.playlist.ChannelListUpdateEvent;
import com.callerix.now.events.video.player.PlayVideoEvent;
import com.callerix.now.fragments.base.BaseMiniplayerFragment;
import com.callerix.now.presentation.factory.UIHelperFactory;
import com.callerix.now.presentation.factory.variants.BrowserUIHelper;
import com.callerix.now.rules.entitlement.BannerEntitlementRules;
import com.callerix.now.rules.entitlement.BaseEntitlementRules;
import com.callerix.now.rules.entitlement.ChannelEntitlementRules;
import com.callerix.now.rules.queue.BrowserQueueRules;
import com.callerix.now.util.Logger;
import com.callerix.now.util.Util;
import com.callerix.now.widgets.VideoControls;
import com.callerix.now.widgets.playlists.banners.BannerView;

import java.util.List;

import rx.functions.Action1;

/**
 * Browser for channels.
 */
public class ChannelBrowserFragment extends BaseMiniplayerFragment implements QueueUpdateListener
{
    private static final String TAG = "ChannelBrowserFragment";

    private GridView mChannelGrid;
    private BannerView mBannerVw;
    /**
     * Phone or tablet helper that does most of the view work; every lifecycle callback below is
     * forwarded to it.
     */
    private BrowserUIHelper mUIHelper;
    private BrowserQueueRules mQueueRules;
    /**
     * Rundown queue from the queue rules; its channel is compared with QueueMaster's loaded queue
     * to decide which of the two drives updates and the next-up display.
     */
    private AbstractPlaylistQueue mDefaultPlaylist;
    /**
     * Created in onResume and disposed and nulled in onPause, so each resume gets fresh instances
     * bound to the current fragment manager.
     */
    private ChannelEntitlementRules mChannelEntitlementRules;
    private BannerEntitlementRules mBannerEntitlementRules;

    @Override
    public void onAttach(@NonNull Activity activity)
    {
        super.onAttach(activity);

        final boolean isPhoneMode = Util.isPhoneMode(getActivity());
        // The cast requires the factory to return a BrowserUIHelper for this class in both modes.
        mUIHelper = (BrowserUIHelper) UIHelperFactory.getUIHelper(getClass(), isPhoneMode);
        mUIHelper.onAttach(getVideoPlayer());
        // Built here because onCreateView reads the rundown queue from it.
        mQueueRules = new BrowserQueueRules();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View vw = inflater.inflate(R.layout.fragment_channel_browser, container, false);
        mUIHelper.onCreateView(vw);
        mDefaultPlaylist = mQueueRules.getRundownQueue();
        // Only channel queues carry the preroll flag; other queue types are used as returned.
        if (mDefaultPlaylist instanceof ChannelPlayListQueue)
        {
            ((ChannelPlayListQueue)mDefaultPlaylist).setShowPrerollAds(true);
        }

        // isInQueueMaster reads mDefaultPlaylist, so this check must come after the assignment
        // above.
        if (!isInQueueMaster())
        {
            // this playlist is not loaded, so make sure it is loaded.
            mDefaultPlaylist.load();
        }
        mUIHelper.onPlaylistLoad(mDefaultPlaylist);

        mChannelGrid = (GridView)vw.findViewById(R.id.channels_grid);
        // In phone mode the banner is not taken from this layout; a standalone BannerView is
        // created and later handed to the UI helper through updateChannelList.
        if (Util.isPhoneMode(getActivity()))
        {
            mBannerVw = new BannerView(getActivity());
        }
        else
        {
            mBannerVw = (BannerView)vw.findViewById(R.id.vw_banner);
        }
        return vw;
    }

    /**
     * True when QueueMaster's loaded queue is on the same channel as the default playlist,
     * comparing the two getChannel values with ==.
     */
    private boolean isInQueueMaster()
    {
        PlayListQueue queue = QueueMaster.getInstance().getLoadedPlayListQueue();
        return mDefaultPlaylist.getChannel() == queue.getChannel();
    }

    /**
     * Shows the next item from QueueMaster's live queue when it holds this channel, otherwise from
     * the default playlist, so the display follows whichever queue is actually loaded.
     */
    private void updateNext()
    {
        if (isInQueueMaster())
        {
            mUIHelper.updateNext(QueueMaster.getInstance().getLoadedPlayListQueue());
        }
        else
        {
            mUIHelper.updateNext(mDefaultPlaylist);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Both rules are null after onPause, so they are rebuilt here on every resume and the
        // banner is re-initialised with the new instance.
        if (mChannelEntitlementRules == null)
        {
            mChannelEntitlementRules = new ChannelEntitlementRules(getFragmentManager());
        }
        if (mBannerEntitlementRules == null)
        {
            mBannerEntitlementRules = new BannerEntitlementRules(getFragmentManager());
        }
        mBannerVw.init(mBannerEntitlementRules);

        // Each new listener captures the rules built for this resume; onPause detaches it.
        mChannelGrid.setOnItemClickListener(new OnChannelClick(mChannelEntitlementRules));
        CommBus.getInstance().registerSticky(this);
        mUIHelper.onResume();
        
        // The listener is set before updates are switched on so the first update reaches
        // onQueueUpdate.
        mDefaultPlaylist.setQueueUpdateListener(this);
        final QueueMaster queueMaster = QueueMaster.getInstance();
        // Three cases: QueueMaster already holds this channel, so it is activated; nothing is
        // loaded, so the default playlist is loaded; another playlist is loaded, so it is left
        // alone and the default playlist only updates locally.
        if (isInQueueMaster())
        {
            // activate the queue
            queueMaster.activate(getActivity());
        }
        else if (!queueMaster.isAnyPlaylistLoaded())
        {
            // no playlists are loaded, so it is safe to load in this playlist
            // otherwise, don't load this playlist queue
            QueueMaster.getInstance().loadPlaylistQueue(mDefaultPlaylist, true);
        }
        // Updates are enabled in every case; onPause switches them off only when QueueMaster does
        // not hold this channel.
        mDefaultPlaylist.doUpdates(true);

        updateNext();
        mUIHelper.updateChannelList(mBannerVw);

        // put the focus on the first focusable view if nothing has focus
        final ViewGroup fragView = (ViewGroup) getView();
        // Focus is moved only when nothing in the fragment has it, so a user's existing focus is
        // kept.
        if (fragView.findFocus() == null)
        {
            final List<View> focusables = fragView.getFocusables(View.FOCUS_UP);
            if (focusables.size() > 0)
            {
                focusables.get(0).requestFocus();
            }
        }

        // Reports the landing-page view to analytics on each resume.
        AnalyticEventWatcher.getInstance().onPageOpened(getString(R.string.site_section_content_library),
                getString(R.string.site_subsection_my_channel), getString(R.string.page_type_landing), null);
    }

    @Override
    public void onPause()
    {
        mUIHelper.onPause();
        // Clearing the click listener before the rules are disposed below stops new clicks from
        // reaching them.
        mChannelGrid.setOnItemClickListener(null);

        mDefaultPlaylist.clearQueueUpdateListener();

        CommBus.getInstance().unregister(this);

        // While this channel is QueueMaster's loaded queue its updates keep running after the
        // fragment pauses.
        if (!isInQueueMaster())
        {
            mDefaultPlaylist.doUpdates(false);
        }

        // Disposed and nulled so onResume builds new rules; the null checks make a repeated pause
        // harmless.
        if (mChannelEntitlementRules != null)
        {
            mChannelEntitlementRules.dispose();
            mChannelEntitlementRules = null;
        }
        if (mBannerEntitlementRules != null)
        {
            mBannerEntitlementRules.dispose();
            mBannerEntitlementRules = null;
        }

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
     * Any video start can change what comes next, so the next-up display is refreshed.
     */
    public void onEventMainThread(final PlayVideoEvent event)
    {
        updateNext();
    }

    /**
     * A change in entitlements can change which banner applies.
     */
    public void onEventMainThread(final EntitlementsEvent event)
    {
        mBannerVw.update();
    }

    public void onEventMainThread(final ChannelListUpdateEvent event)
    {
        Logger.d(TAG, "Refreshing channel list and promotional banner.");
        // The banner is passed along because in phone mode the helper places it itself.
        mUIHelper.updateChannelList(mBannerVw);
    }

    public void onEventMainThread(@NonNull final OnloaderVisibilityEvent event)
    {
        mUIHelper.updateUIDuringOnloader(event.isOnloaderVisible());
    }

    @Override
    public void onQueueUpdate(@NonNull List<NFLVideo> videoList)
    {
        // New queue contents can change the next item.
        updateNext();
    }


    /**
     * Listens on a click of a channel tile.
     */
    private static final class OnChannelClick implements AdapterView.OnItemClickListener
    {
        /**
         * Rules belonging to the resume that created this listener.
         */
        private ChannelEntitlementRules mChannelEntitlementRules;

        public OnChannelClick(@NonNull final ChannelEntitlementRules channelRules)
        {
            mChannelEntitlementRules = channelRules;
        }

        @Override
        public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id)
        {
            // Clicks whose view has no context are ignored.
            final Context context = view.getContext();
            if (context != null)
            {
                // The grid adapter is expected to hold ChannelPayload items.
                final ChannelPayload channel = (ChannelPayload) adapterView.getAdapter().getItem(position);
                // The check emits an EntitlementPromotion; only AttemptingUpsell and Entitled are
                // handled, and any other value does nothing.
                mChannelEntitlementRules.checkEntitlement(channel, true)
                        .subscribe(new Action1<BaseEntitlementRules.EntitlementPromotion>()
                        {
                            @Override
                            public void call(BaseEntitlementRules.EntitlementPromotion entitlement)
                            {
                                switch (entitlement)
                                {
                                    case AttemptingUpsell: //user is not entitled
                                        AnalyticEventWatcher.getInstance().logPremiumTileClick(channel.getTitle());
                                        break;
                                    case Entitled:
                                        // Entitled users navigate to the channel's content through
                                        // the bus, then the link click is logged.
                                        CommBus.getInstance().post(new ChannelContentNavigationEvent(channel));
                                        AnalyticEventWatcher.getInstance().logLinkClick(
                                                context.getString(R.string.omniture_value_channel_library),
                                                context.getString(R.string.omniture_value_featured_videos));
                                        break;
                                }
                            }
                        });
            }
        }
    }
}
