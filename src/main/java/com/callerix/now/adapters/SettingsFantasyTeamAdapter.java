package com.callerix.now.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.callerix.now.R;
import com.callerix.now.api.fantasy.model.teams.FantasyTeam;
import com.callerix.now.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists fantasy teams with one switch each. Switch state is read from the toggle map, and changes
 * go only to the listener. This class never writes them back into the map.
 */
public class SettingsFantasyTeamAdapter extends BaseAdapter {

    private static final String TAG = "SettingsFantasyTeamAdapter";

    private OnTeamPreferenceChangeListener mTeamPreferenceChangeListener;
    private ArrayList<FantasyTeam> mTeams = new ArrayList<>();
    /**
     * The map is held by reference, not copied. Later changes the caller makes to it show up in
     * getTeamPreference and in the next bind.
     */
    private Map<FantasyTeam, Boolean> mToggleState;

    /**
     * Interface definition for a callback to be invoked when a fantasy team preference changes.
     */
    public interface OnTeamPreferenceChangeListener {

        /**
         * Called when a fantasy team preference changes.
         *
         * @param team The team which was changed
         * @param isEnabled if the given team is enabled
         */
        void onTeamPreferenceChange(FantasyTeam team, boolean isEnabled);
    }

    public SettingsFantasyTeamAdapter(Map<FantasyTeam, Boolean> toggleState) {
        mToggleState = toggleState;
        // Row order is the key set's iteration order, which for a HashMap is not defined and can
        // differ after setTeamData.
        mTeams.addAll(toggleState.keySet());
    }

    /**
     * sets the team data for the adapter
     *
     * @param toggleState The {@link HashMap} that provides the {@link FantasyTeam} as well as their
     * corresponding enabled/toggle state.
     */
    public void setTeamData(HashMap<FantasyTeam, Boolean> toggleState) {
        mTeams.clear();
        mTeams.addAll(toggleState.keySet());
        mToggleState = toggleState;
        notifyDataSetChanged();
    }

    /**
     * @param teamPreferenceChangeListener The callback that will run
     */
    public void setTeamPreferenceChangeListener(
            OnTeamPreferenceChangeListener teamPreferenceChangeListener) {
        mTeamPreferenceChangeListener = teamPreferenceChangeListener;
        notifyDataSetChanged();
    }

    /**
     * @param team the fantasy team being updated
     *
     * @return the status of the {@link FantasyTeam} as reported from the {@link Map}
     */
    public Boolean getTeamPreference(FantasyTeam team) {
        // Returns null for a team that is not a key in the map.
        return mToggleState.get(team);
    }

    /**
     * @return How many items are in the mTeams list
     */
    @Override
    public int getCount() {
        return mTeams.size();
    }

    /**
     * @param position Position of the item whose data we want within the adapter's data set.
     *
     * @return The data at the specified position.
     */
    @Override
    public FantasyTeam getItem(int position) {
        return mTeams.get(position);
    }

    /**
     * @param position The position of the item within the adapter's data set whose row id we want.
     *
     * @return The id of the item at the specified position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = null;
        View v = null;
        final ViewHolder vh;
        if (convertView == null) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_settings_fantasy,
                    parent, false);
            if (v == null) {
                Logger.e(TAG, "View was null!");
                // When inflation yields no view, this logs and returns null.
                return result;
            }
            vh = new ViewHolder();
            vh.mToggle = (Switch) v.findViewById(R.id.fantasy_team_switch);
            vh.mFantasyLeague = (TextView) v.findViewById(R.id.fantasy_league);
            vh.mTeam = (TextView) v.findViewById(R.id.fantasy_team);
            v.setTag(vh);
        } else {
            v = convertView;
            vh = (ViewHolder) v.getTag();
        }

        final FantasyTeam fantasyTeam = getItem(position);
        // Unboxing happens before the null check. A team that is missing from the map, or mapped
        // to null, throws NullPointerException here.
        final boolean toggleCheck = mToggleState.get(fantasyTeam);
        if (fantasyTeam != null) {
            // A new listener is attached on every bind, so a recycled switch always reports the
            // team it currently shows.
            vh.mToggle.setOnCheckedChangeListener(null);
            vh.mToggle.setChecked(toggleCheck);
            vh.mToggle.setOnCheckedChangeListener(new OnToggleChangeListener(fantasyTeam));
            vh.mTeam.setText(fantasyTeam.getTeamName());
            vh.mFantasyLeague.setText(fantasyTeam.getLeagueName());
        }
        result = v;
        return result;
    }

    /**
     * Tied to one team for the life of a bind. It only logs and forwards the new state.
     */
    private final class OnToggleChangeListener implements CompoundButton.OnCheckedChangeListener {

        private FantasyTeam mTeam;

        public OnToggleChangeListener(FantasyTeam team) {
            mTeam = team;

        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Logger.d(TAG, "onCheckedChanged, %s, enabled: %b", mTeam.getTeamName(), isChecked);

            // fire callback if it exists
            if (mTeamPreferenceChangeListener != null) {
                // The field is read when the switch changes, so a listener set after rows were
                // bound still receives events.
                mTeamPreferenceChangeListener.onTeamPreferenceChange(mTeam, isChecked);
            }
        }
    }

    private static final class ViewHolder {

        TextView mFantasyLeague;
        TextView mTeam;
        Switch mToggle;
    }
}
