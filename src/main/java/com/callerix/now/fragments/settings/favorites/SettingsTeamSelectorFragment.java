/*
 * Shows every team abbreviation in a grid, lets the user toggle favorites, and reports the final
 * choice when the screen pauses. onCreateView fills a FavoriteTeamAdapter with all teams, then
 * marks any teams passed in the "Teams" argument as selected. Taps on grid cells flip selection
 * through the adapter, which holds the selection state. onPause reads that state back, posts it on
 * CommBus as a TeamSelectorEvent and logs a sorted copy to analytics.
 */
package com.callerix.now.fragments.settings.favorites;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.callerix.now.R;
import com.callerix.now.adapters.FavoriteTeamAdapter;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.common.CommBus;
import com.callerix.now.db.nflnow.TeamRosterUtils;
import com.callerix.now.events.TeamSelectorEvent;
import com.callerix.now.fragments.base.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;

public class SettingsTeamSelectorFragment extends BaseFragment {

    /**
     * Holds the selection state; it is created in onCreateView and read again in onPause.
     */
    private FavoriteTeamAdapter mFavTeamAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_settings_team_selector, container, false);

        if (rootView != null) {
            mFavTeamAdapter = new FavoriteTeamAdapter(getActivity(), R.layout.grid_item_favorite_team, true);

            mFavTeamAdapter.addAll(TeamRosterUtils.getTeamAbbrList(getActivity()));

            // Arguments are optional; without them the grid starts with nothing selected.
            Bundle bundle = getArguments();
            if (bundle != null) {
                ArrayList<String> teams = bundle.getStringArrayList("Teams");

                mFavTeamAdapter.addSelectedTeams(teams);
            }

            GridView gridview = (GridView) rootView.findViewById(R.id.gridview);
            gridview.setAdapter(mFavTeamAdapter);
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                    // The cast holds only if each grid cell view the adapter returns is an
                    // ImageView.
                    ImageView imageView = (ImageView) v;

                    String tappedTeam = mFavTeamAdapter.getItem(position);

                    // An unselected team is selected only while the adapter is not disabled, and a
                    // selected team can always be cleared. Tapping an unselected team while the
                    // adapter is disabled does nothing.
                    if (!mFavTeamAdapter.isTeamSelected(tappedTeam) && !mFavTeamAdapter.isDisabled()) {
                        mFavTeamAdapter.markSelected(imageView, tappedTeam,true);
                    } else {
                        if (mFavTeamAdapter.isTeamSelected(tappedTeam)) {
                            mFavTeamAdapter.markNotSelected(imageView, tappedTeam,true);
                        }
                    }
                }
            });
        }

        return rootView;
    }

    @Override
    public void onPause()
    {
        ArrayList<String> teamsSelected = mFavTeamAdapter.getSelectedTeams();

        CommBus.getInstance().post(new TeamSelectorEvent(teamsSelected));

        // Analytics gets a sorted copy, so its value does not depend on tap order, while event
        // subscribers get the list in the order the adapter returned it.
        String[] teams = teamsSelected.toArray(new String[teamsSelected.size()]);
        Arrays.sort(teams);
        AnalyticEventWatcher.getInstance().logSettingsSelectFavoriteTeams(teams);

        super.onPause();
    }
}
