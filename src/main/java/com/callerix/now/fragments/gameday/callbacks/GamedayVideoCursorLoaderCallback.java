/*
 * Abstract base for video cursor loader callbacks that filter by game week. getWhereClause gives
 * three placeholders joined by AND, and getWhereClauseArgs supplies season, season type and week
 * for them in that order.
 */
package com.callerix.now.fragments.gameday.callbacks;

import android.database.Cursor;
import android.support.v4.app.LoaderManager;

import com.callerix.now.fragments.gameday.GameDayTimeLineFragment;

import java.util.ArrayList;

public abstract class GamedayVideoCursorLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * This is a builder rather than a String, so a caller can extend the clause before use; the
     * trailing space separates any appended condition.
     */
    protected StringBuilder getWhereClause() {
        return new StringBuilder("season").append(" = ? AND ")
                .append("season_type").append(" = ? AND ")
                .append("week").append(" = ? ");
    }

    /**
     * The list has three entries, one per placeholder above. The int week is turned into text, so
     * 17 becomes "17".
     */
    protected ArrayList<String> getWhereClauseArgs(GameDayTimeLineFragment.GameWeek loaderGameWeek) {
        ArrayList<String> whereClauseArgsList = new ArrayList<>();
        whereClauseArgsList.add(loaderGameWeek.season);
        whereClauseArgsList.add(loaderGameWeek.seasonType);
        whereClauseArgsList.add(String.valueOf(loaderGameWeek.week));
        return whereClauseArgsList;
    }
}
