/*
 * Drives the favorite-player registration step. An auto-complete field backed by a roster cursor
 * adds chosen players to a grid adapter, and delete taps on grid items remove them; both paths
 * toggle the next button and swap the name field with a max-players notice. On each resume a
 * background task polls every 250 ms for a fantasy login event. If that event carries a fantasy
 * user with a token and a user id, a fantasy-teams request runs on the io scheduler, and its
 * observer fills a second grid with at most six teams and sends them through the preferences
 * client. Pausing cancels both the poll and the request.
 */
package com.callerix.now.fragments.register;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.callerix.now.R;
import com.callerix.now.adapters.AutoCompletePlayerCursorAdapter;
import com.callerix.now.adapters.FantasyTeamAdapter;
import com.callerix.now.adapters.FavoritePlayerAdapter;
import com.callerix.now.api.fantasy.FantasyApiClient;
import com.callerix.now.api.fantasy.model.teams.FantasyTeam;
import com.callerix.now.api.fantasy.model.teams.LeaguesResponse;
import com.callerix.now.api.nflnow.NFLNowApiClient;
import com.callerix.now.common.CommBus;
import com.callerix.now.db.nflnow.TeamRosterUtils;
import com.callerix.now.db.nflnow.contract.Player;
import com.callerix.now.events.AppConfigEvent;
import com.callerix.now.events.fantasy.FantasyLoginEvent;
import com.callerix.now.fragments.base.BaseFragment;
import com.callerix.now.net.functions.RetryFunc;
import com.callerix.now.observers.GenericErrorObserver;
import com.callerix.now.observers.NetworkAwareObserver;
import com.callerix.now.ui.navi.OnNextStepListener;
import com.callerix.now.util.Logger;
import com.callerix.now.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FavoritePlayerFragment extends BaseFragment {
    private static final String TAG = "FavoritePlayersFragment";

    private Button mNextButton;
    private AutoCompleteTextView mPlayerName;
    private TextView mPlayerMaxText;
    private View mRootView;
    private TextView mJoinText;
    private FavoritePlayerAdapter mFavoritePlayerAdapter;

    private OnNextStepListener mOnNextListener;

    /**
     * Built when the fragment's fields initialize; it is used only after fantasy teams load, to
     * send them through updateFantasyTeams.
     */
    private NFLNowApiClient mNFLNowApiClient = NFLNowApiClient.buildNFLPreferencesClient();

    /**
     * Replaced on every resume and kept so the previous poll can be cancelled before a new one
     * starts, and again on pause.
     */
    private AsyncTask<Void, Void, FantasyLoginEvent> mFantasyTask;

    /**
     * Null while no fantasy-teams request is active; set in checkFantasyStatus and cleared on
     * pause.
     */
    private Subscription mFantasySubscription;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement OnNextStepListener;
        // skip and next both rely on this reference.
        mOnNextListener = (OnNextStepListener)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mRootView = inflater.inflate(R.layout.fragment_favorite_player, container, false);

        String playerPicRootUrl;
        // The headshot root comes from the last config update; if any link in the chain is null,
        // an empty root is passed to the adapter instead.
        AppConfigEvent appConfigEvent = CommBus.getLastConfigUpdate();
        if (appConfigEvent != null
                && appConfigEvent.getUpdatedConfig() != null
                && appConfigEvent.getUpdatedConfig().getTemplatesConfig() != null) {
            playerPicRootUrl = appConfigEvent.getUpdatedConfig().getTemplatesConfig().getSmallHeadshotsUrl();
        } else {
            Logger.e(TAG, "Failed to load headshot endpoint URL.");
            playerPicRootUrl = "";
        }

        mFavoritePlayerAdapter = new FavoritePlayerAdapter(getActivity(), new ArrayList<>(), playerPicRootUrl, new OnDeleteListener(), false);

        GridView favoritePlayersTabletGridView = (GridView)mRootView.findViewById(R.id.favorite_players);
        favoritePlayersTabletGridView.setAdapter(mFavoritePlayerAdapter);

        TextView skipText = (TextView)mRootView.findViewById(R.id.button_skip);
        mNextButton = (Button)mRootView.findViewById(R.id.button_next);

        mPlayerName = (AutoCompleteTextView)mRootView.findViewById(R.id.player_name);
        mPlayerMaxText = (TextView)mRootView.findViewById(R.id.player_max_text);

        mJoinText = (TextView)mRootView.findViewById(R.id.static_join_text);

        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSkip();
            }
        });

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNext();
            }
        });

        // No initial cursor is given; rows come from the filter query provider as the user types.
        AutoCompletePlayerCursorAdapter adapter = new AutoCompletePlayerCursorAdapter(getActivity(), null);
        adapter.setFilterQueryProvider(TeamRosterUtils.createPlayerFilterQueryProvider(getActivity()));

        mPlayerName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast assumes the adapter's items are cursors positioned on the chosen row,
                // so Player reads that row's columns.
                Player player = Player.createFromCursor((Cursor) parent.getItemAtPosition(position));

                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                // When nothing has focus, null is passed as the window token, which avoids
                // dereferencing a missing focused view.
                inputManager.hideSoftInputFromWindow((null == getActivity().getCurrentFocus()) ?
                                null : getActivity().getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);

                onAdd(player, true);
            }
        });

        mPlayerName.setAdapter(adapter);

        if(null != mPlayerMaxText && null != mPlayerMaxText.getText()) {
            String originalText = mPlayerMaxText.getText().toString();

            // A trailing space gives the icon span one character to cover; for example, text of
            // length 20 becomes 21 characters, and the span runs from 20 to 21.
            SpannableString text = new SpannableString(originalText + " ");

            ImageSpan imageSpan = new ImageSpan(getActivity(), R.drawable.ic_settings, ImageSpan.ALIGN_BASELINE);
            text.setSpan(imageSpan, originalText.length(), originalText.length()+1,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            mPlayerMaxText.setText(text, TextView.BufferType.SPANNABLE);
        }

        if(null != mJoinText && null != mJoinText.getText()) {
            String originalText = mJoinText.getText().toString();

            // The layout text must contain a '$' marker, which the fantasy logo span covers.
            int posToReplace = originalText.indexOf('$');

            SpannableString text = new SpannableString(originalText);

            ImageSpan imageSpan = new ImageSpan(getActivity(), R.drawable.nfl_fantasy_logo, ImageSpan.ALIGN_BOTTOM);
            text.setSpan(imageSpan, posToReplace, posToReplace+1,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            mJoinText.setText(text, TextView.BufferType.SPANNABLE);
        }

        // setup is called only after the grid has been bound to the adapter.
        mFavoritePlayerAdapter.setup();

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cancels a poll still left from an earlier resume, so only one task waits at a time.
        if(null != mFantasyTask && !mFantasyTask.isCancelled()) {
            mFantasyTask.cancel(true);
        }

        mFantasyTask = new AsyncTask<Void, Void, FantasyLoginEvent>() {
            @Override
            protected FantasyLoginEvent doInBackground(Void... params) {
                // Blocks the background thread until a login event is recorded, checking every 250
                // ms; cancel(true) interrupts the sleep, which ends the loop and returns null.
                while(null == FantasyLoginEvent.getLatestFantasyLoginEvent()) {
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        return null;
                    }
                }
                return FantasyLoginEvent.getLatestFantasyLoginEvent();
            }

            @Override
            protected void onPostExecute(FantasyLoginEvent fantasyLoginEvent) {
                // Only a fantasy user with both an auth token and a user id triggers the teams
                // request; a null result from an interrupted poll is ignored.
                if(null != fantasyLoginEvent
                        && fantasyLoginEvent.isFantasyUser()
                        && null != fantasyLoginEvent.getFantasyAuthToken()
                        && null != fantasyLoginEvent.getFantasyUserId()) {

                    checkFantasyStatus(fantasyLoginEvent);
                }
            }
        };

        mFantasyTask.execute();
    }

    @Override
    public void onPause() {
        // Stopping the poll and the subscription keeps their callbacks from touching views after
        // pause.
        if(null != mFantasyTask && !mFantasyTask.isCancelled()) {
            mFantasyTask.cancel(true);
        }
        if(null != mFantasySubscription) {
            mFantasySubscription.unsubscribe();
            mFantasySubscription = null;
        }
        super.onPause();
    }

    private void checkFantasyStatus(@NonNull FantasyLoginEvent event) {
        final Context context = getActivity();
        // Nothing is requested if the join text is missing or the fragment has no activity.
        if(null != mJoinText && null != mJoinText.getText() && null != context) {
            FantasyApiClient apiClient = new FantasyApiClient();

            // RetryFunc controls resubscription on failure, and results are delivered on the main
            // thread because FantasyTeamObserver updates views.
            mFantasySubscription = apiClient
                    .getFantasyTeams()
                    .retry(new RetryFunc(context, true))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new FantasyTeamObserver());
        }
    }

    /**
     * submit is passed straight through to the adapter.
     */
    private void onAdd(Player player, boolean submit) {
        mFavoritePlayerAdapter.onAdd(player, submit);

        // In phone mode, next is enabled only once the adapter reports a position for the player,
        // and the notice appears when the count reaches MAX_PLAYERS_REG with no placeholder.
        // Otherwise next is always enabled, and the notice appears whenever a non-null, found
        // player leaves no placeholder.
        if (Util.isPhoneMode(getActivity())) {
            if (mFavoritePlayerAdapter.getPosition(player) != -1) {
                mNextButton.setEnabled(true);

                if (mFavoritePlayerAdapter.getCount() == FavoritePlayerAdapter.MAX_PLAYERS_REG && !mFavoritePlayerAdapter.hasPlaceholder()) {
                    mPlayerMaxText.setVisibility(View.VISIBLE);
                    mPlayerName.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            mNextButton.setEnabled(true);

            if (null != player && mFavoritePlayerAdapter.getPosition(player) != -1) {
                if (!mFavoritePlayerAdapter.hasPlaceholder()) {
                    mPlayerMaxText.setVisibility(View.VISIBLE);
                    mPlayerName.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Clearing the field readies it for the next search.
        mPlayerName.setText("");
    }

    private void onDelete(int pos) {
        mFavoritePlayerAdapter.onDelete(pos);

        // In phone mode, a single remaining item alongside a placeholder disables next; in any
        // other case next is disabled when containsPlayers is false.
        if(Util.isPhoneMode(getActivity()) && mFavoritePlayerAdapter.hasPlaceholder() && mFavoritePlayerAdapter.getCount() == 1) {
            mNextButton.setEnabled(false);
        } else if(!mFavoritePlayerAdapter.containsPlayers()) {
            mNextButton.setEnabled(false);
        }

        // A deletion frees a slot, so the notice is hidden and the name field is shown again.
        if(mPlayerMaxText.getVisibility() == View.VISIBLE) {
            mPlayerMaxText.setVisibility(View.INVISIBLE);
            mPlayerName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Skip takes exactly the same path as next.
     */
    private void onSkip() {
        mOnNextListener.onNextStep();
    }

    private void onNext() {
        mOnNextListener.onNextStep();
    }

    /**
     * Reads the position to delete from the clicked view's tag, which must be an Integer for the
     * cast to succeed.
     */
    public final class OnDeleteListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onDelete((Integer)v.getTag());
        }
    }

    /**
     * onNext stores the capped teams and onCompleted builds the UI from them, so onCompleted
     * depends on onNext having set mFantasyAdapter first.
     */
    private final class FantasyTeamObserver extends NetworkAwareObserver<LeaguesResponse> {
        /**
         * Caps the teams kept: a response with 9 teams yields 6, and one with 4 yields 4.
         */
        private static final int MAX_FANTASY_TEAMS = 6;

        private FantasyTeamAdapter mFantasyAdapter;

        @Override
        public void onCompleted() {
            GridView fantasyGrid = (GridView) mRootView.findViewById(R.id.fantasyteams);

            // Rebuilds the join text from a string resource, covering its '$' marker with the
            // fantasy logo.
            String originalText = getResources().getString(R.string.favorite_players_fantasy_text);

            int posToReplace = originalText.indexOf('$');

            SpannableString text = new SpannableString(originalText);

            ImageSpan imageSpan = new ImageSpan(getActivity(), R.drawable.nfl_fantasy_logo, ImageSpan.ALIGN_BOTTOM);
            text.setSpan(imageSpan, posToReplace, posToReplace + 1,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            mJoinText.setText(text, TextView.BufferType.SPANNABLE);

            fantasyGrid.setAdapter(mFantasyAdapter);
            fantasyGrid.setVisibility(View.VISIBLE);

            // Sends the capped team list through the preferences client; GenericErrorObserver
            // receives any failure with its message.
            mNFLNowApiClient.updateFantasyTeams(mFantasyAdapter.getFantasyTeams())
                    .retry(new RetryFunc(getActivity(), true))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new GenericErrorObserver("Error updating fantasy!"));
        }

        @Override
        public void onNext(LeaguesResponse item) {
            // Wraps the response array directly, so getTeams must not return null.
            List<FantasyTeam> teams = Arrays.asList(item.getTeams());

            ArrayList<FantasyTeam> fantasyTeams = new ArrayList<FantasyTeam>();

            for(int i=0;i<MAX_FANTASY_TEAMS && i < teams.size();i++) {
                fantasyTeams.add(teams.get(i));
            }

            mFantasyAdapter = new FantasyTeamAdapter(getActivity(), fantasyTeams);
        }
    }
}
