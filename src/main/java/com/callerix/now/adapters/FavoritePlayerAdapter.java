package com.callerix.now.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.now.R;
import com.callerix.now.api.nflnow.NFLNowApiClient;
import com.callerix.now.common.PicLoader;
import com.callerix.now.common.TeamLogoManager;
import com.callerix.now.db.nflnow.contract.Player;
import com.callerix.now.net.functions.RetryFunc;
import com.callerix.now.observers.GenericErrorObserver;
import com.callerix.now.ui.TypefaceTextView;
import com.callerix.now.util.Logger;
import com.callerix.now.util.Util;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A {@link android.widget.ListAdapter} that binds a list of {@link Player} to
 * player list item views.
 *
 * Also, this adapter will support a favorite player limit so we can show an empty slot when applicable.
 */
public class FavoritePlayerAdapter extends BaseAdapter {

    /**
     * This is the most favorite players you can have on regular screens
     */
    public static final int MAX_PLAYERS_REG = 5;

    /**
     * This is the most favorite players you can have on the settings screen
     */
    public static final int MAX_PLAYERS_SETTINGS = 60;

    private static final String TAG = "FavoritePlayerAdapter";

    private final Context mContext;

    /**
     * Replaced by the constructor with the caller's list. add, insert, remove and clear change
     * that list directly, so it must be mutable.
     */
    private List<Player> mPlayers = Collections.emptyList();

    private final View.OnClickListener mDeleteListener;

    /**
     * The one placeholder instance for every empty slot. It is told apart by reference, so the
     * list can hold it several times, and remove(mDummy) drops only the first copy.
     */
    private final Player mDummy;

    private final String mPlayerRootUrl;

    private final boolean mIsPhone;

    /**
     * Either 5 or 60. onAdd and onDelete pick their slot rules by comparing this to
     * MAX_PLAYERS_REG, together with mIsPhone.
     */
    private final int mLimit;

    /**
     * Creates the adapter with the given context and the list of players
     * @param context Used for instantiating the view
     * @param objects the list of players to bind to the views
     */
    public FavoritePlayerAdapter(Context context,
                                 List<Player> objects,
                                 String rootUrl,
                                 View.OnClickListener deleteListener,
                                 boolean raiseLimit) {
        mIsPhone = Util.isPhoneMode(context);

        mContext = context;

        mPlayers = objects;

        mPlayerRootUrl = rootUrl;

        mDeleteListener = deleteListener;

        mDummy = new Player();

        mLimit = raiseLimit ? MAX_PLAYERS_SETTINGS : MAX_PLAYERS_REG;
    }

    @Override
    public int getCount(){
        return mPlayers.size();
    }

    @NonNull
    @Override
    public Player getItem (int position){
        return mPlayers.get(position);
    }

    @Override
    public long getItemId (int position){
        return position;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // see if we can reuse.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_player, parent, false);

            // in case we have a bad XML file.
            if (view == null) {
                Logger.e(TAG, "View was null!");
                return null;
            }

            // not visible yet. create a new ViewHolder so we don't
            // have to lookup the items again!
            holder = new ViewHolder();
            holder.mFirstName = (TypefaceTextView) view.findViewById(R.id.player_first_name);
            holder.mLastName = (TypefaceTextView) view.findViewById(R.id.player_last_name);
            holder.mPosition = (TextView) view.findViewById(R.id.player_position);
            holder.mTeamAbbr = (TextView) view.findViewById(R.id.player_team);
            holder.mTeamLogo = (ImageView) view.findViewById(R.id.team_logo);
            holder.mPlayerPic = (ImageView) view.findViewById(R.id.player_pic);
            holder.mPlayerCard = (ViewGroup) view.findViewById(R.id.player_card);
            holder.mDeleteButton = (ImageView) view.findViewById(R.id.delete_player);
            holder.mLayout = (ViewGroup) view.findViewById(R.id.thumbnail);
            holder.mAddIcon = view.findViewById(R.id.icon_plus);

            view.setTag(holder);
        }else {

            // retrieve views to reuse.
            holder = (ViewHolder) view.getTag();
        }

        // grab the data we want to bind to the views.
        Player player = getItem(position);

        // if this isn't the place holder, add the content. otherwise show an empty slot.
        if (player != mDummy) {

            // Example: the name "A B C" gives first "A" and last "B C". A null or empty name
            // leaves both blank.
            String first = "";
            String[] substrings = new String[0];
            if (!TextUtils.isEmpty(player.getName())) {
                substrings = player.getName().split(" ");
                first = substrings[0];
            }

            holder.mFirstName.setText(first);


            // build the last name from all substrings besides the first
            StringBuilder last = new StringBuilder();
            if (substrings.length >= 2 ) {
                for (int i = 1; i < substrings.length; i++) {
                    last.append(substrings[i]);

                    // separate the parts with a space; the trailing one is trimmed below.
                    last.append(" ");
                }
            } else {
                last.append("");
            }

            holder.mLastName.setText(last.toString().trim());
            holder.mPosition.setText(player.getPosition());
            holder.mTeamAbbr.setText(player.getTeamAbbr());

            TeamLogoManager.getInstance().getTeamLogo(player.getTeamAbbr(), false).loadImage(holder.mTeamLogo);
            // The position tag lets mDeleteListener find the row. It is set again on each bind
            // because rows are recycled.
            holder.mDeleteButton.setTag(position);
            holder.mDeleteButton.setOnClickListener(mDeleteListener);

            // Undo the placeholder styling a recycled row may still carry.
            holder.mLayout.setBackgroundResource(R.drawable.transparent);
            holder.mAddIcon.setVisibility(View.INVISIBLE);
            holder.mPlayerCard.setVisibility(View.VISIBLE);

            // and load the image, replacing the first ${...} placeholder of the root url with the player id.
            String id = player.getId();
            String playerRawUrl = mPlayerRootUrl;

            // Replaces the first ${...}, braces included, matching non-greedily. "img/${id}.png"
            // with id "42" gives "img/42.png". With no placeholder or a null id, no picture is
            // requested.
            Pattern regex = Pattern.compile("\\$\\{(.*?)\\}");
            Matcher matcher = regex.matcher(playerRawUrl);
            if (matcher.find() && id != null) {
                String playerUrl = matcher.replaceFirst(id);

                PicLoader.loadImageNoMemCache(playerUrl, holder.mPlayerPic);
            }
        } else {
            // A placeholder hides the player card and shows the plus icon over the slot
            // background.
            holder.mFirstName.setText(" ");
            holder.mLastName.setText(" ");
            holder.mPosition.setText(" ");
            holder.mTeamAbbr.setText(" ");

            holder.mLayout.setBackgroundResource(R.drawable.favorite_slot);

            holder.mAddIcon.setVisibility(View.VISIBLE);
            holder.mPlayerCard.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    /**
     * Sets up the adapter to set initial parameters to show placeholders.
     */
    public void setup() {
        // if it's not a phone, populate all our slots as we will always have them available on screen!
        if (!mIsPhone) {
            // On a tablet with the regular limit this yields 5 placeholders. submit is false, so
            // nothing is posted. With the settings limit, onAdd adds the placeholder only once.
            for (int i = 0; i < mLimit; ++i) {
                onAdd(mDummy, false);
            }
        } else {

            // otherwise, add only a single slot.
            add(mDummy);
        }
    }

    /**
     * Called when a player is selected for favoriting
     */
    public void onAdd (Player player, boolean submit) {
        if (player != null) {
            // Three cases: regular limit on a phone, regular limit on a tablet, and the settings
            // limit.
            if (mLimit == MAX_PLAYERS_REG) {
                if (mIsPhone) {

                    // if the player is not in the adapter, add it and the dummy if available.
                    if (getPosition(player) == -1) {
                        // The placeholder moves behind the new player. It comes back only while
                        // the count is below the limit, so the fifth player leaves no empty slot.
                        remove(mDummy);
                        add(player);

                        if (getCount() != mLimit) {
                            add(mDummy);
                        }
                    }
                } else {

                    // this is the dummy object - only add it while the adapter count is within the limit.
                    if (player == mDummy && getCount() <= mLimit) {
                        add(mDummy);
                    } else if (player != mDummy && getPosition(player) == -1) {

                        // else, ensure we won't add the player if it is already here.
                        int index = getPosition(mDummy);

                        // if all the slots are already taken, there is nowhere to put the player
                        if (index != -1) {
                            // The player goes in at the first placeholder's index, which pushes
                            // that placeholder down by one. remove(mDummy) then drops it, so the
                            // player takes its slot and the count is unchanged.
                            insert(player, getPosition(mDummy));
                            remove(mDummy);
                        }
                    }
                }
            } else {
                // Players already listed, including the placeholder, are ignored.
                if (getPosition(player) == -1) {
                    remove(mDummy);
                    add(player);

                    // keep a placeholder at the end until the limit is reached.
                    if (getCount() != mLimit && player != mDummy) {
                        add(mDummy);
                    }
                }
            }

            // only favorite the player if it is not a place holder.
            if (player != mDummy && submit) {
                // submit to the preferences service if possible
                NFLNowApiClient apiClient = NFLNowApiClient.buildNFLPreferencesClient();
                // Without a client the list is still changed, but nothing is posted.
                if (apiClient != null) {
                    final boolean isOnboarding = true;
                    apiClient.postFavoritePlayer(player.getId())
                            .retry(new RetryFunc(mContext, isOnboarding))
                            .observeOn(Schedulers.io())
                            .subscribeOn(Schedulers.io())
                            .subscribe(new GenericErrorObserver("Unable to submit player!"));
                } else {
                    Logger.e(TAG, "Failed to add favorite player. Unable to reach preferences.");
                }
            }
        }
    }

    @NonNull
    public Player getPlaceholder() {
        return mDummy;
    }

    /**
     * Called when a player is de-selected.
     */
    public void onDelete (int position) {
        // Read before removing, since removal shifts later positions. An out-of-range position
        // throws.
        Player player = getItem(position);

        if (mLimit == MAX_PLAYERS_REG) {
            if (!mIsPhone) {
                // replace the player with a placeholder slot.
                remove(player);
                // Later players move up one and the placeholder goes to the end, so the tablet
                // keeps the same slot count.
                add(mDummy);
            } else {
                // on a phone we see where the dummy was. if it's not found, add the place holder.
                remove(player);
                // Re-add a placeholder only if none is left, so deleting never creates a second
                // one.
                if (getPosition(mDummy) == -1) {
                    add(mDummy);
                }
            }
        } else {

            // just make sure we have a placeholder for the player we just deleted.
            remove(player);
            if (getPosition(mDummy) == -1) {
                add(mDummy);
            }
        }

        // submit to the preferences service if possible
        NFLNowApiClient nflNowApiClient = NFLNowApiClient.buildNFLPreferencesClient();
        if (nflNowApiClient != null) {
            final boolean isOnboarding = true;
            nflNowApiClient.deleteFavoritePlayer(player.getId())
                    .retry(new RetryFunc(mContext, isOnboarding))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new GenericErrorObserver("Unable to delete player!"));
        } else {
            Logger.e(TAG, "Failed to delete favorite player. Unable to reach preferences.");
        }
    }

    public void onClear() {
        // Whatever the mode, the list ends with exactly one placeholder and no players.
        removeAll();
        add(mDummy);

        NFLNowApiClient nflNowApiClient = NFLNowApiClient.buildNFLPreferencesClient();
        if (nflNowApiClient != null) {
            final boolean isOnboarding = true;
            nflNowApiClient.deleteFavoritePlayers()
                    .retry(new RetryFunc(mContext, isOnboarding))
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new GenericErrorObserver("Unable to delete players."));
        } else {
            Logger.e(TAG, "Failed to clear favorite players. Unable to reach preferences.");
        }
    }

    public int getLimit() {
        return mLimit;
    }

    /**
     * Adds the given player
     */
    private void add (Player player) {
        // only add if our player isn't invalid.
        if (player != null) {
            // Each call notifies, so one onAdd may trigger several rebinds.
            mPlayers.add(player);

            notifyDataSetChanged();
        }
    }

    /**
     * Removes the given player
     */
    private void remove (Player player) {
        // only remove if our player isn't invalid.
        if (player != null) {
            // List.remove(Object) drops only the first equal element.
            mPlayers.remove(player);

            notifyDataSetChanged();
        }
    }

    /**
     * Clears all items in this adapter
     */
    private void removeAll() {
        mPlayers.clear();

        notifyDataSetChanged();
    }

    /**
     * Checks to see that this adapter has an available slot to be favorited.
     * This is done by checking for the dummy object in the adapter.
     * @return true if the adapter is not full
     */
    public boolean hasPlaceholder() {
        // True while any empty slot is in the list.
        return getPosition(mDummy) != -1;
    }

    /**
     * Checks to see if we contain any players other than the placeholder ones.
     *
     * @return true if there is a usable player that is a non-placeholder
     */
    public boolean containsPlayers() {
        for (int i = 0; i < getCount(); ++i) {
            if (getItem(i) != mDummy) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the index of the given player, or -1 if it is not in the adapter.
     */
    public int getPosition(Player item) {
        // Returns -1 when absent. The callers treat -1 as "not present".
        return mPlayers.indexOf(item);
    }

    /**
     * Inserts the given player at the given position
     */
    public void insert(Player player, int location) {
        // only add if our player isn't invalid.
        if (player != null) {
            // location must be within 0..getCount(), or the list throws.
            mPlayers.add(location, player);

            notifyDataSetChanged();
        }
    }

    /**
     * Holds the views so we don't have to fetch them again
     */
    private final static class ViewHolder {
        TypefaceTextView mFirstName;
        TypefaceTextView mLastName;
        TextView mPosition;
        ImageView mPlayerPic;
        TextView mTeamAbbr;
        ImageView mTeamLogo;
        ViewGroup mPlayerCard;
        ImageView mDeleteButton;
        ViewGroup mLayout;
        View mAddIcon;
    }
}
