package com.callerix.now.fragments.gameday;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callerix.now.R;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.common.CommBus;
import com.callerix.now.events.gameday.GameWeekSelectionEvent;
import com.callerix.now.events.playlist.PlaylistEmptyEvent;
import com.callerix.now.events.video.player.PlayVideoEvent;
import com.callerix.now.fragments.base.BaseFragment;
import com.callerix.now.presentation.factory.UIHelperFactory;
import com.callerix.now.presentation.factory.variants.GameDayUIHelper;
import com.callerix.now.services.GameDayService;
import com.callerix.now.util.Logger;
import com.callerix.now.util.Util;
import com.callerix.now.widgets.videocontrols.gameday.GameDayVideoControlsWidget;

/**
 * Game day highlights screen. Delegates its layout to a {@link GameDayUIHelper},
 * polls for updates of the selected game week while resumed and toggles the
 * video controls' waiting state as highlights become available.
 */
public abstract class BaseGameDayHighlightsFragment extends BaseFragment {

    private static final String TAG = BaseGameDayHighlightsFragment.class.getSimpleName();

    // UI
    private GameDayUIHelper mGameDayUIHelper;
    private GameDayVideoControlsWidget mVideoControls;

    public BaseGameDayHighlightsFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        final boolean isPhoneLayout = Util.isPhoneMode(getActivity());

        // Only GameDayHighlightsFragment and its subclasses get a UI helper. Any other subclass
        // leaves it null, which is why every later helper call checks for null.
        if (GameDayHighlightsFragment.class.isAssignableFrom(getClass())) {
            // The lookup key is the fixed class rather than getClass(), so subclasses share the
            // same helper variant.
            mGameDayUIHelper = (GameDayUIHelper) UIHelperFactory.getUIHelper(GameDayHighlightsFragment.class, isPhoneLayout);
            mGameDayUIHelper.onAttach(getVideoPlayer());
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_game_day_highlights, container, false);
        final FragmentManager childFragmentManager = getChildFragmentManager();
        // Child fragments are created only on a fresh start with no existing children. After a
        // restore, the fragment manager already holds them, and creating them again would add
        // duplicates.
        if (savedInstanceState == null && (childFragmentManager.getFragments() == null || childFragmentManager.getFragments().isEmpty())) {
            if (mGameDayUIHelper != null) {
                mGameDayUIHelper.onCreateFragments(childFragmentManager);
            }
        }

        mVideoControls = (GameDayVideoControlsWidget) rootView.findViewById(R.id.game_day_video_controls);
        if (mGameDayUIHelper != null) {
            mGameDayUIHelper.onCreateView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        CommBus.getInstance().register(this);

        if (mGameDayUIHelper != null) {
            mGameDayUIHelper.onResume(doTransitionVideoPlayer());
        }

        // If the user has selected a new week in the week picker
        // drawer, check to see if we have a live week.
        GameWeekSelectionEvent event = CommBus.getInstance().getStickyEvent(GameWeekSelectionEvent.class);
        // A week picked while this fragment was paused was missed because it was unregistered. The
        // sticky event replays that selection on resume.
        if (event != null) {
            pollForGameDayUpdates(event);
        }

        AnalyticEventWatcher.getInstance().onPageOpened(
                getString(R.string.site_section_highlights),
                getString(R.string.site_subsection_dashboard),
                getString(R.string.page_type_landing),
                null);
    }

    @Override
    public void onPause() {
        // Unregister first so a selection event cannot restart polling after it has been stopped.
        // Polling then stays off until the next resume.
        CommBus.getInstance().unregister(this);
        GameDayService.stopAllGameDayUpdates(this.getActivity());
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mGameDayUIHelper != null) {
            mGameDayUIHelper.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Polls for updates of the newly selected game week
     *
     * @param event the game week selection
     */
    public void onEventMainThread(GameWeekSelectionEvent event) {
        // If the user has selected a new week in the week picker
        // drawer, check to see if we have a live week.
        pollForGameDayUpdates(event);
    }

    private void pollForGameDayUpdates(@NonNull GameWeekSelectionEvent event) {
        int season = event.getSeason();
        String seasonType = event.getSeasonType();
        int week = event.getWeek();
        boolean isGameDay = event.isCurrentWeek();

        Logger.d(TAG, "New Game Week Selected: Season: %d - Season Type: %s - Week: %d - GameDay: %b",
                season, seasonType, week, isGameDay);

        // Without a season type no update is requested. isGameDay chooses whether the live week or
        // the regular week is fetched.
        if (seasonType != null) {
            if (isGameDay) {
                // Fetch the Live Game Day Game Week
                GameDayService.updateGameWeek(getActivity(), season, seasonType, week, true);
            } else {
                // Fetch the Game Day Game Week
                GameDayService.updateGameWeek(getActivity(), season, seasonType, week, false);
            }
        }
    }

    public void onEventMainThread(PlaylistEmptyEvent playlistEmptyEvent) {
        if (mVideoControls != null) {
            // The controls are null until onCreateView has run.
            mVideoControls.setToWaitingForHighlights(true);
        }
    }

    public void onEventMainThread(PlayVideoEvent playVideoEvent) {
        if (mVideoControls != null) {
            mVideoControls.setToWaitingForHighlights(false);
        }
    }

    /**
     * @return whether the UI helper should transition the video player on resume
     */
    protected abstract boolean doTransitionVideoPlayer();
}
