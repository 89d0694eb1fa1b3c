/*
 * Background loader that reads the standings rows of two teams, a home and a visitor team, from
 * the app's content provider and turns each row into a TeamStanding object. The constructor marks
 * the content as changed, so the first start runs a load, and later starts do not query again
 * until the content changes. Stopping cancels any load in progress.
 */
package com.callerix.now.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.AsyncTaskLoader;

import com.callerix.now.db.gameday.contract.TeamStanding;
import com.callerix.now.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Loader that fetches team standings from the database
 */
public class TeamStandingsLoader extends AsyncTaskLoader<List<TeamStanding>> {

    private String mHomeTeamId;

    private String mVisitorTeamid;

    private static final String TAG = "TeamStandingsLoader";

    public TeamStandingsLoader(@NonNull Context context, @NonNull String homeTeamId, @NonNull String visitorTeamId) {
        super(context);
        mHomeTeamId = homeTeamId;
        mVisitorTeamid = visitorTeamId;
        onContentChanged();
    }

    /**
     * This method should perform actual loading job
     * @see AsyncTask#doInBackground(Object[])
     */
    @Override
    @Nullable
    public List<TeamStanding> loadInBackground() {

        // Stays null when an id is null or the provider returns no cursor, so callers must handle
        // a null result as well as an empty list.
        List<TeamStanding> teamStandings = null;
        //Init where clause for query
        String where = String.format("%s = ? OR %s = ?", "team_id", "team_id");
        Logger.d(TAG, "Loading team standings from DB where %s", where);

        // The ids are annotated non-null but this is not enforced, so this check keeps nulls out
        // of the selection arguments.
        if ((mHomeTeamId != null) && (mVisitorTeamid != null)) {
            Cursor results = getContext().getContentResolver()
                                         .query(TeamStanding.CONTENT_URI,
                                                null,// null projection fetches all columns
                                                where,
                                                new String[]{mHomeTeamId, mVisitorTeamid},
                                                null);

            if (results != null) {
                Logger.d(TAG, "Retrieved %d standings from DB", results.getCount());
                // Sized to the row count, for example 2 when each team has one standings row.
                teamStandings = new ArrayList<>(results.getCount());
                while (results.moveToNext()) {
                    TeamStanding teamStanding = new TeamStanding();
                    // Each column index is looked up by name for every row; getColumnIndex returns
                    // -1 for a name the cursor lacks.
                    int columnIndex = results.getColumnIndex("team_id");
                    teamStanding.setTeamId(results.getString(columnIndex));
                    columnIndex = results.getColumnIndex("team_abbr");
                    teamStanding.setTeamAbbr(results.getString(columnIndex));
                    columnIndex = results.getColumnIndex("season");
                    teamStanding.setSeason(results.getInt(columnIndex));
                    columnIndex = results.getColumnIndex("season_type");
                    teamStanding.setSeasonType(results.getString(columnIndex));
                    columnIndex = results.getColumnIndex("week");
                    teamStanding.setWeek(results.getInt(columnIndex));
                    columnIndex = results.getColumnIndex("overall_wins");
                    teamStanding.setOverallWins(results.getInt(columnIndex));
                    columnIndex = results.getColumnIndex("overall_losses");
                    teamStanding.setOverallLosses(results.getInt(columnIndex));
                    columnIndex = results.getColumnIndex("overall_ties");
                    teamStanding.setOverallTies(results.getInt(columnIndex));
                    teamStandings.add(teamStanding);
                }
                // The cursor is closed here because the loader hands back plain objects, not the
                // cursor.
                results.close();
            }
        } else {
            Logger.e(TAG, "Home Team ID or Visitor Team ID is null!");
        }

        return teamStandings;
    }

    /**
     * This method is called by a
     * {@link android.support.v4.content.Loader} when has an active
     * observers.
     * @see #forceLoad()
     */
    @Override
    protected void onStartLoading() {
        // takeContentChanged clears the flag set in the constructor, so only the first start after
        // a change forces a new query.
        if (takeContentChanged()) {
            forceLoad();
        }
    }

    /**
     * Called when there is a request to stop the load,
     * @see #cancelLoad()
     */
    @Override
    protected void onStopLoading() {
        // Asks the running task to cancel; a result finished after this point is not delivered as
        // the current data.
        cancelLoad();
    }
}
