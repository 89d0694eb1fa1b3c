package com.callerix.now.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.callerix.now.R;
import com.callerix.now.api.nflnow.NFLNowApiClient;
import com.callerix.now.common.TeamLogoManager;
import com.callerix.now.net.functions.RetryFunc;
import com.callerix.now.observers.GenericErrorObserver;
import com.callerix.now.util.Logger;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Default team adapter that will allow displaying an ImageView with a selected state.
 *
 */
public class FavoriteTeamAdapter extends ArrayAdapter<String> {

    private static final String TAG = "FavoriteTeamAdapter";

    /**
     * Selecting exactly this many teams disables further picks and fades the other logos.
     */
    private static final int MAX_TEAMS = 6;

    private TeamLogoManager mTeamLogoManager;

    /**
     * Used to manage state of the team selection
     */
    private ArrayList<String> mSelectedTeams;

    /**
     * Set only when the selection reaches exactly MAX_TEAMS, and cleared once it drops below.
     */
    private boolean mIsDisabled = false;

    private static final float FULL_ALPHA = (float) 1.0;

    private static final float FADED_ALPHA = (float) 0.35;

    /**
     * Holds the logo view so we don't have to fetch it again.
     */
    private static final class ViewHolder {
        protected ImageView mImageView;
    }

    public FavoriteTeamAdapter(final Context context, final int textViewResourceId, boolean shouldBigUpCount) {
        // Items are team abbreviations added through ArrayAdapter. getView inflates its own layout
        // instead of using this resource.
        super(context, textViewResourceId);

        // get the team logo manager
        mTeamLogoManager = TeamLogoManager.getInstance();

        mSelectedTeams = new ArrayList<>();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        ViewHolder holder;
        View convert = convertView;

        // see if we can reuse or create
        if (convertView == null) {
            convert = LayoutInflater.from(getContext())
                            .inflate(R.layout.grid_item_favorite_team, parent, false);
            holder = new ViewHolder();
            holder.mImageView = (ImageView) convert.findViewById(R.id.logo);
            convert.setTag(holder);
        } else {
            holder = (ViewHolder) convert.getTag();
        }

        // fetch the name of the team.
        String teamId = getItem(position);

        // once the maximum number of teams is selected, fade every team that is not in the selected collection
        if (mIsDisabled && !mSelectedTeams.contains(getItem(position))) {
            holder.mImageView.setAlpha(FADED_ALPHA);
        } else {
            holder.mImageView.setAlpha(FULL_ALPHA);
        }

        // see whether this item should be selected.
        if (mSelectedTeams.contains(getItem(position))) {
            // Binding passes false, so only the logo changes and nothing is submitted while rows
            // rebind.
            markSelected(holder.mImageView, teamId, false);
        } else {
            markNotSelected(holder.mImageView, teamId, false);
        }

        return convert;
    }

    /**
     * Marks this item in the grid as having not been selected
     * @param imageView the view to manipulate
     * @param teamAbbr the team abbr used to identify the image to load on the grid
     */
    public void markNotSelected(ImageView imageView, String teamAbbr, boolean shouldSubmit) {
        mTeamLogoManager.getTeamLogo(teamAbbr, false).loadImage(imageView);
        if (shouldSubmit) {
            // submit to the preferences service if possible
            NFLNowApiClient apiClient = NFLNowApiClient.buildNFLPreferencesClient();
            if (apiClient != null) {
                // The local selection changes only when a client can be built. Otherwise it is
                // left as it was and only a warning is logged.
                mSelectedTeams.remove(teamAbbr);

                // Fading depends on every row, so the whole grid has to rebind.
                if (mSelectedTeams.size() < MAX_TEAMS) {
                    mIsDisabled = false;

                    // we need to update the entire adapter for all image views since we are below our max count of teams!
                    notifyDataSetChanged();
                }

                apiClient.deleteFavoriteTeam(teamAbbr)
                        .retry(new RetryFunc(getContext(), true))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new GenericErrorObserver("Server Error: Unable to submit favorite teams."));
            } else {
                Logger.w(TAG, "Unable to access preferences endpoint. Selection will not be saved!");
            }
        }
    }

    /**
     * Marks this item in the grid as having been selected
     * @param imageView the view to manipulate
     * @param teamAbbr the team abbr used to identify the image to load on the grid
     */
    public void markSelected(ImageView imageView, String teamAbbr, boolean shouldSubmit) {
        mTeamLogoManager.getTeamLogo(teamAbbr, true).loadImage(imageView);
        if (shouldSubmit) {

            // submit to the preferences service if possible
            NFLNowApiClient apiClient = NFLNowApiClient.buildNFLPreferencesClient();
            if (apiClient != null) {
                mSelectedTeams.add(teamAbbr);

                // Only the exact count triggers disabling.
                if (mSelectedTeams.size() == MAX_TEAMS){
                    mIsDisabled = true;

                    // we need to update the entire adapter for all image views if we have reached our max count of teams!
                    notifyDataSetChanged();
                }

                apiClient.postFavoriteTeam(teamAbbr)
                    .retry(new RetryFunc(getContext(), true))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new GenericErrorObserver("Server Error: Unable to submit favorite teams."));
            } else {
                Logger.w(TAG, "Unable to access preferences endpoint. Selection will not be saved!");
            }
        }
    }

    /**
     * Checks the collection of selected teams to see if nothing has been made
     * @return true if there are no teams selected
     */
    public boolean isSelectionEmpty() {
        return mSelectedTeams.isEmpty();
    }


    /**
     * Checks to see if the given team id has been selected
     *
     * @param teamId the team id we want to check
     * @return true if the team was previously selected
     */
    public boolean isTeamSelected(String teamId) {
        // Compares each stored id with equals. A null teamId gives false.
        for (String team : mSelectedTeams) {
            if (team.equals(teamId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Adds the given list to the adapter
     * @param selectedTeams the list of team ids to add to the adapter
     */
    public void addSelectedTeams(ArrayList<String> selectedTeams) {
        // Nothing is sent to the server here. Disables only when the merged size is exactly
        // MAX_TEAMS.
        mSelectedTeams.addAll(selectedTeams);

        if (mSelectedTeams.size() == MAX_TEAMS) {
            mIsDisabled = true;
            notifyDataSetChanged();
        }
    }

    /**
     * Checks to see if the adapter is in a disabled state.
     * @return true if disabled
     */
    public boolean isDisabled() {
        return mIsDisabled;
    }

    /**
     * Returns the active collection of selected team ids
     *
     * @return the selected team ids
     */
    public ArrayList<String> getSelectedTeams() {
        // This is the live list, not a copy. Changing it skips the mIsDisabled update.
        return mSelectedTeams;
    }
}
