/*
 * Drives the phone matchups screen: a ViewPager of highlight cards backed by a cursor of game-day
 * videos for one week, loaded through a CursorLoader. onCreateView captures weak references to the
 * pager, root view and context and creates the loader callbacks and playlist queue;
 * onCreateFragments installs the pager adapter. onSelectWeek stores the query arguments and shows
 * the progress state, and onSetWeek or onGameDayHighlightsEvent then start the loader. The
 * finished cursor goes both to the adapter and to the GameDayPlaylistQueue, which is then loaded
 * into QueueMaster with playback allowed. A tap on a card passes its index to the parent
 * GameDayMatchupsFragment.
 */
package com.callerix.now.presentation.gameday.matchups;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.now.R;
import com.callerix.now.chromecast.VideoCaster;
import com.callerix.now.common.CommBus;
import com.callerix.now.common.PicLoader;
import com.callerix.now.data.playlists.GameDayPlaylistQueue;
import com.callerix.now.data.playlists.controller.QueueMaster;
import com.callerix.now.db.gameday.contract.GameDayVideo;
import com.callerix.now.events.gameday.IsGameInProgressEvent;
import com.callerix.now.events.navigation.ChromeCastVideoNavigationEvent;
import com.callerix.now.events.navigation.FullScreenGameDayVideoNavigationEvent;
import com.callerix.now.events.video.ForwardEvent;
import com.callerix.now.fragments.gameday.GameDayMatchupsFragment;
import com.callerix.now.presentation.factory.variants.GameDayMatchupsUIHelper;
import com.callerix.now.util.Logger;
import com.callerix.now.widgets.VideoPlayer;

import java.lang.ref.WeakReference;

public class PhoneHelper implements GameDayMatchupsUIHelper
{
    private static final String TAG = "PhoneHelper:GameDayMatchups";

    /**
     * ViewPager keeps one page on each side of the current one alive.
     */
    private static final int OFFSCREEN_PAGE_LIMIT = 1;

    /**
     * Three placeholders filled in order from mWhereArgs, so that array must hold exactly three
     * values: season, season type and week.
     */
    private static final String WHERE_CLAUSE = "season = ? AND season_type = ? AND week = ? ";

    /**
     * Null before onCreateFragments and after onDestroy; the loader callbacks check it, but
     * onVideoWatchedEvent does not.
     */
    private PhoneHighlightPagerAdapter mPhonePagerAdapter;
    /**
     * Weak references so the helper does not keep the view tree or context alive; they are null
     * until onCreateView, and every get() on them throws before then.
     */
    private WeakReference<Context> mContext;
    private WeakReference<ViewPager> mViewPager;
    private WeakReference<View> mHostLayout;
    /**
     * Set by onSelectWeek and read only when the loader is created, so a new week must be selected
     * before onSetWeek or onGameDayHighlightsEvent for the query to use it; still null if no week
     * was selected.
     */
    private String[] mWhereArgs;


    /**
     * Inner, not static, so the callbacks read this helper's pager, adapter, context, query
     * arguments and queue.
     */
    private GameDayVideoCallbacks mGameDayVideoCallbacks;
    /**
     * The instance returned by GameDayPlaylistQueue.getInstance(), taken in onCreateView and
     * cleared in onDestroy.
     */
    private GameDayPlaylistQueue mPlaylistQueue;




    @Override
    public void onAttach(@Nullable VideoPlayer videoPlayer)
    {

    }

    @Override
    public void onCreateView(@NonNull View rootView)
    {
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.highlight_view_pager);
        // onCreateView must run before any other method here, since they all read these references
        // or the objects created below.
        mViewPager = new WeakReference<>(viewPager);
        mHostLayout = new WeakReference<>(rootView);
        mContext = new WeakReference<>(rootView.getContext());

        // Created here so the LoaderManager calls in onSetWeek and onGameDayHighlightsEvent
        // receive non-null callbacks.
        mGameDayVideoCallbacks = new GameDayVideoCallbacks();
        mPlaylistQueue = GameDayPlaylistQueue.getInstance();
    }

    @Override
    public void onCreateFragments(@NonNull FragmentManager fragmentManager)
    {
        // A new adapter starts with no cursor, so its count is 0 until a load finishes.
        mPhonePagerAdapter = new PhoneHighlightPagerAdapter(fragmentManager);

        ViewPager viewPager = mViewPager.get();

        // The pager may already have been collected; the adapter is then kept but never shown.
        if (viewPager != null)
        {
            viewPager.setAdapter(mPhonePagerAdapter);
            viewPager.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);
        }
    }

    @Override
    public void onResume()
    {

    }

    @Override
    public void onPause()
    {

    }

    @Override
    public void onDestroy()
    {
        // Drops the adapter's reference to the loader-owned cursor, skipping it when already closed,
        // before the adapter and queue references are dropped.
        if (mPhonePagerAdapter != null && mPhonePagerAdapter.mCursor != null && mPhonePagerAdapter.mCursor.isClosed() == false)
            mPhonePagerAdapter.mCursor = null;

        // After this, onVideoWatchedEvent and onPlaylistAdvance read null fields, so neither may
        // be called after onDestroy.
        mPhonePagerAdapter = null;
        mPlaylistQueue = null;
        mGameDayVideoCallbacks = null;
    }

    @Override
    public void onSelectWeek(@NonNull String[] whereArgs)
    {
        ViewPager viewPager = mViewPager.get();
        View hostLayout = mHostLayout.get();
        // Stored even when the views are gone, so the next loader still queries the chosen week.
        mWhereArgs = whereArgs;

        if (viewPager != null && hostLayout != null)
        {
            // Hides the cards and their text and shows the progress bar; onLoadFinished reverses
            // all three.
            viewPager.setVisibility(View.INVISIBLE);
            hostLayout.findViewById(R.id.game_day_match_up_text_layout).setVisibility(View.INVISIBLE);
            hostLayout.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onGameDayHighlightsEvent(@NonNull LoaderManager loaderManager, int loaderId)
    {
        // restartLoader drops any loader with this id and builds a new one, so onCreateLoader runs
        // again with the current mWhereArgs.
        loaderManager.restartLoader(loaderId, null, mGameDayVideoCallbacks);
    }

    @Override
    public void onVideoWatchedEvent()
    {
        // Clamps the queue position to the last card index; for example, position 7 with 5 cards
        // becomes 4, while a position within range is used as is.
        int position = mPlaylistQueue.getCurrentPosition();

        if (position > mPhonePagerAdapter.getCount() - 1)
            position = mPhonePagerAdapter.getCount() - 1;

        ViewPager viewPager = mViewPager.get();

        if (viewPager != null)
            viewPager.setCurrentItem(position);
    }

    @Override
    public void onPlaylistAdvance(int playListPosition)
    {
        // The queue is moved before any event is posted, so handlers read the new position.
        mPlaylistQueue.advanceTo(playListPosition);

        // Posts exactly one navigation event, the cast one when a session is connected, then a
        // ForwardEvent in both cases.
        if (VideoCaster.isConnected() == true)
            CommBus.getInstance().post(new ChromeCastVideoNavigationEvent());
        else
            CommBus.getInstance().post(new FullScreenGameDayVideoNavigationEvent());

        CommBus.getInstance().post(new ForwardEvent());
    }

    @Override
    public void onSetWeek(@NonNull LoaderManager loaderManager, int loaderId)
    {
        // initLoader reuses a loader that already has this id and delivers its existing data, so a
        // newly selected week takes effect only through onGameDayHighlightsEvent's restart.
        loaderManager.initLoader(loaderId, null, mGameDayVideoCallbacks);
    }

    /**
     * Static, so it holds no reference to the helper; the cursor it shows is owned by the loader
     * and is never closed here.
     */
    private static final class PhoneHighlightPagerAdapter extends FragmentStatePagerAdapter
    {
        private Cursor mCursor;

        public PhoneHighlightPagerAdapter(final FragmentManager fm)
        {
            super(fm);
        }


        /**
         * Returns null when the cursor is missing or closed, after logging which of the two it is.
         */
        @Override
        public Fragment getItem(int position)
        {

            Fragment fragment = null;

            if (mCursor == null || mCursor.isClosed() == true)
            {
                Logger.e(TAG, "Cursor status is not valid! Null? %b  | Closed? %b", mCursor == null, mCursor != null ? mCursor.isClosed() : false);


            }
            else
            {
                // Moves to the requested row, then reads the image URL and headline columns by
                // name.
                mCursor.moveToPosition(position);

                String imageURL = mCursor.getString(mCursor.getColumnIndex("video_image_url"));
                String headline = mCursor.getString(mCursor.getColumnIndex("short_headline"));
                // The position is passed as the card index that the click handler later reports.
                fragment = HighlightFragment.createInstance(position, headline, imageURL);
            }

            return fragment;
        }

        @Override
        public int getItemPosition(Object object)
        {
            // POSITION_NONE makes every notifyDataSetChanged rebuild all pages, so a swapped
            // cursor never leaves cards from the previous week on screen.
            return POSITION_NONE;
        }

        @Override
        public int getCount()
        {
            // A null cursor gives 0, so the pager shows no cards.
            return mCursor == null ? 0 : mCursor.getCount();
        }

        /**
         * Replaces the cursor without closing the old one and refreshes the pager; null empties
         * it.
         */
        public void swapCursor(Cursor cursor)
        {
            mCursor = cursor;

            notifyDataSetChanged();
        }
    }

    /**
     * Public and static with a no-argument constructor so the framework can recreate it, and it
     * reads its data back from the arguments bundle.
     */
    public static final class HighlightFragment extends Fragment
    {
        public static final String KEY_INDEX = "keyIndex";
        public static final String KEY_HEADLINE = "keyHeadline";
        public static final String KEY_IMAGE_URL = "keyImageUrl";

        /**
         * Read from the arguments and captured by the click listener.
         */
        private int mIndex;

        public static HighlightFragment createInstance(int index, String headline, String imageURL)
        {
            HighlightFragment frag = new HighlightFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_INDEX, index);
            bundle.putString(KEY_HEADLINE, headline);
            bundle.putString(KEY_IMAGE_URL, imageURL);
            frag.setArguments(bundle);
            return frag;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View v = inflater.inflate(R.layout.fragment_item_highlight, container, false);

            ImageView nextBanner = (ImageView) v.findViewById(R.id.game_day_match_up_next_banner);
            ImageView nextVideo = (ImageView) v.findViewById(R.id.game_day_match_up_next_video);
            TextView headlineTv = (TextView) v.findViewById(R.id.game_day_match_up_next_title);

            // The text, images and click handler are set up only when arguments exist and both
            // image views are in the layout.
            if (getArguments() != null  && nextBanner != null && nextVideo != null)
            {
                mIndex = getArguments().getInt(KEY_INDEX);
                String headline = getArguments().getString(KEY_HEADLINE);
                String url = getArguments().getString(KEY_IMAGE_URL);

                headlineTv.setText(headline);

                // Images load only for a non-empty URL; the same URL fills the blurred banner and
                // the plain video image.
                if (TextUtils.isEmpty(url) == false)
                {
                    PicLoader.loadBlurImage(url, nextBanner);
                    PicLoader.loadImage(url, nextVideo);
                }

                // The whole card is clickable and forwards its index to the parent matchups
                // fragment.
                v.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                    Logger.d(TAG, "parent fragment:: %s", HighlightFragment.this.getParentFragment());

                    // Acts only when this card is a child of a GameDayMatchupsFragment; otherwise
                    // the tap is only logged.
                    if (HighlightFragment.this.getParentFragment() != null && HighlightFragment.this.getParentFragment() instanceof GameDayMatchupsFragment)
                        ((GameDayMatchupsFragment) HighlightFragment.this.getParentFragment()).performViewPagerClick(mIndex);
                    }
                });
            }

            return v;
        }
    }

    public final class GameDayVideoCallbacks implements LoaderManager.LoaderCallbacks<Cursor>
    {

        @Override
        public CursorLoader onCreateLoader(int id, Bundle args)
        {
            // Both the pager and the context may have been collected; the context is passed to the
            // loader as is.
            ViewPager viewPager = mViewPager.get();
            Context context = mContext.get();

            if (mPhonePagerAdapter != null && viewPager != null)
            {
                // The adapter is emptied before it is detached, so the old week's cards are
                // removed while the new query runs; onLoadFinished reattaches it.
                mPhonePagerAdapter.swapCursor(null);

                viewPager.setAdapter(null);
                viewPager.removeAllViews();
            }

            // A null projection asks the content provider for all columns; rows come back ordered
            // by event date, oldest first.
            return new CursorLoader(context,
                                    GameDayVideo.CONTENT_URI,
                                    null,
                                    WHERE_CLAUSE,
                                    mWhereArgs,
                                    "event_occurred_date ASC");
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data)
        {
            boolean isGameInProgress = false;
            View rootView = mHostLayout.get();

            ViewPager viewPager = mViewPager.get();

            // The screen is updated only when the adapter, data, root view and pager are all
            // present.
            if (mPhonePagerAdapter != null && data != null && rootView != null && viewPager != null)
            {
                // Reattaches the adapter detached in onCreateLoader, loads the new cursor, jumps
                // to the first card and sets the count text to the number of rows.
                viewPager.setAdapter(mPhonePagerAdapter);
                mPhonePagerAdapter.swapCursor(data);
                viewPager.setCurrentItem(0);
                viewPager.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.game_day_match_up_text_layout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);

                TextView matchupCount = (TextView) rootView.findViewById(R.id.game_day_match_up_new_count);
                matchupCount.setText(String.valueOf(data.getCount()));
            }

            // The queue is fed even when the screen part was skipped, as long as there is data.
            if (data != null)
            {
                // A missing sticky IsGameInProgressEvent counts as no game in progress.
                IsGameInProgressEvent isGameInProgressEvent = CommBus.getInstance().getStickyEvent(IsGameInProgressEvent.class);

                if (isGameInProgressEvent != null && isGameInProgressEvent.isGameInProgress() == true)
                    isGameInProgress = true;

                QueueMaster queueMaster = QueueMaster.getInstance();

                // The queue gets its cursor before QueueMaster loads it, and playback is allowed
                // only after that.
                mPlaylistQueue.setDataCursor(data, isGameInProgress);
                queueMaster.loadPlaylistQueue(mPlaylistQueue, true);
                queueMaster.allowPlayback(true);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader)
        {
            // Only logs; the adapter's cursor reference is dropped instead in onDestroy.
            Logger.d(TAG, "Loader reset.");
        }
    }
}
