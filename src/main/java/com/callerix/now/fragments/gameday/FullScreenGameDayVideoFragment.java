/*
 * Plays game day video full screen. On resume it backs out if a Chromecast session is connected.
 * Otherwise it moves the shared video player into this layout, makes sure the game day playlist is
 * loaded into QueueMaster, and registers for bus events. Playlist-empty and play-video events
 * switch the controls into and out of waiting-for-highlights. The UI helper, chosen by class and
 * phone mode, receives the create-view, resume, pause and destroy calls.
 */
package com.callerix.now.fragments.gameday;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callerix.now.R;
import com.callerix.now.chromecast.VideoCaster;
import com.callerix.now.common.CommBus;
import com.callerix.now.common.NflNowApplication;
import com.callerix.now.data.playlists.GameDayPlaylistQueue;
import com.callerix.now.data.playlists.controller.QueueMaster;
import com.callerix.now.events.playlist.PlaylistEmptyEvent;
import com.callerix.now.events.video.player.PlayVideoEvent;
import com.callerix.now.fragments.base.BaseFragment;
import com.callerix.now.presentation.factory.UIHelperFactory;
import com.callerix.now.presentation.factory.variants.UIHelper;
import com.callerix.now.util.Logger;
import com.callerix.now.widgets.VideoControls;
import com.callerix.now.widgets.VideoPlayer;
import com.callerix.now.widgets.videocontrols.gameday.GameDayVideoControlsWidget;

public class FullScreenGameDayVideoFragment extends BaseFragment
        implements VideoControls.OnGeneralControlsListener {

    private static final String TAG = FullScreenGameDayVideoFragment.class.getSimpleName();

    // UI Stuff
    private View mParent;
    private ViewGroup mVideoContainer;
    private GameDayVideoControlsWidget mVideoControls;
    private UIHelper mUiHelper;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Chosen in onAttach so it exists before onCreateView, which uses it without a null check.
        mUiHelper = UIHelperFactory.getUIHelper(getClass(), NflNowApplication.instance().isPhoneMode());
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle state) {

        mParent = inflater.inflate(R.layout.fragment_game_day_video, container, false);

        mVideoContainer = (ViewGroup) mParent.findViewById(R.id.game_day_video_video_container);
        mVideoControls = (GameDayVideoControlsWidget) mParent.findViewById(R.id.game_day_video_video_controls);
        mUiHelper.onCreateView(mParent);

        return mParent;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Exit this view if connected to Chromecast
        if (VideoCaster.isConnected())
            getActivity().onBackPressed();
        else {
            // Reached only when not casting, so while casting the helper gets no resume, although
            // onPause still forwards a pause.
            if (mUiHelper != null) {
                mUiHelper.onResume();
            }

            // The player is moved into this fragment's container and controls rather than created
            // here.
            VideoPlayer videoPlayer = getVideoPlayer();

            if (null != videoPlayer) {
                videoPlayer.transitionTo(mVideoContainer, mVideoControls, false);
                // The controls listener is set only when a player was found, so zoom-out handling
                // depends on that.
                mVideoControls.setOnGeneralControlListener(this);
            } else {
                Logger.e(TAG, "Failed to load the video player!");
            }

            GameDayPlaylistQueue gameDayPlaylistQueue = GameDayPlaylistQueue.getInstance();
            // Loads the game day queue only when QueueMaster does not already hold it, so a resume
            // does not reload a queue that is already active.
            if (!QueueMaster.getInstance().isPlaylistInQueueMaster(gameDayPlaylistQueue)) {
                QueueMaster.getInstance().loadPlaylistQueue(gameDayPlaylistQueue, true);
            }

            // Registration happens only on the non-casting path and is guarded against registering
            // twice.
            if (!CommBus.getInstance().isRegistered(this)) {
                CommBus.getInstance().register(this);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mUiHelper != null) {
            mUiHelper.onPause();
        }

        // Checked first because the casting path of onResume never registered.
        if (CommBus.getInstance().isRegistered(this)) {
            CommBus.getInstance().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        if (mUiHelper != null) {
            mUiHelper.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onZoomIn(VideoControls widget) {

    }

    @Override
    public void onZoomOut(VideoControls widget) {
        // The activity can be null if the callback arrives after the fragment is detached.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onShare(VideoControls widget) {

    }

    @Override
    public void onWhy(VideoControls widget) {

    }

    @Override
    public void onQuality(VideoControls widget) {

    }

    @Override
    public boolean isSkipEnabled(VideoControls widget) {
        // Every capability query here returns true, so all of these controls stay available.
        return true;
    }

    @Override
    public boolean isRundownEnabled(VideoControls widget) {
        return true;
    }

    @Override
    public boolean isNextAndPreviousSwipeEnabled(VideoControls widget) {
        return true;
    }

    @Override
    public boolean canScrub(VideoControls widget) {
        return true;
    }

    @Override
    public boolean canVote(VideoControls widget) {
        return true;
    }

    public void onEventMainThread(PlaylistEmptyEvent playlistEmptyEvent) {
        // No null check: events arrive only after registration in onResume, by which time
        // onCreateView has set the controls.
        mVideoControls.setToWaitingForHighlights(true);
    }

    public void onEventMainThread(PlayVideoEvent playNowEvent) {
        mVideoControls.setToWaitingForHighlights(false);
    }
}
