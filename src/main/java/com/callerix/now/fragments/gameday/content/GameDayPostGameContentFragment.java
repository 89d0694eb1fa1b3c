/*
 * Shows the post-game screen for one game: a header banner with the score, team logos, names and
 * records, plus a filterable playlist of that game's videos. Three loaders share this fragment's
 * LoaderManager: matchups (1001) start in onCreate, videos (1000) are queried by season, week and
 * game id, and standings (1002) start only once the matching matchup is stored in mMatchup.
 * Between onStart and onStop the fragment asks the polling service to refresh team standings and
 * watches the standings URI, so each change reloads the records. The callbacks write to the banner
 * through mHeaderView, which getHeaderView creates.
 */
package com.callerix.now.fragments.gameday.content;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;

import com.callerix.now.R;
import com.callerix.now.api.feedfactory.model.Matchup;
import com.callerix.now.api.nflnow.model.metadata.CdnData;
import com.callerix.now.common.filters.PassThroughVideoFilter;
import com.callerix.now.common.filters.VideoFilter;
import com.callerix.now.db.gameday.contract.GameDayVideo;
import com.callerix.now.db.gameday.contract.TeamStanding;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.fragments.gameday.content.base.BaseGameDayContentFragment;
import com.callerix.now.loader.GameDayMatchupsLoader;
import com.callerix.now.loader.TeamStandingsLoader;
import com.callerix.now.services.GenericPollingService;
import com.callerix.now.util.GameDayVideoToNflVideo;
import com.callerix.now.util.Logger;
import com.callerix.now.widgets.playlists.FilterView;
import com.callerix.now.widgets.playlists.headers.GameDayPostGameContentHeaderView;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.List;

public class GameDayPostGameContentFragment extends BaseGameDayContentFragment {
	
	private static final String TAG = "GameDayPostGameContentFragment";
	
	/**
	 * The first loaded matchup whose schedule game id equals mGameId; it stays null until then,
	 * and standings loading waits for it.
	 */
	private Matchup mMatchup;
	
	private MatchUpLoaderCallbacks mMatchUpLoaderCallbacks;
	private GamedayVideoCallbacks mGamedayVideoCallbacks;
	private StandingsLoaderCallbacks mStandingsLoaderCallbacks;
	
	private GameDayPostGameContentHeaderView mHeaderView;	
	private TeamStandingsContentObserver mTeamStandingsContentObserver;
	/**
	 * Set when the standings loader is first started, so later triggers restart it instead of
	 * calling initLoader again.
	 */
	private boolean mIsTeamStandingsLoaderInitialized;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The Handler is bound to the thread running onCreate, so onChange is posted there.
		mTeamStandingsContentObserver = new TeamStandingsContentObserver(new Handler());
		
		mMatchUpLoaderCallbacks = new MatchUpLoaderCallbacks();
		mGamedayVideoCallbacks = new GamedayVideoCallbacks();
		mStandingsLoaderCallbacks = new StandingsLoaderCallbacks();
		
		// Each loader is keyed by its own id here: 1000 videos, 1001 matchups, 1002 standings.
		getLoaderManager().initLoader(1001, null, mMatchUpLoaderCallbacks);		
	}
	
	@Override
	public void onStart() {
		super.onStart();
				
		// Polling and the observer are paired with onStop, so they run only while the fragment is
		// started.
		startPollingForTeamRecords();
		getActivity().getContentResolver().registerContentObserver(TeamStanding.CONTENT_URI, false, mTeamStandingsContentObserver);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// restartLoader discards the previous result, so the video query runs again on every
		// resume.
		loadVideos();
	}

	@Override
	public void onStop() {
		super.onStop();
		
		stopPollingForTeamRecords();
		getActivity().getContentResolver().unregisterContentObserver(mTeamStandingsContentObserver);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		getLoaderManager().initLoader(1000, null, mGamedayVideoCallbacks);
	}

	@Override
	protected View getHeaderView() {
		// The header is built once and reused; on a filter change the shown count is recomputed
		// from the new filter before the base class is notified.
		if(mHeaderView == null) {
			mHeaderView = new GameDayPostGameContentHeaderView(getActivity());
			mHeaderView.setOnFilterChangeListener(new FilterView.OnFilterChangeListener() {
				@Override
				public void filterChanged(VideoFilter newFilter) {
					mHeaderView.setQuantityVideo(getFilteredVideos().size());
					onFilterChanged();
				}
			});
		}
		
		return mHeaderView;
	}

	@Override
	protected VideoFilter getVideoFilter() {
		// Until the header exists there is no user filter, so every video passes.
		return mHeaderView != null ? mHeaderView.getFilter() : new PassThroughVideoFilter();
	}

	@Override
	protected void onPlaylistChanged() {
		// The first video is the newest, because the query sorts by event_occurred_date DESC, so
		// its image becomes the banner background; an empty list leaves the background unchanged.
		if(mAllVideos.size() > 0) {
			CdnData cdnData = mAllVideos.get(0).getCdnData();
			if(cdnData != null) {
				mHeaderView.getBannerView().setBackgroundImage(cdnData.getVideoImageUrl());
			}
		}
		// The queue is rebuilt from the full unfiltered list each time.
		mPlaylistQueue.clear();
		mPlaylistQueue.addVideos(mAllVideos);
		super.onPlaylistChanged();
	}

	private void loadVideos() {
		getLoaderManager().restartLoader(1000, null, mGamedayVideoCallbacks);
	}
	
	private void startPollingForTeamRecords() {
		// The "TeamStandings" key must match the one in the stop intent so the same poll is
		// stopped.
		getActivity().startService(GenericPollingService.createStartPollingIntent(
					getActivity(), 
					"TeamStandings", 
					getResources().getInteger(R.integer.team_record_polling_frequency)));
	}
	
	private void stopPollingForTeamRecords() {
		getActivity().startService(GenericPollingService.createStopPollingIntent(getActivity(), "TeamStandings"));
	}
	
	private class TeamStandingsContentObserver extends ContentObserver {

		public TeamStandingsContentObserver(Handler handler) {
			super(handler);
		}
		
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			
			Logger.d(TAG, "Team Standings have changed!");
			// Each standings change reloads the records, but only once the loader has been
			// started.
			loadTeamStandings();					
		}
		
	}
	
	// The standings loader is first started once a matchup is known; later calls reload it.
	private void loadTeamStandings() {
		// With no matchup yet and the loader not started, the call does nothing; the matchup
		// callback calls again after setting mMatchup.
		if(!mIsTeamStandingsLoaderInitialized && mMatchup != null) {
			mIsTeamStandingsLoaderInitialized = true;
			getLoaderManager().initLoader(1002, null, mStandingsLoaderCallbacks);
		} else if(mIsTeamStandingsLoaderInitialized) {
			getLoaderManager().restartLoader(1002, null, mStandingsLoaderCallbacks);
		}
	}
	
	private class MatchUpLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<Matchup>> {

		@Override
		public Loader<List<Matchup>> onCreateLoader(int id, Bundle args) {
			// The overlay shown here is dismissed in onLoadFinished.
			mFragmentUtils.showLoadingOverlay();
			return new GameDayMatchupsLoader(getActivity(), mSeason, mSeasonType, mWeek);
		}

		@SuppressFBWarnings("NP") @Override
		public void onLoadFinished(Loader<List<Matchup>> loader, List<Matchup> data) {
			// A null result is handled as an empty list, which leaves mMatchup at its previous
			// value.
			if(data == null) {
				data = new ArrayList<Matchup>();
			}
			
			Logger.d(TAG, "match ups loaded " + data.size());
			
			for(Matchup m : data) {
				if(m.gameSchedule != null) {
					// The first match wins; if none matches, mMatchup is not cleared.
					if(mGameId.equals(m.gameSchedule.mGameId) ) {
						mMatchup = m;
						break;
					}
				}
			}

			// The overlay shown in onCreateLoader is dismissed once the load finishes, whether or
			// not the matchup has both a score and a schedule.
			if(mFragmentUtils.isShowingLoadingOverlay()) {
				mFragmentUtils.dismissLoadingOverlay();
			}
			// Team 1 is always the visitor and team 2 the home side, for scores, logos, names and,
			// later, records.
			if(mMatchup != null && mMatchup.score != null && mMatchup.gameSchedule != null) {
				mHeaderView.getBannerView().setTeam1Score(mMatchup.score.visitorTeamScore.pointTotal);
				mHeaderView.getBannerView().setTeam2Score(mMatchup.score.homeTeamScore.pointTotal);
				
				mHeaderView.getBannerView().setTeam1Logo(mMatchup.gameSchedule.mVisitorTeamAbbr);
				mHeaderView.getBannerView().setTeam2Logo(mMatchup.gameSchedule.mHomeTeamAbbr);
				
				mHeaderView.getBannerView().setTeam1Name(mMatchup.gameSchedule.mVisitorTeamAbbr);
				mHeaderView.getBannerView().setTeam2Name(mMatchup.gameSchedule.mHomeTeamAbbr);
				
				if(mFragmentUtils.isShowingLoadingOverlay()) {
					mFragmentUtils.dismissLoadingOverlay();
				}
				
				Logger.d(TAG, "Matchup loaded, now starting loader for team standings.");
				// On the first successful load this starts the standings loader; on later matchup
				// loads it restarts it.
				loadTeamStandings();
			}				
		}

		@Override
		public void onLoaderReset(Loader<List<Matchup>> loader) {			
		}
	}
	
	@SuppressFBWarnings(value="NP", justification="mMatchup.gameSchedule is not null.")
	private class StandingsLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<TeamStanding>> {

		@Override
		public Loader<List<TeamStanding>> onCreateLoader(int id, Bundle args) {
			Logger.d(TAG, "Creating new TeamStandingsLoader");
			// mMatchup is non-null here, because loadTeamStandings only starts this loader after a
			// matchup is stored.
			return new TeamStandingsLoader(getActivity(), mMatchup.gameSchedule.mHomeTeamId, mMatchup.gameSchedule.mVisitorTeamId);
		}

		@Override
		public void onLoadFinished(Loader<List<TeamStanding>> loader, List<TeamStanding> results) {
			Logger.d(TAG, "Loaded team standings for %s vs %s", mMatchup.gameSchedule.mHomeTeamAbbr, mMatchup.gameSchedule.mVisitorTeamAbbr);
			Logger.d(TAG, "There were %d results.", results.size());
			for(TeamStanding teamStanding : results) {
				// Standings for teams other than these two are ignored; the visitor's record goes
				// to team 1 and the home team's to team 2.
				if(teamStanding.getTeamId().equals(mMatchup.gameSchedule.mVisitorTeamId)) {					
					mHeaderView.getBannerView().setTeam1Record(teamStanding.getOverallWins(), teamStanding.getOverallLosses(), teamStanding.getOverallTies());
				} else if (teamStanding.getTeamId().equals(mMatchup.gameSchedule.mHomeTeamId)) {
					mHeaderView.getBannerView().setTeam2Record(teamStanding.getOverallWins(), teamStanding.getOverallLosses(), teamStanding.getOverallTies());
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<List<TeamStanding>> loader) {
			
		}
	}

	private class GamedayVideoCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

		@Override
		public CursorLoader onCreateLoader(int id, Bundle args) {
			// The four selection arguments bind in order to season, season_type, week and game_id.
			return new CursorLoader(getActivity(), GameDayVideo.CONTENT_URI,
			                        null, "season=? AND season_type=? AND week=? AND game_id=?",
			                        new String[] {String.valueOf(mSeason), mSeasonType, String.valueOf(mWeek), mGameId},
			                        "event_occurred_date DESC");
		}

        @Override
        public void onLoadFinished(Loader loader, Cursor cursor) {
			Logger.d(TAG, "onQueryComplete");

			if(cursor != null) {
				// The list is rebuilt from scratch. If a row fails to convert, the rows read so
				// far stay in the list, but the playlist and counts are not updated.
				mAllVideos.clear();
				try {
					while(cursor.moveToNext()) {
						NFLVideo video = GameDayVideoToNflVideo.createNflVideoFromCursor(cursor);
						mAllVideos.add(video);			
					}
					Logger.d(TAG, "Showing %d videos.", mAllVideos.size());
					onPlaylistChanged();					
					// The total counts every loaded video; the quantity counts only those passing
					// the current filter.
					mHeaderView.setTotalVideo(mAllVideos.size());
					mHeaderView.setQuantityVideo(getFilteredVideos().size());					
				} catch(Exception e) {
					Logger.e(TAG, e);
				} finally {
					// Moving to -1 puts the cursor before its first row again, so a later pass
					// over this cursor starts from the beginning.
					cursor.moveToPosition(-1);
				}
			}
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    }
}
