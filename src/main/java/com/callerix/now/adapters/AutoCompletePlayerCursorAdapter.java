/*
 * Turns player rows of a cursor into autocomplete rows that show name, position and team logo.
 * newView inflates a row and caches its three child views in a ViewHolder stored as the view's
 * tag. bindView converts the current cursor row into a Player, fills the cached views and loads
 * the logo by the player's team abbreviation.
 */
package com.callerix.now.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.now.R;
import com.callerix.now.common.TeamLogoManager;
import com.callerix.now.db.nflnow.contract.Player;
import com.callerix.now.util.Logger;

public class AutoCompletePlayerCursorAdapter extends CursorAdapter {

    private static final String TAG = "AutoCompletePlayerCursorAdapter";
    private LayoutInflater mInflater;
    private View mView;
    private ViewHolder mHolder;
    private Player mPlayer;

    private final static class ViewHolder {

        TextView mTitle;
        TextView mPlayerPosition;
        ImageView mTeamLogo;

    }

    public AutoCompletePlayerCursorAdapter(Context context, Cursor cursor) {
        // The false flag turns off automatic requery, so the adapter only reflects new data when a
        // cursor is swapped or changed from outside.
        super(context, cursor, false);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        mView = mInflater.inflate(R.layout.autocomplete_player, viewGroup, false);

        mHolder = new ViewHolder();
        mHolder.mTitle = (TextView) mView.findViewById(R.id.player_name);
        mHolder.mPlayerPosition = (TextView) mView.findViewById(R.id.player_position);
        mHolder.mTeamLogo = (ImageView) mView.findViewById(R.id.team_logo);

        mView.setTag(mHolder);
        return mView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // If no Player can be built, the row keeps whatever text it last showed and the failure is
        // only logged.
        mPlayer = Player.createFromCursor(cursor);

        if (mPlayer != null) {

            Logger.d(TAG, "Binding view to player: %s", mPlayer.getName());

            // The holder comes from the view's tag, not from the one last made in newView, because
            // recycled views each carry their own holder.
            mHolder = (ViewHolder) view.getTag();
            mHolder.mTitle.setText(mPlayer.getName());
            mHolder.mPlayerPosition.setText(mPlayer.getPosition());
            TeamLogoManager.getInstance().getTeamTile(mPlayer.getTeamAbbr()).loadImage(mHolder.mTeamLogo);
        } else {
            Logger.e(TAG, "Player is null!");
        }
    }
}
