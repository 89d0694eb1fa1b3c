/*
 * Tablet game-day helper built on GameDayCastHelper: it keeps weak references to the player and
 * video container plus a direct reference to the controls widget, adds the matchups, timeline and
 * a hidden cast fragment to their containers, and on resume after back navigation calls
 * transitionTo on the player with this screen's container and controls when no cast session is
 * connected. onAttach and onCreateView must run before onResume(boolean), because that method
 * calls get() on both weak-reference fields without checking the fields for null.
 */
package com.callerix.now.presentation.gameday;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.callerix.now.R;
import com.callerix.now.chromecast.VideoCaster;
import com.callerix.now.data.playlists.GameDayPlaylistQueue;
import com.callerix.now.data.playlists.base.PlayListQueue;
import com.callerix.now.data.playlists.controller.QueueMaster;
import com.callerix.now.fragments.gameday.GameDayMatchupsFragment;
import com.callerix.now.fragments.gameday.GameDayTimeLineFragment;
import com.callerix.now.fragments.video.screens.ChromecastFragment;
import com.callerix.now.presentation.controllers.GameDayVideoController;
import com.callerix.now.presentation.factory.base.GameDayCastHelper;
import com.callerix.now.presentation.factory.variants.GameDayUIHelper;
import com.callerix.now.widgets.VideoPlayer;
import com.callerix.now.widgets.videocontrols.gameday.GameDayVideoControlsWidget;

import java.lang.ref.WeakReference;

public class TabletHelper extends GameDayCastHelper implements GameDayUIHelper
{
    /**
     * Weak so the helper does not keep the view tree alive; null until onCreateView runs.
     */
    private WeakReference<ViewGroup> mVideoContainer;
    /**
     * Weak reference to the player given to onAttach; null until onAttach runs, and get() returns
     * null if the player was null or collected.
     */
    private WeakReference<VideoPlayer> mVideoPlayer;
    /**
     * Held directly, not weakly, and cleared only in onDestroy.
     */
    private GameDayVideoControlsWidget mVideoControls;

    @Override
    public void onAttach(@Nullable VideoPlayer videoPlayer)
    {
       // Lets the base class record the player first; this class then keeps its own weak copy.
       super.onAttach(videoPlayer);

        mVideoPlayer = new WeakReference<>(videoPlayer);
    }

    @Override
    public void onCreateView(@NonNull View rootView)
    {
        super.onCreateView(rootView);
        ViewGroup videoContainer;

        // Both lookups are casts with no null check, so a layout lacking either id leaves that
        // value null rather than failing here.
        videoContainer = (ViewGroup) rootView.findViewById(R.id.game_day_video_container);
        mVideoControls = (GameDayVideoControlsWidget) rootView.findViewById(R.id.game_day_video_controls);
        mVideoContainer = new WeakReference<>(videoContainer);
    }

    @Override
    public void onCreateFragments(@NonNull FragmentManager fragmentManager)
    {
        // The base class setup runs before this screen's three fragments are added.
        super.onCreateFragments(fragmentManager);
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // The matchups and timeline fragments are added untagged, so they can be found only by
        // their container ids.
        GameDayMatchupsFragment matchupsFragment = new GameDayMatchupsFragment();
        transaction.add(R.id.game_day_matchups_layout, matchupsFragment);

        GameDayTimeLineFragment timeLineFragment = new GameDayTimeLineFragment();
        transaction.add(R.id.game_day_time_line_layout, timeLineFragment);

        //Clients wishing to interact with the chromecast fragment obtain its reference through the tag.
        ChromecastFragment c = ChromecastFragment.newInstance(false, true, false, true);
        //Add and hide fragment so it's in "created" state before it's needed.
        transaction.add(R.id.game_day_chromecast_container, c, "Chromecast").hide(c);

        // One commit applies the three adds and the hide together; commit is asynchronous, so the
        // fragments are not attached yet when this method returns.
        transaction.commit();
    }

    /**
     * This overload does the resume work; it calls the base class no-arg onResume directly,
     * bypassing this class's empty override of that method.
     */
    @Override
    public void onResume(boolean isNavigateBack)
    {
        super.onResume();

        // While a cast session is connected the player is left where it is.
        if (VideoCaster.isConnected() == false)
        {
            ViewGroup videoContainer = mVideoContainer.get();
            VideoPlayer videoPlayer = mVideoPlayer.get();

            // The player is moved back only on back navigation and only if it is still reachable;
            // videoContainer is passed as is and may be null if the container was collected.
            if (videoPlayer != null && isNavigateBack == true)
            {
                PlayListQueue playListQueue = QueueMaster.getInstance().getLoadedPlayListQueue();
                // Defaults to true, so an empty QueueMaster (null queue) or any other queue type
                // gives true; only a loaded GameDayPlaylistQueue gives false.
                boolean isVodAndNotGameDay = true;

                if (playListQueue instanceof GameDayPlaylistQueue)
                    isVodAndNotGameDay = false;

                videoPlayer.transitionTo(videoContainer, mVideoControls, isVodAndNotGameDay);

                // A new GameDayVideoController is created and attached on every resume that moves
                // the player.
                if (mVideoControls != null)
                    mVideoControls.setOnGeneralControlListener(new GameDayVideoController());
            }
        }
    }

    /**
     * Left empty; the game-day resume logic lives in onResume(boolean), which calls the base class
     * version instead of this one.
     */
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
        // Only the controls reference is cleared; the weak references stay set.
        mVideoControls = null;
    }
}
