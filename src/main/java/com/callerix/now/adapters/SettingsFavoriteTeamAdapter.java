/*
 * Shows favorite teams as logo tiles from a list of team abbreviation strings, where the sentinel
 * string ADD_TEAMS marks an "add" tile. getItemViewType separates the two kinds so that view
 * recycling keeps them apart, and only the add tile is enabled for clicks. getTeamList returns the
 * teams without the sentinel. The list passed to the constructor is used directly, so add, remove
 * and removeAll change it, and it must be modifiable.
 */
package com.callerix.now.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.callerix.now.R;
import com.callerix.now.common.TeamLogoManager;
import com.callerix.now.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SettingsFavoriteTeamAdapter extends BaseAdapter {

    private static final String TAG = "SettingsFavoriteTeamAdapter";
    /**
     * Stored in the team list like any abbreviation, so an entry equal to this exact string is
     * drawn and treated as the add tile.
     */
    private static final String ADD_TEAMS = "PLACEHOLDER";
    private static final int ITEM_TYPE_NORMAL = 0;
    private static final int ITEM_TYPE_ADD = 1;
    private static final int ITEM_TYPE_COUNT = 2;

    /**
     * Overwritten by the constructor's argument, which becomes the backing list shared with the
     * caller.
     */
    private List<String> mTeams = Collections.emptyList();

    public SettingsFavoriteTeamAdapter(List<String> objects) {
        mTeams = objects;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        final String teamAbbr = getItem(position);
        return ADD_TEAMS.equals(teamAbbr) ? ITEM_TYPE_ADD : ITEM_TYPE_NORMAL;
    }

    @Override
    public int getCount() {
        return mTeams.size();
    }

    @Override
    public String getItem(int position) {
        return mTeams.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only the add tile reports enabled, so team logo tiles do not respond to item clicks.
        return getItemViewType(position) == ITEM_TYPE_ADD;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = null;
        View v = null;
        final ViewHolder vh;
        if (convertView == null) {
            v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.list_item_favorite_teams, parent, false);
            if (v == null) {
                Logger.e(TAG, "View was null!");
                return result;
            }
            vh = new ViewHolder();
            vh.mContainer = (ViewGroup) v.findViewById(R.id.background_item);
            vh.mTeamPic = (ImageView) v.findViewById(R.id.fav_team);
            v.setTag(vh);
        } else {
            v = convertView;
            vh = (ViewHolder) v.getTag();
        }
        // Reset on every bind so that the row's own enabled state matches isEnabled; only the add
        // branch turns it back on.
        v.setEnabled(false);
        v.clearFocus();

        final String teamAbbr = getItem(position);
        final int itemType = getItemViewType(position);
        if (itemType == ITEM_TYPE_NORMAL) {
            vh.mContainer.setBackgroundResource(R.drawable.transparent);
            TeamLogoManager.getInstance().getTeamLogo(teamAbbr, false)
                    .loadImage(vh.mTeamPic);
        } else if (itemType == ITEM_TYPE_ADD) {
            vh.mContainer.setBackgroundResource(R.drawable.transparent);
            vh.mTeamPic.setImageResource(R.drawable.ic_add_favorite);
            v.setEnabled(true);
        }
        v.forceLayout();
        result = v;
        return result;
    }

    public void add(String team) {
        mTeams.add(team);
        notifyDataSetChanged();
    }

    public void addPlaceholder() {
        mTeams.add(ADD_TEAMS);
        notifyDataSetChanged();
    }

    public void addAll(List<String> teams) {
        for (String team : teams) {
            // Each add notifies observers separately, so adding n teams triggers n notifications.
            add(team);
        }
    }

    public void remove(String team) {
        // List.remove drops only the first matching entry; passing ADD_TEAMS removes the add tile.
        mTeams.remove(team);
        notifyDataSetChanged();
    }

    public void removeAll() {
        mTeams.clear();
        notifyDataSetChanged();
    }

    /**
     * Builds a new list that callers can change without touching the adapter; for example, ["NE",
     * ADD_TEAMS] yields ["NE"].
     */
    public ArrayList<String> getTeamList() {
        ArrayList<String> teams = new ArrayList<>();
        for (String team : mTeams) {
            if (!ADD_TEAMS.equals(team)) {
                teams.add(team);
            }
        }
        return teams;
    }

    private static final class ViewHolder {
        ViewGroup mContainer;
        ImageView mTeamPic;
    }
}
