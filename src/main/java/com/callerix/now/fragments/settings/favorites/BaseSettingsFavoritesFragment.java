package com.callerix.now.fragments.settings.favorites;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.TextView;

import com.callerix.now.R;
import com.callerix.now.adapters.AutoCompletePlayerCursorAdapter;
import com.callerix.now.adapters.FavoritePlayerAdapter;
import com.callerix.now.adapters.SettingsFavoriteTeamAdapter;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.api.config.model.AppConfig;
import com.callerix.now.api.nflnow.NFLNowApiClient;
import com.callerix.now.api.nflnow.model.preferences.UserPreferences;
import com.callerix.now.common.CommBus;
import com.callerix.now.db.nflnow.TeamRosterUtils;
import com.callerix.now.db.nflnow.contract.Player;
import com.callerix.now.db.now.NowDBHelper;
import com.callerix.now.events.TeamSelectorEvent;
import com.callerix.now.events.navigation.SettingsTeamSelectorNavigationEvent;
import com.callerix.now.events.personalized.ForcePersonalizedRefresh;
import com.callerix.now.fragments.base.BaseFragment;
import com.callerix.now.net.functions.RetryFunc;
import com.callerix.now.observers.GenericErrorObserver;
import com.callerix.now.observers.NetworkAwareObserver;
import com.callerix.now.rules.entitlement.BaseEntitlementRules;
import com.callerix.now.rules.entitlement.SettingsEntitlementRules;
import com.callerix.now.util.Logger;
import com.callerix.now.util.Util;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Favorites settings screen. Every edit to teams or players is gated on the favorites entitlement,
 * and each change posts a sticky ForcePersonalizedRefresh.
 */
public class BaseSettingsFavoritesFragment extends BaseFragment {
	private static final String TAG = "SettingsFavoritesFragment";

	/**
	 * Team slots shown. Below this count a placeholder slot is appended, so 4 teams show 4 tiles
	 * plus one placeholder and 6 teams show no placeholder.
	 */
	protected static final int MAX_TEAMS = 6;

	public SettingsFavoriteTeamAdapter mFavoriteTeamAdapter;
	private FavoritePlayerAdapter mFavoritePlayerAdapter;

	private AutoCompleteTextView mFavoritePlayersAutoComplete;

	private SettingsEntitlementRules mSettingsEntitlementRules;

	//for the omni analytics
	private String mSearchTermForAnalytics = "";


	private final View.OnFocusChangeListener mFavoritePlayersAutoCompleteFocusChangeListener =

			new View.OnFocusChangeListener() {
				// Focus only runs the entitlement check, which can open login. If the user is
				// already entitled it does nothing, and it reloads preferences only after a login
				// attempt.
				@Override
				public void onFocusChange(final View view, final boolean focusGained) {

					//intercept and avoid runnning this piece of code again and again
					mAlreadyLoggedIn  = true;

					// launch the login screen
					if (mSettingsEntitlementRules != null && focusGained) {
						mSettingsEntitlementRules.checkFavoritesEntitlement().subscribe(new Action1<BaseEntitlementRules.EntitlementPromotion>() {
							@Override
							public void call(BaseEntitlementRules.EntitlementPromotion entitlementPromotion) {
								switch (entitlementPromotion) {
									case Entitled:
										if (!mAlreadyLoggedIn) {
											// just logged in, let's refresh the personalization state in the settings page
											loadUserPreferences();							}
										break;
                                    case AttemptingLogin:
                                    //set it to not logged in so we can call the method again, and if entitled, then run loadUserPreference
                                        mAlreadyLoggedIn = false;
										break;
								}
							}
						});

					}
				}
			};

	/**
	 * Picking a suggestion adds the player at that cursor row, but only when already entitled.
	 */
	private final AdapterView.OnItemClickListener mFavoritePlayersAutoCompleteClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> adapterView, final View view, final int pos, final long l) {

			mAlreadyLoggedIn = true;

			// launch the login screen
			mSettingsEntitlementRules.checkFavoritesEntitlement().subscribe(new Action1<BaseEntitlementRules.EntitlementPromotion>() {
				@Override
				public void call(BaseEntitlementRules.EntitlementPromotion entitlementPromotion) {

						switch (entitlementPromotion) {
							case Entitled:
								if (mAlreadyLoggedIn) {
									searchForPlayers((Cursor) adapterView.getItemAtPosition(pos));
								} else {
									// just logged in, let's refresh the personalization state in the settings page
									loadUserPreferences();
								}
								break;
							case AttemptingLogin:
								//set it to not logged in so we can call the method again, and if entitled, then run loadUserPreference
								mAlreadyLoggedIn = false;
								break;
						}
				}
			});
		}

	};

	private final TextWatcher mFavoritePlayersAutoCompleteTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
		}

		@Override
		public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
		}

		@Override
		public void afterTextChanged(final Editable editable) {
			// Empty text is ignored, so the setText("") in onAddPlayer does not start another
			// entitlement check. Text containing the package name is ignored as well.
			if (TextUtils.isEmpty(editable.toString()) || editable.toString().contains("com.callerix.now")) {
				return;
			}

			mAlreadyLoggedIn = true;

			// launch the login screen
			mSettingsEntitlementRules.checkFavoritesEntitlement().subscribe(new Action1<BaseEntitlementRules.EntitlementPromotion>() {
				@Override
				public void call(BaseEntitlementRules.EntitlementPromotion entitlementPromotion) {
					switch (entitlementPromotion) {
						case Entitled:
							// Keeps the latest typed term, sent later with the add-player
							// analytics event.
							if (mAlreadyLoggedIn) {
								Logger.d(TAG, "Player search term: " + String.valueOf(editable));
								//for the omniture analytics
								mSearchTermForAnalytics = editable.toString();
							} else {
								// just logged in, let's refresh the personalization state in the settings page
								loadUserPreferences();
							}
							break;
                        case AttemptingLogin:
                            //set it to not logged in so we can call the method again, and if entitled, then run loadUserPreference
                            mAlreadyLoggedIn = false;
                            break;
					}
				}
			});
		}
	};

	/**
	 * Shared by every entitlement-gated handler below: each sets it true before checking, and an
	 * AttemptingLogin result sets it false. An Entitled result that follows a login attempt then
	 * reloads preferences instead of doing the user's action, so the user has to repeat it.
	 */
	private boolean mAlreadyLoggedIn = true;

	private Subscription mLoadUserPrefSubscription;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		// Created here and again in onResume, because onPause disposes it and sets it to null.
		mSettingsEntitlementRules = new SettingsEntitlementRules(getFragmentManager());

		// Stays empty when the app config, its templates config or the headshot URL is missing.
		String playerPicRootUrl = "";
		AppConfig appConfig = AppConfig.getAppConfig();
		if (appConfig != null && appConfig.getTemplatesConfig() != null
				&& !TextUtils.isEmpty(appConfig.getTemplatesConfig()
						.getSmallHeadshotsUrl())) {
			playerPicRootUrl = appConfig.getTemplatesConfig()
					.getSmallHeadshotsUrl();
		}

		// Setup player adapter
		mFavoritePlayerAdapter = new FavoritePlayerAdapter(getActivity(), new ArrayList<Player>(), playerPicRootUrl,
				new OnDeletePlayerListener(), true /* show delete button */);

		final View view = inflater.inflate(R.layout.fragment_settings_favorites, container, false);
		if (view != null) {

			// Setup clear buttons
			final TextView clearTeams = (TextView) view.findViewById(R.id.clear_teams);
			final TextView clearPlayers = (TextView) view.findViewById(R.id.clear_players);


			// Setup lists
			final HListView favoriteTeams = (HListView) view.findViewById(R.id.favorite_teams);
			final GridView favoritePlayers = (GridView) view.findViewById(R.id.favorite_players);

			// Both buttons share one listener class, which picks the action by view id.
			clearTeams.setOnClickListener(new OnClearFavoritesListener());
			clearPlayers.setOnClickListener(new OnClearFavoritesListener());

			mFavoriteTeamAdapter = new SettingsFavoriteTeamAdapter(new ArrayList<String>());
			favoriteTeams.setAdapter(mFavoriteTeamAdapter);
			favoriteTeams.setOnItemClickListener(mTeamsListener);

			// Auto complete
			mFavoritePlayersAutoComplete = (AutoCompleteTextView) view.findViewById(R.id.player_name);
			// Starts with no cursor; the filter query provider supplies a cursor for each typed
			// prefix.
			final AutoCompletePlayerCursorAdapter adapter = new AutoCompletePlayerCursorAdapter(getActivity(), null);
			adapter.setFilterQueryProvider(TeamRosterUtils.createPlayerFilterQueryProvider(getActivity()));
			mFavoritePlayersAutoComplete.setOnItemClickListener(mFavoritePlayersAutoCompleteClickListener);
			mFavoritePlayersAutoComplete.setOnFocusChangeListener(mFavoritePlayersAutoCompleteFocusChangeListener);
			mFavoritePlayersAutoComplete.setAdapter(adapter);
			mFavoritePlayersAutoComplete.addTextChangedListener(mFavoritePlayersAutoCompleteTextWatcher);

			// setup grid for players
			favoritePlayers.setAdapter(mFavoritePlayerAdapter);

		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Needed after a pause-resume without a new onCreateView, since onPause nulled the rules.
		if (mSettingsEntitlementRules == null) {
			mSettingsEntitlementRules = new SettingsEntitlementRules(getFragmentManager());
		}

		// Runs on every resume. Players already in the adapter are not duplicated because
		// onAddPlayer skips known players.
		loadUserPreferences();

		// register bus
		CommBus.getInstance().register(this);

		//Graph Omniture event here
		AnalyticEventWatcher.getInstance().onPageOpened(
				getString(R.string.site_section_settings),
				getString(R.string.site_subsection_favorites),
				getString(R.string.page_type_settings),
				null);

	}

	@Override
	public void onPause() {

		// Bus events stop here, so onEventMainThread only fires between onResume and onPause.
		CommBus.getInstance().unregister(this);

		if (mSettingsEntitlementRules != null) {
			mSettingsEntitlementRules.dispose();
			mSettingsEntitlementRules = null;
		}

		if (mLoadUserPrefSubscription != null) {
			mLoadUserPrefSubscription.unsubscribe();
			mLoadUserPrefSubscription = null;
		}

		super.onPause();
	}

	@Override
	public void onStop() {

		Logger.d(TAG, "Deleting old personalized cache - preferences have changed.");
		NowDBHelper nowDBHelper = new NowDBHelper(getActivity());
		// Clears the cached personalized playlist on every stop, whether or not favorites changed.
		nowDBHelper.removeCachedPlaylist(-1);
		// update the current cached personalized videos to hopefully reflect the new settings the user has selected

		super.onStop();
	}

	/**
	 * Bus callback for the team selector's result. It replaces the shown teams with the event's
	 * list.
	 */
	public void onEventMainThread(final TeamSelectorEvent event) {
		if (event != null) {
			Logger.d(TAG, "New teams selected!");
			onSetTeams(event.getTeamAbbreviations());
		}
	}

	private void loadUserPreferences() {
		Logger.d(TAG, "Loading user preferences");


		// enable a loading overlay
		mFragmentUtils.showLoadingOverlay();

		// When no client can be built, no request is made.
		NFLNowApiClient nflNowApiClient = NFLNowApiClient.buildNFLPreferencesClient();
		if (nflNowApiClient != null) {
			if (mLoadUserPrefSubscription != null) {
				mLoadUserPrefSubscription.unsubscribe();
			}
			// Fetched on the io scheduler with RetryFunc retries; results are handled on the main
			// thread.
			mLoadUserPrefSubscription = nflNowApiClient
					.getPreferences()
					.retry(new RetryFunc(getActivity(), true))
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new LoadUserPrefObserver());
		} else {
			mFragmentUtils.dismissLoadingOverlay();
		}
	}

	/**
	 * Copies the team array to the container, then populates the adapter
	 *
	 * @param teamIds New teams selected
	 */
	private void setupTeams(@NonNull String[] teamIds) {
		// Copies into a mutable list. An empty array leaves only the placeholder slot.
		final ArrayList<String> teams = new ArrayList<String>();
		teams.addAll(Arrays.asList(teamIds));
		onSetTeams(teams);
	}

	/**
	 * Copies the team array to be used by the fragment, then adds them to the adapter.
	 * Used for callback from the team selector menu
	 *
	 * @param teamIds New teams selected
	 */
	protected void onSetTeams(@NonNull List<String> teamIds) {
		// Replaces the whole list, so the adapter always mirrors the given teams.
		mFavoriteTeamAdapter.removeAll();
		mFavoriteTeamAdapter.addAll(teamIds);

		if (teamIds.size() < MAX_TEAMS) {
			mFavoriteTeamAdapter.addPlaceholder();
		}

		// Sticky, so subscribers that register later still receive it. Loading preferences also
		// reaches here, so every load posts a refresh.
		CommBus.getInstance().postSticky(new ForcePersonalizedRefresh(this.getActivity()));
	}

	private void onClearTeams() {
		// The list is cleared locally even when no client is built and the server delete never
		// runs.
		mFavoriteTeamAdapter.removeAll();
		mFavoriteTeamAdapter.addPlaceholder();

		final NFLNowApiClient nflNowApiClient = NFLNowApiClient.buildNFLPreferencesClient();
		if (nflNowApiClient != null) {
			// remove favorite teams
			nflNowApiClient.deleteFavoriteTeams().retry(new RetryFunc(getActivity(), true)).subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread()).subscribe(new GenericErrorObserver("Error clearing favorite teams."));

			// The refresh and the analytics event happen only when the delete request was sent.
			CommBus.getInstance().postSticky(new ForcePersonalizedRefresh(this.getActivity()));
			AnalyticEventWatcher.getInstance().logLinkClick(
					getString(R.string.omniture_value_favorites) , getString(R.string.omniture_value_clear_teams));
		}
	}

	private void onAddPlayer(final Player player, boolean lastAdd) {
		// getPosition == -1 means the player is not listed yet. This is what keeps repeated
		// preference loads from adding duplicates.
		if (mFavoritePlayerAdapter != null && mFavoritePlayerAdapter.getPosition(player) == -1) {
			mFavoritePlayerAdapter.onAdd(player, lastAdd);

			CommBus.getInstance().postSticky(new ForcePersonalizedRefresh(this.getActivity()));

			// Search is disabled once the adapter holds its limit. onDeletePlayer and
			// onClearPlayers enable it again.
			if (mFavoritePlayerAdapter.getCount() == mFavoritePlayerAdapter.getLimit()) {
				mFavoritePlayersAutoComplete.setEnabled(false);
			}

		}

		// Cleared even when the player was a duplicate; the empty text is ignored by the text
		// watcher.
		if (mFavoritePlayersAutoComplete != null) {
			mFavoritePlayersAutoComplete.setText("");
		}

		//If we have specified that we want to analytics this player's addition, do so!
		if(lastAdd) {
			// Only user-picked players are logged. Restored players and the placeholder pass
			// lastAdd=false.
			AnalyticEventWatcher.getInstance().logSettingsAddFavoritePlayer(mSearchTermForAnalytics, player.getName());
		}
	}

	private void onDeletePlayer(final int position) {
		if (mFavoritePlayerAdapter != null && mFavoritePlayersAutoComplete != null) {
			mFavoritePlayerAdapter.onDelete(position);

			// A slot is free again, so search is re-enabled.
			mFavoritePlayersAutoComplete.setEnabled(true);

			CommBus.getInstance().postSticky(new ForcePersonalizedRefresh(this.getActivity()));
		}
	}

	private void onClearPlayers() {
		if (mFavoritePlayerAdapter != null) {
			mFavoritePlayerAdapter.onClear();

			mFavoritePlayersAutoComplete.setEnabled(true);
			AnalyticEventWatcher.getInstance().logLinkClick(
					getString(R.string.omniture_value_favorites), getString(R.string.omniture_value_clear_players));

			CommBus.getInstance().postSticky(new ForcePersonalizedRefresh(this.getActivity()));
		}
	}

	private void searchForPlayers(Cursor cur) {
		// hide keyboard
		final Player player = Player.createFromCursor(cur);
		final InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses a null token when nothing has focus.
		inputManager.hideSoftInputFromWindow((getActivity().getCurrentFocus() == null) ? null : getActivity().getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		onAddPlayer(player, true);
	}

	private it.sephiroth.android.library.widget.AdapterView.OnItemClickListener mTeamsListener = new it.sephiroth.android.library.widget.AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final it.sephiroth.android.library.widget.AdapterView<?> adapterView, final View view, final int position, final long id) {

			mAlreadyLoggedIn = true;

			// launch the login screen
			mSettingsEntitlementRules.checkFavoritesEntitlement().subscribe(new Action1<BaseEntitlementRules.EntitlementPromotion>() {
				@Override
				public void call(BaseEntitlementRules.EntitlementPromotion entitlementPromotion) {

					switch (entitlementPromotion) {
						case Entitled:
							if (mAlreadyLoggedIn) {
								openFavoriteTeamsDialog();
							} else {
								// just logged in, let's refresh the personalization state in the settings page
								loadUserPreferences();
							}
							break;
						case AttemptingLogin:
							//set it to not logged in so we can call the method again, and if entitled, then run loadUserPreference
							mAlreadyLoggedIn = false;
							break;
						}
					}

			});
		}
	};

	/**
	 * Opens team selector menu. Keeps app in sync with selected teams
	 */
	private void openFavoriteTeamsDialog() {
		Bundle args = new Bundle();

		// pass in selected teams
		if (mFavoriteTeamAdapter != null) {
			// The selector receives the current team list under "Teams".
			args.putStringArrayList("Teams", mFavoriteTeamAdapter.getTeamList());
		}


		// Phones open the selector full screen through the bus; larger screens get the modal
		// dialog.
		if(Util.isPhoneMode(getActivity())){
			// we are on mobile phone, lets launch the team selector full screen, just send a message over the bus:
			CommBus.getInstance().post(new SettingsTeamSelectorNavigationEvent(SettingsTeamSelectorFragment.class, R.string.settings_favorite_title, args));
		}else{
			// we are on a tablet, just show the modal dialog
			SettingsTeamSelectorDialogFragment selector = new SettingsTeamSelectorDialogFragment();
			selector.setArguments(args);

			if (getActivity() != null) {
				selector.show(getActivity().getSupportFragmentManager(), "TeamSelector");
			}
		}
	}

	/**
	 * Fills teams and players from the server. Whether it succeeds or fails, the overlay is
	 * dismissed and an empty player grid gets a placeholder.
	 */
	private final class LoadUserPrefObserver extends NetworkAwareObserver<UserPreferences> {
		@Override
		public void onCompleted() {
			// remove the loading overlay
			mFragmentUtils.dismissLoadingOverlay();
			// adds a placeholder player if the if the personalization selections are empty
			if (mFavoritePlayerAdapter != null && mFavoritePlayerAdapter.isEmpty()) {
				onAddPlayer(mFavoritePlayerAdapter.getPlaceholder(), false);
			}
		}

		@Override
		public void onError(final Throwable error) {
			super.onError(error);

			// remove the loading overlay
			mFragmentUtils.dismissLoadingOverlay();

			// On failure the teams fall back to an empty list, which shows only the placeholder
			// slot.
			setupTeams(new String[]{});

			// adds a placeholder player if the if the personalization selections are empty
			if (mFavoritePlayerAdapter != null && mFavoritePlayerAdapter.isEmpty()) {
				onAddPlayer(mFavoritePlayerAdapter.getPlaceholder(), false);
			}
		}

		@Override
		public void onNext(final UserPreferences userPreferences) {

			// With no preferences the teams are reset to empty; players already shown are kept.
			if (userPreferences != null && userPreferences.getFavoritesPref() != null) {
				// loop through the favorite players in the personalization state and auto-favorite them
				final String[] playerIds = userPreferences.getFavoritesPref().getFavoritePlayers();
				List<Player> allPlayers = TeamRosterUtils.getAllPlayers(getActivity());
				// Matches each saved id against the local roster, one full scan per id. Ids not in
				// the roster are dropped.
				for (String esbId : playerIds) {
					for (Player player : allPlayers) {
						if (esbId.equals(player.getId())) {
							onAddPlayer(player, false);
							break;
						}
					}
				}

				// Teams are applied after players, and this posts a sticky refresh.
				setupTeams(userPreferences.getFavoritesPref().getFavoriteTeams());
			}else{

				Logger.d(TAG,"preferences null - skipped during registration?");

				setupTeams(new String[]{});

			}

		}
	}

	public final class OnClearFavoritesListener implements View.OnClickListener {
		@Override
		public void onClick(final View view) {

			mAlreadyLoggedIn = true;

			// launch the login screen
			mSettingsEntitlementRules.checkFavoritesEntitlement().subscribe(new Action1<BaseEntitlementRules.EntitlementPromotion>() {
				@Override
				public void call(BaseEntitlementRules.EntitlementPromotion entitlementPromotion) {

					switch (entitlementPromotion) {
						case Entitled:
							if (mAlreadyLoggedIn) {
								if (view.getId() == R.id.clear_players) {
									onClearPlayers();
								} else if (view.getId() == R.id.clear_teams) {
									onClearTeams();
								}
							} else {
								// just logged in, let's refresh the personalization state in the settings page
								loadUserPreferences();
							}
							break;
                        case AttemptingLogin:
                            //set it to not logged in so we can call the method again, and if entitled, then run loadUserPreference
                            mAlreadyLoggedIn = false;
                            break;
					}

				}
			});
		}
	}

	private final class OnDeletePlayerListener implements View.OnClickListener {
		@Override
		public void onClick(final View view) {

			mAlreadyLoggedIn = true;

			// launch the login screen
			mSettingsEntitlementRules.checkFavoritesEntitlement().subscribe(new Action1<BaseEntitlementRules.EntitlementPromotion>() {
				@Override
				public void call(BaseEntitlementRules.EntitlementPromotion entitlementPromotion) {

					switch (entitlementPromotion) {
						case Entitled:
							if (mAlreadyLoggedIn) {
								// The button tag is read as the adapter position to delete.
								onDeletePlayer((Integer) view.getTag());
							} else {
								// just logged in, let's refresh the personalization state in the settings page
								loadUserPreferences();
							}
							break;

                            case AttemptingLogin:
                                //set it to not logged in so we can call the method again, and if entitled, then run loadUserPreference
                                mAlreadyLoggedIn = false;
                                break;
					}
				}
			});

		}
	}


}
