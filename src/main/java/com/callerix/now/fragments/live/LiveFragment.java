/*
 * Shows a live screen with a horizontal strip of events that are live now and a schedule list
 * below it. Both are built from one event list: it is first read from the sticky schedule update
 * when the view is created, then replaced by each update the bus delivers while the fragment is
 * resumed. Tapping a live tile or a live schedule row ends in startPlayback, which adds the
 * event's video to the fragment's own playlist queue, hands that queue to QueueMaster and posts
 * navigation and play events on CommBus. Entitlement checks decide whether a tap plays at once,
 * plays with a forced ad, shows the upsell dialog or checks entitlement again. onResume registers
 * with the bus, starts live polling and rebuilds the entitlement rules if onPause disposed of
 * them; onPause undoes each of these steps.
 */
package com.callerix.now.fragments.live;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.callerix.now.R;
import com.callerix.now.adapters.LiveEventsAdapter;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.api.nflnow.model.live.LiveEvent;
import com.callerix.now.chromecast.VideoCaster;
import com.callerix.now.common.CommBus;
import com.callerix.now.common.PicLoader;
import com.callerix.now.data.playlists.SimplePlayListQueue;
import com.callerix.now.data.playlists.controller.QueueMaster;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.events.EntitlementsEvent;
import com.callerix.now.events.live.LiveEventsUpdateEvent;
import com.callerix.now.events.navigation.FullScreenVideoNavigationEvent;
import com.callerix.now.events.navigation.NavigationEvent;
import com.callerix.now.events.playlist.PlayNowEvent;
import com.callerix.now.fragments.base.BaseMiniplayerFragment;
import com.callerix.now.fragments.premium.UpsellDialogFragment;
import com.callerix.now.presentation.factory.UIHelperFactory;
import com.callerix.now.presentation.factory.variants.UIHelper;
import com.callerix.now.rules.entitlement.BaseEntitlementRules;
import com.callerix.now.rules.entitlement.LiveEntitlementRules;
import com.callerix.now.rules.queue.BrowserQueueRules;
import com.callerix.now.services.NFLPollingService;
import com.callerix.now.ui.TypefaceTextView;
import com.callerix.now.util.Logger;
import com.callerix.now.util.Util;
import com.callerix.now.widgets.VideoControls;

import java.util.ArrayList;

import rx.functions.Action1;

public class LiveFragment extends BaseMiniplayerFragment implements VideoControls.OnGeneralControlsListener
{
    private static final String TAG = LiveFragment.class.getSimpleName();
    private static final int MAX_THUMBNAIL_WIDTH = 400;
    private static final int MAX_THUMBNAIL_HEIGHT = 400;
    /**
     * Minimum schedule length used by appendBlankScheduleRows when it pads the list with empty
     * LiveEvent rows.
     */
    private static final int MIN_SCHED_ROWS = 6;

    private LiveEventsAdapter mLiveEventsAdapter;

    /**
     * Created once in onCreate rather than per view, so the same queue object stays in place
     * across view re-creation. startPlayback adds each chosen video to it and then checks whether
     * QueueMaster already holds it.
     */
    private SimplePlayListQueue               mLivePlaylistQueue;
    /**
     * Built in onCreateView, disposed of and nulled in onPause, and rebuilt in onResume only when
     * null, so the first resume after view creation reuses the instance from onCreateView.
     */
    private LiveEntitlementRules              mLiveEntitlementRules;
    private LinearLayout                      mNoEventOverlay;
    private LayoutInflater                    mInflater;
    private View                              mLiveFragment;
    /**
     * A private copy of the event list that also carries the blank padding rows. It is null when
     * no schedule has arrived, and populateUpcomingVideo then builds no adapter.
     */
    private ArrayList<LiveEvent>              mEvents;
    private UIHelper                          mUIHelper;

    @Override
    public void onAttach( Activity activity )
    {
        super.onAttach( activity );

        // The helper is chosen by this fragment's class and by phone mode. onCreateView, onResume,
        // onPause and onDestroy all call it, so this attach step has to run before any of them.
        boolean isPhone = Util.isPhoneMode( getActivity() );
        mUIHelper = UIHelperFactory.getUIHelper( getClass(), isPhone );
        mUIHelper.onAttach( getVideoPlayer() );
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        mLivePlaylistQueue = new SimplePlayListQueue( -1173, "LIVE_CHANNEL" );
    }

    @Override
    public View onCreateView( LayoutInflater       inflater,
                              ViewGroup            container,
                              Bundle               savedInstanceState )
    {
        mInflater = inflater;
        mLiveFragment = inflater.inflate( R.layout.fragment_live_now, container, false );
        mUIHelper.onCreateView( mLiveFragment );

        mNoEventOverlay = (LinearLayout) mLiveFragment.findViewById( R.id.no_event_overlay );
        // The sticky event holds the last posted schedule, so a newly created view shows events at
        // once instead of waiting for the next poll.
        LiveEventsUpdateEvent liveScheduleUpdateEvent = CommBus.getInstance().getStickyEvent( LiveEventsUpdateEvent.class );
        // The copy lets the blank rows added below stay out of the list owned by the update event.
        mEvents = liveScheduleUpdateEvent != null && liveScheduleUpdateEvent.getLiveEvents() != null
                ? new ArrayList<LiveEvent>( liveScheduleUpdateEvent.getLiveEvents() ) : null;
        // Padding happens before both populate calls, so the list and the strip both see the
        // padded list.
        appendBlankScheduleRows();
        mLiveEntitlementRules = new LiveEntitlementRules( getFragmentManager() );
        populateLiveVideos();
        populateUpcomingVideo();

        return mLiveFragment;
    }

    /**
     * CommBus calls this for schedule updates only between register in onResume and unregister in
     * onPause. The activity check skips updates that arrive while the fragment is detached.
     */
    public void onEventMainThread( LiveEventsUpdateEvent liveEventsUpdateEvent )
    {
        if ( null != getActivity() && liveEventsUpdateEvent != null && liveEventsUpdateEvent.getLiveEvents() != null )
        {
            // Each update replaces the whole list. Both views are then rebuilt from scratch: the
            // strip is cleared and the schedule gets a new adapter.
            mEvents = new ArrayList<LiveEvent>( liveEventsUpdateEvent.getLiveEvents() );
            appendBlankScheduleRows();
            populateLiveVideos();
            populateUpcomingVideo();
            ensureFocus();
        }
    }

    /**
     * Appends blank LiveEvent rows to a non-null list so the schedule always shows filler rows
     * below the real events. It always adds at least MIN_SCHED_ROWS rows, plus the shortfall when
     * there are fewer real events. For example, 2 events give a gap of 4 and 10 added rows, 12 in
     * all; 8 events get 6 added rows, 14 in all.
     */
    private void appendBlankScheduleRows()
    {
        int rowsToAdd = MIN_SCHED_ROWS;

        if ( null != mEvents )
        {
            int count = mEvents.size();

            if ( count < MIN_SCHED_ROWS )
            {
                int gap = MIN_SCHED_ROWS - count;
                rowsToAdd += gap;
            }

            for ( int x = 0; x < rowsToAdd; x++)
            {
                LiveEvent le = new LiveEvent();
                mEvents.add( le );
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if ( null == mLiveEntitlementRules )
        {
            mLiveEntitlementRules = new LiveEntitlementRules( getFragmentManager() );
        }

        // From this point on, schedule updates reach onEventMainThread.
        CommBus.getInstance().register( this );

        mUIHelper.onResume();

        // Passes false to the shared queue rule, which plays the default playlist only if none has
        // been loaded yet.
        BrowserQueueRules.ifNotLoadedPlayDefaultPlaylist( false );
        AnalyticEventWatcher.getInstance().onPageOpened(
            getString( R.string.site_section_live ),
            getString( R.string.site_subsection_live ),
            getString( R.string.page_type_video_channel ), null );

        // Polling starts here and stops in onPause, so updates are only fetched while this screen
        // is in the foreground.
        getActivity().startService( NFLPollingService.getStartLiveEventsPolling() );
        ensureFocus();
    }

    @Override
    public void onPause()
    {
        // Unregistering first means no schedule update can rebuild the views after the entitlement
        // rules below are disposed of and set to null.
        CommBus.getInstance().unregister( this );
        getActivity().startService( NFLPollingService.getStopLiveEventsPolling() );

        if ( mLiveEntitlementRules != null )
        {
            mLiveEntitlementRules.dispose();
            mLiveEntitlementRules = null;
        }

        mUIHelper.onPause();

        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        mUIHelper.onDestroy();
        super.onDestroy();
    }

    private void populateUpcomingVideo()
    {
        if ( mEvents == null )
        {
            Logger.d( TAG, "No upcoming videos" );
        }
        else
        {
            // A new adapter is built on every call, so each update fully replaces the rows shown
            // in the list.
            mLiveEventsAdapter = new LiveEventsAdapter( getActivity(), R.layout.list_item_live_schedule, mEvents );
            ListView scheduledEventsList = (ListView) mLiveFragment.findViewById( R.id.live_schedule_list );
            scheduledEventsList.setDividerHeight(0);
            scheduledEventsList.setAdapter( mLiveEventsAdapter );

            scheduledEventsList.setOnItemClickListener( new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick( AdapterView<?> adapterView, View view, int i, long l )
                {
                    // Only live rows react to a tap; blank padding rows and upcoming events fall
                    // through with no action.
                    final LiveEvent event = (LiveEvent)adapterView.getItemAtPosition( i );
                    if (event.isLive())
                    {
                        // An event marked REGISTERED plays with a forced ad no matter what status
                        // is stored. Any other live event is checked against the last entitlement
                        // status posted on the bus.
                        EntitlementsEvent entitlementsEvent = CommBus.getLastEntitlementUpdate();
                        // Registered events play with a forced ad
                        if (
                            ( "REGISTERED".equals( event.getEntitlement() ) )
                            )
                        {
                            startPlayback( event, true );
                        }
                        // Subscribed, Trial, or Complimentary users play premium events.
                        else if (
                            "SUBSCRIBED".equalsIgnoreCase( entitlementsEvent.getStatus() )
                                || "TRIAL".equalsIgnoreCase( entitlementsEvent.getStatus() )
                                || "COMPLIMENTARY".equalsIgnoreCase( entitlementsEvent.getStatus() )
                                )
                        {
                            startPlayback( event, false );
                        }
                        // Premiums with any status other than Subscribed, Trial, or Complimentary get the buy now fragment.
                        else
                        {
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            // Looking the dialog up by its tag keeps repeated taps from stacking
                            // several upsell dialogs.
                            if ( fm.findFragmentByTag( UpsellDialogFragment.class.getSimpleName() ) == null )
                            {
                                UpsellDialogFragment buyNow = new UpsellDialogFragment();
                                buyNow.show( fm, UpsellDialogFragment.class.getSimpleName() );
                            }
                        }
                    }
                }
            } );
        }
    }

    /**
     * Wraps the event in an NFLVideo, queues it and starts it. Events without CDN data are only
     * logged, because the video needs that data. The forced ad and the full-screen navigation are
     * skipped while casting, and PlayNowEvent is posted in every case.
     */
    private void startPlayback( LiveEvent event, boolean forceAd )
    {
        if ( null != event && null != event.getCdnData() )
        {
            final NFLVideo video = new NFLVideo( event );
            video.setCdnDataFromLiveEvent( event.getCdnData() );
            mLivePlaylistQueue.addVideo( video );

            QueueMaster master = QueueMaster.getInstance();

            // The queue is loaded into QueueMaster only once. Later taps just add to the queue
            // that is already loaded.
            if ( !master.isPlaylistInQueueMaster( mLivePlaylistQueue ) )
            {
                QueueMaster.getInstance().loadPlaylistQueue( mLivePlaylistQueue, false );
            }

            if ( forceAd && !VideoCaster.isConnected() )
            {
                QueueMaster.getInstance().forceAdNextVideo();
            }

            // if there is no miniplayer, force playback
            if ( null == getMiniplayerContainer() )
            {
                QueueMaster.getInstance().allowPlayback( true );
            }

            if ( !VideoCaster.isConnected() )
            {
                CommBus.getInstance().post( new FullScreenVideoNavigationEvent() );
            }
            CommBus.getInstance().post( new PlayNowEvent( video ) );
        }
        else
        {
            Logger.d( TAG, "Unable to start playback, event is null" );
        }
    }

    /**
     * Rebuilds the strip from scratch: only live events get a tile. Free events get the first
     * image and play with a forced ad. Entitled users get the first image and play with no ad.
     * Everyone else gets the second image and a tap that checks entitlement again.
     */
    private void populateLiveVideos()
    {
        LinearLayout liveVideoList = (LinearLayout) mLiveFragment.findViewById( R.id.live_streaming_horizontal_layout );
        liveVideoList.removeAllViews();
        // After padding, mEvents is either null or holds at least MIN_SCHED_ROWS entries, so in
        // practice it is hasLive below that decides the overlay.
        if ( mEvents == null || mEvents.size() == 0)
        {
            mNoEventOverlay.setVisibility( View.VISIBLE );
        }
        else
        {
            mNoEventOverlay.setVisibility( View.GONE );
            boolean hasLive = false;
            for ( final LiveEvent event : mEvents )
            {
                // Only show live events
                if ( event.isLive() )
                {
                    hasLive = true;
                    final LinearLayout liveVideoItem = (LinearLayout) mInflater.inflate( R.layout.list_item_live_video, liveVideoList, false /*attachToRoot*/ );

                    final ImageView im = (ImageView) liveVideoItem.findViewById( R.id.list_item_live_video_thumbnail );

                    TypefaceTextView tv =
                            (TypefaceTextView)liveVideoItem.findViewById( R.id.list_item_live_video_description);
                    tv.setText(event.getFullHeadline());

                    if (mLiveEntitlementRules.isFree( event ) )
                    {
                        loadImageAndSetCallback( event, im, liveVideoItem, true );
                        liveVideoList.addView( liveVideoItem );
                    }
                    else
                    {
                        // The check runs asynchronously. The tile is added right away with no
                        // click handler, and the callback later sets its image and click
                        // behaviour.
                        mLiveEntitlementRules.checkEntitlement( false )
                            .subscribe( new Action1<BaseEntitlementRules.EntitlementPromotion>()
                            {
                                @Override
                                public void call( BaseEntitlementRules.EntitlementPromotion entitlement )
                                {
                                    if ( entitlement == BaseEntitlementRules.EntitlementPromotion.Entitled )
                                    {
                                        loadImageAndSetCallback( event, im, liveVideoItem, false );
                                    }
                                    else
                                    {
                                        loadImage( event, false, im );
                                        liveVideoItem.setOnClickListener( new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick( View view )
                                            {
                                                // This tap-time check passes true, unlike the
                                                // earlier check's false. Only an Entitled result
                                                // swaps in the first image, sets the usual playback
                                                // handler and starts playback.
                                                mLiveEntitlementRules.checkEntitlement( true )
                                                    .subscribe( new Action1<BaseEntitlementRules.EntitlementPromotion>()
                                                    {
                                                        @Override
                                                        public void call( BaseEntitlementRules.EntitlementPromotion entitlement )
                                                        {
                                                            if ( entitlement == BaseEntitlementRules.EntitlementPromotion.Entitled )
                                                            {
                                                                loadImageAndSetCallback( event, im, liveVideoItem, false );
                                                                startPlayback( event, false );
                                                            }
                                                        }
                                                    } );
                                            }
                                        } );
                                    }
                                }
                            } );
                        liveVideoList.addView( liveVideoItem );
                    }
                }
            }
            // Show the overlay when none of the events is live.
            if ( hasLive )
            {
                mNoEventOverlay.setVisibility( View.GONE );
            }
            else
            {
                mNoEventOverlay.setVisibility( View.VISIBLE );
            }

            // Focus is set again after the tiles change, since the old focused tiles were removed.
            ensureFocus();
        }
    }

    /**
     * Loads the first CDN image and makes a tap play the event, with or without a forced ad.
     */
    private void loadImageAndSetCallback( @NonNull final LiveEvent event,
                                          @NonNull final ImageView im,
                                          @NonNull final LinearLayout liveVideoItem,
                                          boolean forceAd )
    {
        loadImage( event, true, im );
        liveVideoItem.setOnClickListener( new StartEventPlayback( event, forceAd ) );
    }

    /**
     * Picks the first or the second CDN image. Nothing is loaded when there is no CDN data or the
     * chosen URL is empty, and the view keeps whatever it showed before.
     */
    private void loadImage( @NonNull final LiveEvent event,
                            boolean useImage1, @NonNull final ImageView im )
    {
        if ( event.getCdnData() != null )
        {
            String videoImage1;
            if ( useImage1 )
            {
                videoImage1 = event.getCdnData().getVideoImage1();
            }
            else
            {
                videoImage1 = event.getCdnData().getVideoImage2();
            }
            if ( !TextUtils.isEmpty( videoImage1 ) )
            {
                PicLoader.loadImage( videoImage1, im );
            }
        }
    }

    /**
     * Runs only while attached and while the view exists, because onEventMainThread and
     * populateLiveVideos can call it before the view is returned or after detach.
     */
    private void ensureFocus()
    {
        if ( null != getActivity() && null != getView() )
        {
            LinearLayout liveVideoList = (LinearLayout)getView().findViewById( R.id.live_streaming_horizontal_layout );
            View upcomingEventsList = mLiveFragment.findViewById( R.id.live_schedule_list );

            // Initial focus goes only when nothing in the page has focus: the first live tile if
            // there is one, or else the schedule list.
            if ( getView().findFocus() == null )
            {
                Logger.d( TAG, "Giving initial focus to live page" );
                if ( liveVideoList.getChildCount() > 0 )
                {
                    Logger.d( TAG, "There are videos available for focus, focusing on one." );
                    liveVideoList.getChildAt( 0 ).requestFocus();
                }
                else
                {
                    upcomingEventsList.requestFocus();
                }
            }

            if ( liveVideoList.getChildCount() > 0 )
            {
                // NO_ID lets Android pick the view above, the live strip, when the user moves up.
                // With no tiles, pointing up to itself keeps focus on the list.
                upcomingEventsList.setNextFocusUpId( View.NO_ID );
            }
            else
            {
                upcomingEventsList.setNextFocusUpId( R.id.live_schedule_list );
            }
        }
    }

    @Override
    public void onZoomIn( VideoControls widget )
    {
        // A pending ad bumper takes priority when zooming in; otherwise a plain full-screen
        // navigation event is posted.
        NavigationEvent navigationEvent = QueueMaster.getInstance().getCurrentAdBumperNavigationEvent();
        if ( navigationEvent == null )
        {
            navigationEvent = new FullScreenVideoNavigationEvent();
        }

        CommBus.getInstance().post( navigationEvent );
    }

    @Override
    public void onZoomOut( VideoControls widget )
    {
        // DO NOTHING!
    }

    @Override
    public void onShare( VideoControls widget )
    {
        // DO NOTHING!
    }

    @Override
    public void onWhy( VideoControls widget )
    {
        // DO NOTHING!
    }

    @Override
    public void onQuality( VideoControls widget )
    {
        // DO NOTHING!
    }

    /**
     * Together with the checks below, this returns false, which turns off skipping, rundown, swipe
     * between videos, scrubbing and voting for the live channel.
     */
    @Override
    public boolean isSkipEnabled( VideoControls widget )
    {
        return false;
    }

    @Override
    public boolean isRundownEnabled( VideoControls widget )
    {
        return false;
    }

    @Override
    public boolean isNextAndPreviousSwipeEnabled( VideoControls widget )
    {
        return false;
    }

    @Override
    public boolean canScrub( VideoControls widget )
    {
        return false;
    }

    @Override
    public boolean canVote( VideoControls widget )
    {
        return false;
    }

    /**
     * Binds one event and its ad flag to a tile's click, so each tile starts its own event.
     */
    private class StartEventPlayback implements View.OnClickListener
    {
        private final LiveEvent mEvent;
        private final boolean mForceAd;

        protected StartEventPlayback( LiveEvent event, boolean forceAd )
        {
            mEvent = event;
            mForceAd = forceAd;
        }

        @Override
        public void onClick( View v )
        {
            startPlayback( mEvent, mForceAd );
        }
    }
}
