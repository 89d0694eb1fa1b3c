package com.callerix.now.loader;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.callerix.now.api.fantasy.FantasyApiClient;
import com.callerix.now.api.fantasy.model.teams.FantasyTeam;
import com.callerix.now.api.fantasy.model.teams.FantasyTeamMatchUp;
import com.callerix.now.api.fantasy.model.teams.LeaguesResponse;
import com.callerix.now.api.fantasy.model.teams.TeamMatchUpResponse;
import com.callerix.now.util.Logger;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

/**
 * Loads the fantasy team match ups of the user's leagues for a given week.
 */
public class FantasyMatchUpLoader  extends AsyncTaskLoader<List<FantasyTeamMatchUp>> {
    /**
     * Used only as the log tag for this loader.
     */
    private static final String TAG = "GameSchedulesLoader";
    private FantasyApiClient mFantasyApiClient = new FantasyApiClient();
    private int mWeek;

    public FantasyMatchUpLoader(@NonNull Context context, int week) {
        super(context);
        mWeek = week;
        // Marks content as changed so the first onStartLoading loads; later starts reuse the
        // result until content changes again.
        onContentChanged();
    }

    /**
     * This method should perform actual loading job
     * @see AsyncTask#doInBackground(Object[])
     */
    @Override
    @NonNull
    public List<FantasyTeamMatchUp> loadInBackground() {
        List<FantasyTeamMatchUp> teamsMatchUps;

        try {
            // get all team info for all leagues
            LeaguesResponse leagueResponse = mFantasyApiClient.getFantasyTeamsSync();

            teamsMatchUps = new ArrayList<>();

            if (leagueResponse != null) {

                for (FantasyTeam matchedFantasyTeam : leagueResponse.getTeams()) {
                    // Teams missing either a league id or a team id are skipped without a request.
                    if (!TextUtils.isEmpty(matchedFantasyTeam.getLeagueId()) &&
                        !TextUtils.isEmpty(matchedFantasyTeam.getTeamId())) {

                        // get match up info for team
                        TeamMatchUpResponse teamMatchUpResponse = mFantasyApiClient.getFantasyTeamMatchUpSync(
                                matchedFantasyTeam.getLeagueId(),
                                matchedFantasyTeam.getTeamId(),
                                mWeek);

                        if(teamMatchUpResponse != null) {
                            TeamMatchUpResponse.TeamMatchUpLeague[] teamLeagueMatchUpChoice = teamMatchUpResponse.getTeamLeagueMatchUp();

                            // Only the first league entry is used; an empty array adds nothing for
                            // this team.
                            if (teamLeagueMatchUpChoice.length > 0) {
                                // tag the match up with the league id used for the team request
                                teamLeagueMatchUpChoice[0].mTeamMatchUp.mLeagueId = matchedFantasyTeam.getLeagueId();

                                teamsMatchUps.add(teamLeagueMatchUpChoice[0].mTeamMatchUp);
                            }
                        }
                    }
                }
            }
        } catch (RetrofitError retroError) {
            //obtain stacktrace info
            Logger.d(TAG, retroError);

            teamsMatchUps = new ArrayList<>();
        }

        return teamsMatchUps;
    }

    /**
     * Called when there is a request to stop the load,
     * @see #cancelLoad()
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * This method is called by a
     * {@link android.support.v4.content.Loader} when has an active
     * observers.
     * @see #forceLoad()
     */
    @Override
    protected void onStartLoading() {
        if (takeContentChanged()) {
            // Loads only when content was marked changed, as done once in the constructor.
            forceLoad();
        }
    }
}
