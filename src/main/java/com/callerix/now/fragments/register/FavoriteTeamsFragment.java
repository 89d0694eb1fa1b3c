/*
 * Shows team abbreviations in a grid for the favorite-teams registration step and lets the user
 * toggle selections, with next enabled while at least one team is selected. The adapter is created
 * empty in onCreateView and filled on the first resume from the roster utilities, and skip and
 * next both advance the host activity.
 */
package com.callerix.now.fragments.register;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.callerix.now.R;
import com.callerix.now.adapters.FavoriteTeamAdapter;
import com.callerix.now.db.nflnow.TeamRosterUtils;
import com.callerix.now.ui.navi.OnNextStepListener;

public class FavoriteTeamsFragment extends Fragment {
    private Button mNextButton;

    private OnNextStepListener mOnNextListener;

    private FavoriteTeamAdapter mFavTeamAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement OnNextStepListener.
        mOnNextListener = (OnNextStepListener)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_favorite_teams, container, false);

        if (null != rootView) {
            rootView.findViewById(R.id.textViewSkip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    next(false);
                }
            });

            mNextButton = (Button) rootView.findViewById(R.id.textViewNext);
            mNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    next(true);
                }
            });

            final GridView gridview = (GridView) rootView.findViewById(R.id.gridview);

            mFavTeamAdapter = new FavoriteTeamAdapter(getActivity(), R.layout.grid_item_favorite_team, false);

            gridview.setAdapter(mFavTeamAdapter);
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The cast requires each grid cell view to be an ImageView.
                    ImageView imageView = (ImageView) v;
                    String tappedTeam = mFavTeamAdapter.getItem(position);

                    // Tapping an unselected team selects it only when the adapter is not disabled,
                    // and such taps on a disabled adapter do nothing. Tapping a selected team
                    // deselects it, and next stays enabled only while some selection remains.
                    if (!mFavTeamAdapter.isTeamSelected(tappedTeam)
                            && !mFavTeamAdapter.isDisabled()) {
                        mFavTeamAdapter.markSelected(imageView, tappedTeam, true);
                        mNextButton.setEnabled(true);
                    } else if (mFavTeamAdapter.isTeamSelected(tappedTeam)) {
                        mFavTeamAdapter.markNotSelected(imageView, tappedTeam, true);
                        mNextButton.setEnabled(mFavTeamAdapter.isSelectionEmpty() ? false : true);
                    }
                }
            });
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fills the adapter only when it is empty, so returning to this fragment does not add the
        // teams twice.
        if (null != mFavTeamAdapter && mFavTeamAdapter.getCount() == 0) {
            mFavTeamAdapter.addAll(TeamRosterUtils.getTeamAbbrList(getActivity()));
        }
    }

    /**
     * submit is not read, so skip and next behave the same.
     */
    private void next(boolean submit) {
        mOnNextListener.onNextStep();
    }
}
