/*
 * Runs the fantasy settings screen: a switch that turns fantasy content on or off on the server,
 * and a list of the user's fantasy teams that can each be selected. On each resume it registers
 * with CommBus. If Me holds a fantasy token, it loads the switch state and merges the server's
 * team list with the selected teams into a map for the adapter. Otherwise it locks the switch and
 * shows the sign-up link. Switch clicks and team toggles send requests on the io scheduler behind
 * a loading overlay that the observers dismiss, and mIsFantasyEnabled keeps the last switch state
 * the server reported or accepted.
 */
package com.callerix.now.fragments.settings.fantasy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.callerix.now.R;
import com.callerix.now.adapters.SettingsFantasyTeamAdapter;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.api.fantasy.FantasyApiClient;
import com.callerix.now.api.fantasy.model.teams.FantasyTeam;
import com.callerix.now.api.fantasy.model.teams.LeaguesResponse;
import com.callerix.now.api.nflnow.NFLNowApiClient;
import com.callerix.now.api.nflnow.model.preferences.UserPreferences;
import com.callerix.now.common.CommBus;
import com.callerix.now.db.now.NowDBHelper;
import com.callerix.now.events.fantasy.FantasyLoginEvent;
import com.callerix.now.events.fantasy.FantasyTeamPreferencesChangedEvent;
import com.callerix.now.fragments.base.BaseFragment;
import com.callerix.now.net.functions.RetryFunc;
import com.callerix.now.observers.NetworkAwareObserver;
import com.callerix.now.rules.entitlement.BaseEntitlementRules;
import com.callerix.now.rules.entitlement.SettingsEntitlementRules;
import com.callerix.now.sync.identity.Me;
import com.callerix.now.ui.TypefaceTextView;
import com.callerix.now.util.Logger;
import com.callerix.now.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class SettingsFantasyFragment extends BaseFragment {

    private final static String TAG = "SettingsFantasyFragment";

    private NFLNowApiClient mNFLNowApiClient;
    private FantasyApiClient mFantasyClient;
    private TextView mManageDescriptionText;
    private SettingsFantasyTeamAdapter mFantasyAdapter;
    private TextView mSignUpLink;
    private SettingsEntitlementRules mSettingsEntitlementRules;

    private Switch mFantasyToggle;
    /**
     * Starts false, so displayForFantasyAvailable shows the switch off until
     * FantasySettingsObserver reads the stored preference and reapplies it when it completes or
     * fails.
     */
    private boolean mIsFantasyEnabled = false;
    private ViewGroup mFantasyPanel;
    private ListView mFantasyTeamsListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Also created in onResume, because onPause disposes these rules and sets the field to
        // null.
        mSettingsEntitlementRules = new SettingsEntitlementRules(getFragmentManager());

        View view = inflater.inflate(R.layout.fragment_settings_fantasy, container, false);

        if (view != null) {
            mNFLNowApiClient = NFLNowApiClient.buildNFLPreferencesClient();
            mFantasyClient = new FantasyApiClient();

            final TextView descriptionText;
            mManageDescriptionText = (TextView) view.findViewById(R.id.static_manage_description);
            mSignUpLink = (TextView) view.findViewById(R.id.static_signup_link);
            mSignUpLink.setOnClickListener(mSignUpLinkClickListener);

            descriptionText = (TextView) view.findViewById(R.id.static_description);
            mFantasyPanel = (ViewGroup) view.findViewById(R.id.fantasy_settings);
            mFantasyTeamsListView = (ListView) view.findViewById(R.id.fantasy_list);

            TypefaceTextView manageTeamsText = (TypefaceTextView) view.findViewById(R.id.static_manage_text);

            mFantasyToggle = (Switch) view.findViewById(R.id.fantasy_toggle);
            // Toggle switch logic to manage the visibility of the panel and description
            mFantasyToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mFantasyPanel.setVisibility(View.VISIBLE);
                        descriptionText.setText(R.string.settings_fantasy_toggle_description_on);
                    } else {
                        mFantasyPanel.setVisibility(View.INVISIBLE);
                        descriptionText.setText(R.string.settings_fantasy_toggle_description_off);
                    }
                }
            });

            // A Switch toggles itself before calling its click listener, so isChecked() here is
            // the state the user just chose; it only becomes mIsFantasyEnabled once
            // FantasyToggleObserver sees the request complete.
            mFantasyToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFragmentUtils.showLoadingOverlay();
                    mNFLNowApiClient.toggleFantasyIntegration(((Switch)v).isChecked())
                            .retry(new RetryFunc(getActivity(), true))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new FantasyToggleObserver());
                }
            });

            // If we're in phone mode we need to actually insert the image in the string resource.
            if (Util.isPhoneMode(getActivity()) && manageTeamsText.getText() != null) {
                String originalText = manageTeamsText.getText().toString();
                // The '$' marks where the logo goes: for a text like "Manage $ teams", '$' is at
                // index 7, so the span covers [7, 8) and the logo is drawn in place of that single
                // character.
                int posToReplace = originalText.indexOf('$');

                SpannableString text = new SpannableString(originalText);
                ImageSpan imageSpan = new ImageSpan(getActivity(), R.drawable.nfl_fantasy_logo, ImageSpan.ALIGN_BOTTOM);
                text.setSpan(imageSpan, posToReplace, posToReplace + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                manageTeamsText.setText(text, TextView.BufferType.SPANNABLE);
            } else if (manageTeamsText.getText() != null){
                // Otherwise we just replace the formatting charater with an empty string
                String originalText = manageTeamsText.getText().toString().replace("$", "");
                manageTeamsText.setText(originalText);
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Needed after a pause/resume cycle, since onPause leaves this field null.
        if (mSettingsEntitlementRules == null) {
            mSettingsEntitlementRules = new SettingsEntitlementRules(getFragmentManager());
        }

        CommBus commBus = CommBus.getInstance();
        // Registering lets the onEventMainThread handlers below receive login and team-change
        // events until onPause unregisters.
        commBus.register(this);

        // Reloading on every resume also picks up a fantasy token gained while the user was away,
        // such as after the sign-up link.
        loadFantasySettings();
        AnalyticEventWatcher.getInstance().onPageOpened(getString(R.string.site_section_settings),
                getString(R.string.site_subsection_nflcom_fantasy), getString(R.string.page_type_settings), null);
    }

    @Override
    public void onPause() {
        CommBus commBus = CommBus.getInstance();
        commBus.unregister(this);

        if (mSettingsEntitlementRules != null) {
            mSettingsEntitlementRules.dispose();
            mSettingsEntitlementRules = null;
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        // clear the personalized cache
        Logger.d(TAG, "Deleting old personalized cache - preferences have changed.");

        NowDBHelper dbHelper = new NowDBHelper(getActivity());
        // Runs on every stop, whether or not a preference was actually sent to the server during
        // this visit.
        dbHelper.removeCachedPlaylist(-1);

        super.onStop();
    }

    /**
     * Posted by OnToggleChangeListener after the server accepts a team change, so the list is
     * rebuilt from the server's data.
     */
    public void onEventMainThread(FantasyTeamPreferencesChangedEvent event) {
        loadFantasyTeams();
    }

    public void onEventMainThread(FantasyLoginEvent event) {
        Logger.d(TAG, "FantasyLoginEvent received");
        loadFantasySettings();
    }

    private void loadFantasySettings() {
        Me me = Me.getMe();

        // The presence of a fantasy token alone picks the mode; the overlay shown here is
        // dismissed by FantasyTeamsObserver, not by FantasySettingsObserver.
        if (me != null && me.getFantasyToken() != null) {
            displayForFantasyAvailable();
            mFragmentUtils.showLoadingOverlay();
            mSignUpLink.setVisibility(View.GONE);
            loadFantasyToggleState();
            loadFantasyTeams();
        } else {
            displayForFantasyUnavailable();
        }
    }

    private void loadFantasyToggleState() {
        // Unlike the other requests this one has no retry; on failure FantasySettingsObserver
        // falls back to the current mIsFantasyEnabled.
        mNFLNowApiClient.getPreferences()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FantasySettingsObserver());
    }

    private void loadFantasyTeams() {
        // getPreferences is called again here, separately from loadFantasyToggleState, so the
        // selected teams come from their own request.
        Observable<ArrayList<FantasyTeam>> selectedTeamsObservable = mNFLNowApiClient.getPreferences().map(new SelectedTeamsFunc());
        Observable<ArrayList<FantasyTeam>> teamsObservable = mFantasyClient.getFantasyTeams().map(new TeamRetrievalFunc());
        // combineLatest emits only after both sources have emitted, then again whenever either
        // emits later.
        Observable<HashMap<FantasyTeam, Boolean>> results = Observable.combineLatest(teamsObservable, selectedTeamsObservable, new LoadFantasyFunc());

        // The retry covers the combined stream, so a failure in either source resubscribes both.
        results.retry(new RetryFunc(getActivity(), true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FantasyTeamsObserver());
    }

    private void displayForFantasyUnavailable() {
        // Checking the switch fires the checked-change listener, so the panel appears, but the
        // disabled switch cannot be used to change it.
        mFantasyToggle.setChecked(true);
        mFantasyToggle.setEnabled(false);
        showFantasySignupLink();
    }

    private void displayForFantasyAvailable() {
        mFantasyToggle.setChecked(mIsFantasyEnabled);
        mFantasyToggle.setEnabled(true);
    }

    private void showFantasySignupLink() {
        mSignUpLink.setVisibility(View.VISIBLE);
        mManageDescriptionText.setText(R.string.settings_fantasy_manage_no_teams);
    }

    private final View.OnClickListener mSignUpLinkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the Entitled result opens the browser; any other promotion result does nothing
            // in this listener.
            mSettingsEntitlementRules.checkFantasyEntitlement()
                    .subscribe(new Action1<BaseEntitlementRules.EntitlementPromotion>() {
                        @Override
                        public void call(BaseEntitlementRules.EntitlementPromotion entitlementPromotion) {
                            if (entitlementPromotion == BaseEntitlementRules.EntitlementPromotion.Entitled) {
                                startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse("http://www.league.example/m/ff?icampaign=fantasy_free_nowapp_mainmenu_button")));
                            }
                        }
                    });

        }
    };

    /**
     * Marks each of the account's teams with whether the preferences select it; with allTeams A,
     * B, C and selected B the result is {A=false, B=true, C=false}. Selected teams missing from
     * allTeams are dropped, and matching relies on FantasyTeam's equals and hashCode.
     */
    private static final class LoadFantasyFunc implements Func2<ArrayList<FantasyTeam>, ArrayList<FantasyTeam>, HashMap<FantasyTeam, Boolean>> {

        @Override
        public HashMap<FantasyTeam, Boolean> call(ArrayList<FantasyTeam> allTeams, ArrayList<FantasyTeam> selectedTeams) {
            HashMap<FantasyTeam, Boolean> teams = new HashMap<>();

            for (FantasyTeam team : allTeams) {
                teams.put(team, selectedTeams.contains(team));
            }

            return teams;
        }
    }

    /**
     * Copies the response's team array into a mutable list; an empty array yields an empty list.
     */
    private static final class TeamRetrievalFunc implements Func1<LeaguesResponse, ArrayList<FantasyTeam>> {
        @Override
        public ArrayList<FantasyTeam> call(LeaguesResponse leaguesResponse) {
            ArrayList<FantasyTeam> list = new ArrayList<>();
            list.addAll(Arrays.asList(leaguesResponse.getTeams()));
            return list;
        }
    }

    /**
     * A missing fantasy preference yields an empty list, so LoadFantasyFunc marks every team
     * unselected.
     */
    private static final class SelectedTeamsFunc implements Func1<UserPreferences, ArrayList<FantasyTeam>> {
        @Override
        public
        @NonNull
        ArrayList<FantasyTeam> call(@NonNull UserPreferences userPreferences) {
            ArrayList<FantasyTeam> list = new ArrayList<>();

            if (userPreferences.getFantasyPref() != null) {
                list.addAll(Arrays.asList(userPreferences.getFantasyPref().getFantasyTeams()));
            }

            return list;
        }
    }

    /**
     * Delivers each merged team map to the list, and dismisses the overlay on completion or error.
     */
    private final class FantasyTeamsObserver extends NetworkAwareObserver<HashMap<FantasyTeam, Boolean>> {

        @Override
        public void onCompleted() {
            mFragmentUtils.dismissLoadingOverlay();
        }

        @Override
        public void onError(Throwable throwable) {
            Logger.d(TAG, "onError: failed to update fantasy team");
            super.onError(throwable);
            mFragmentUtils.dismissLoadingOverlay();
        }

        @Override
        public void onNext(HashMap<FantasyTeam, Boolean> fantasyTeamBooleanHashtable) {
            Logger.d(TAG, "onNext, changing out fantasy team adapter data");
            for (HashMap.Entry<FantasyTeam, Boolean> entry : fantasyTeamBooleanHashtable.entrySet()) {
                Logger.d(TAG, " - %s, enabled: %b", entry.getKey().getTeamName(), entry.getValue());
            }

            // The adapter and its change listener are attached once per fragment instance; later
            // emissions only swap its data.
            if (mFantasyAdapter == null) {
                mFantasyAdapter = new SettingsFantasyTeamAdapter(fantasyTeamBooleanHashtable);
                mFantasyAdapter.setTeamPreferenceChangeListener(new OnToggleChangeListener());
                mFantasyTeamsListView.setAdapter(mFantasyAdapter);
            } else {
                mFantasyAdapter.setTeamData(fantasyTeamBooleanHashtable);
            }
        }
    }

    /**
     * onNext only records the server value; the switch is updated in onCompleted or onError. A
     * missing fantasy preference, or an error, leaves the previous value in place.
     */
    private final class FantasySettingsObserver implements Observer<UserPreferences> {

        @Override
        public void onCompleted() {
            mFantasyToggle.setChecked(mIsFantasyEnabled);
        }

        @Override
        public void onError(Throwable e) {
            mFantasyToggle.setChecked(mIsFantasyEnabled);
        }

        @Override
        public void onNext(UserPreferences userPreferences) {
            if (userPreferences.getFantasyPref() != null) {
                mIsFantasyEnabled = userPreferences.getFantasyPref().doIncludeFantasy();
            }
        }
    }

    /**
     * Handles the result of sending the switch state: success stores it and logs analytics,
     * failure locks the switch and shows the sign-up link.
     */
    private final class FantasyToggleObserver extends NetworkAwareObserver<Void> {

        @Override
        public void onCompleted() {
            mFragmentUtils.dismissLoadingOverlay();
            // Completion means the server accepted the new state, so the switch's current position
            // becomes the confirmed value.
            mIsFantasyEnabled = mFantasyToggle.isChecked();

            if (mIsFantasyEnabled) {
                AnalyticEventWatcher.getInstance().logLinkClick(getString(R.string.site_subsection_nflcom_fantasy),
                        getString(R.string.omniture_value_fantasy_content_on));
                // Only enabling reloads the teams; disabling leaves the list data as it was,
                // hidden with the panel.
                loadFantasyTeams();
            } else {
                AnalyticEventWatcher.getInstance().logLinkClick(getString(R.string.site_subsection_nflcom_fantasy),
                        getString(R.string.omniture_value_fantasy_content_off));

            }
        }

        @Override
        public void onError(Throwable throwable) {
            super.onError(throwable);
            mFragmentUtils.dismissLoadingOverlay();
            // This leaves the switch checked and disabled regardless of which way the user had
            // toggled it.
            displayForFantasyUnavailable();
        }

        @Override
        public void onNext(Void aVoid) {

        }
    }

    /**
     * Sends a team's new selection to the server only when it differs from the adapter's data.
     * Success posts FantasyTeamPreferencesChangedEvent, which reloads the map through
     * loadFantasyTeams. On failure nothing here restores the adapter's data or the row.
     */
    private final class OnToggleChangeListener implements SettingsFantasyTeamAdapter.OnTeamPreferenceChangeListener {

        @Override
        public void onTeamPreferenceChange(FantasyTeam team, boolean isEnabled) {
            Logger.d(TAG, "%s pref has changed, enabled: %b", team.getTeamName(), isEnabled);
            // Read from the adapter's current map, which is replaced only when loadFantasyTeams
            // delivers a new result.
            boolean originalDataValue = mFantasyAdapter.getTeamPreference(team);

            if (isEnabled != originalDataValue) {
                Logger.d(TAG, " - sending fantasy change to server");
                mFragmentUtils.showLoadingOverlay();

                mNFLNowApiClient.toggleFantasyTeam(team, isEnabled)
                        .retry(new RetryFunc(getActivity(), true))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new NetworkAwareObserver<Void>() {
                            @Override
                            public void onCompleted() {
                                mFragmentUtils.dismissLoadingOverlay();
                                CommBus.getInstance().post(new FantasyTeamPreferencesChangedEvent());
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                super.onError(throwable);
                                Logger.e(TAG, "Unable to toggle fantasy status");
                                mFragmentUtils.dismissLoadingOverlay();
                            }

                            @Override
                            public void onNext(Void aVoid) {

                            }
                        });
            } else {
                Logger.d(TAG, " - this fantasy toggle state is not new, no need to send to server");
            }
        }
    }
}
