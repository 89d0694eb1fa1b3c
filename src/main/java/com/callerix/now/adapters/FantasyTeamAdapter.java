package com.callerix.now.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.now.R;
import com.callerix.now.api.fantasy.model.teams.FantasyTeam;
import com.callerix.now.common.PicLoader;
import com.callerix.now.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A {@link android.widget.ListAdapter} that binds a list of {@link FantasyTeam} to
 * list item views showing the team name and logo.
 */
public class FantasyTeamAdapter extends BaseAdapter {

    private final Context mContext;

    private List<FantasyTeam> mTeams = Collections.emptyList();

    /**
     * Creates the adapter with the given context and the list of teams
     * @param context Used for instantiating the view
     * @param objects the list of teams to bind to the views
     */
    public FantasyTeamAdapter(Context context, List<FantasyTeam> objects){
        // The caller's list is kept as is, not copied. add and remove change it, so it must be
        // mutable.
        mTeams = objects;

        mContext = context;
    }

    @Override
    public int getCount(){
        return mTeams.size();
    }

    @Override
    public FantasyTeam getItem (int position){
        return mTeams.get(position);
    }

    @Override
    public long getItemId (int position){
        // Ids are positions, so a team's id shifts when teams are added or removed.
        return position;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent){
        View result = null;
        ViewHolder holder;

        // grab the view that was created or create a new one.
        View view = convertView;
        // A recycled row already carries its ViewHolder tag. Only new rows inflate the layout and
        // look up their views.
        if (view == null) {
            view = LayoutInflater.from(mContext)
                    .inflate(R.layout.list_item_fantasy_team, parent, false);
            if (view == null) {
                Logger.e("FavoritePlayerAdapter", "View was null!");
                return result;
            }

            // not visible since nothing has been bound to the view yet. create a new
            // ViewHolder so we don't have to lookup the items again!
            holder = new ViewHolder();
            holder.mTeamName = (TextView) view.findViewById(R.id.team_name);
            holder.mTeamLogo = (ImageView) view.findViewById(R.id.team_logo);

            view.setTag(holder);
        }else {

            // retrieve views to reuse.
            holder = (ViewHolder) view.getTag();
        }

        // grab the data we want to bind to the views and set it accordingly.
        FantasyTeam team = getItem(position);
        // Null entries are skipped instead of throwing, and the row keeps what it was last bound
        // with.
        if (team != null) {
            holder.mTeamName.setText(team.getTeamName());
            PicLoader.loadImageNoMemCache(team.getLogoUrl(), holder.mTeamLogo);
        }
        result = view;

        return result;
    }

    /**
     * Adds the given team
     */
    public void add (FantasyTeam player){
        // Duplicates are not checked. Notifying makes the list view rebind.
        mTeams.add(player);

        notifyDataSetChanged();
    }

    /**
     * Removes the given team
     */
    public void remove (FantasyTeam player){
        // List.remove(Object) drops only the first team equal to the given one.
        mTeams.remove(player);

        notifyDataSetChanged();
    }

    /**
     * Grab all the teams in this adapter
     *
     * @return copies of the teams holding only their league and team ids
     */
    public List<FantasyTeam> getFantasyTeams() {
        // Null entries are skipped, so the result can be shorter than getCount(). The copies carry
        // only league and team ids.
        ArrayList<FantasyTeam> clonedPlayers = new ArrayList<FantasyTeam>();
        // create a series of new objects so callers don't share the adapter's instances
        for (FantasyTeam t : mTeams) {
            if (t != null) {
                clonedPlayers.add(new FantasyTeam(t.getLeagueId(), t.getTeamId()));
            }
        }

        return clonedPlayers;
    }

    /**
     * Holds the views so we don't have to fetch them again
     */
    private final static class ViewHolder {
        ImageView mTeamLogo;
        TextView  mTeamName;
    }

}
