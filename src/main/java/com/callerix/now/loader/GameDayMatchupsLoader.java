package com.callerix.now.loader;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.AsyncTaskLoader;

import com.callerix.now.api.feedfactory.FeedFactoryApiClient;
import com.callerix.now.api.feedfactory.model.Matchup;
import com.callerix.now.util.Logger;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

/**
 * Get information on games matchups for given season, season type and week
 */
public class GameDayMatchupsLoader extends AsyncTaskLoader<List<Matchup>> {
    private static final String TAG = "GameDayMatchUpsLoader";
    private FeedFactoryApiClient mFeedFactoryApiClient = new FeedFactoryApiClient();
    private int mSeason;
    private String mSeasonType;
    private int mWeek;

    public GameDayMatchupsLoader(@NonNull Context context, int season, @NonNull String seasonType, int week) {
        super(context);
        mSeason = season;
        mSeasonType = seasonType;
        mWeek = week;
        // Marks content as changed so the first onStartLoading runs a load.
        onContentChanged();
    }

    /**
     * This method should perform actual loading job
     * @see AsyncTask#doInBackground(Object[])
     */
    @Override
    public List<Matchup> loadInBackground() {
        ArrayList<Matchup> matchups;

        try {
            // The client's list is returned as is; no filtering or sorting happens here.
            matchups = mFeedFactoryApiClient.getMatchups(mSeason, mSeasonType, mWeek);
        } catch(RetrofitError retroError) {
            //obtain stacktrace info
            Logger.d(TAG, retroError);

            // Network failure returns an empty list, so callers cannot tell it apart from a week
            // with no games.
            matchups = new ArrayList<>();
        }

        return matchups;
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
            // Reloads only after a content change; otherwise the previous result stands.
            forceLoad();
        }
    }
}
