/*
 * Builds the side navigation menu and turns taps on its rows into navigation. onCreateView
 * inflates the menu, sets the free-trial and live-count badges from saved preferences and the last
 * sticky live event, creates the shared entitlement rule objects, and has setup wire the rows to
 * onClick. Many taps only store a NavigationEvent in mEvent, which is posted on the event bus when
 * the drawer finishes closing, so the next screen follows the close. Highlights, history and
 * sign-in post their event only when their entitlement check emits Entitled. While resumed, the
 * fragment listens on the bus for live counts, app config and login changes and refreshes the
 * badges and the welcome name.
 */
package com.callerix.now.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callerix.now.R;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.common.CommBus;
import com.callerix.now.events.AppConfigEvent;
import com.callerix.now.events.live.LiveEventsCounterUpdateEvent;
import com.callerix.now.events.live.LiveEventsUpdateEvent;
import com.callerix.now.events.login.LoginEvent;
import com.callerix.now.events.navigation.ChannelBrowserNavigationEvent;
import com.callerix.now.events.navigation.FeedbackNavigationEvent;
import com.callerix.now.events.navigation.GameDayNavigationEvent;
import com.callerix.now.events.navigation.HelpNavigationEvent;
import com.callerix.now.events.navigation.HistoryNavigationEvent;
import com.callerix.now.events.navigation.LiveNavigationEvent;
import com.callerix.now.events.navigation.NavigationEvent;
import com.callerix.now.events.navigation.SettingsNavigationEvent;
import com.callerix.now.events.navigation.TermsConditionsNavigationEvent;
import com.callerix.now.events.navigation.WebviewNavigationEvent;
import com.callerix.now.fragments.base.BaseFragment;
import com.callerix.now.fragments.feedback.FeedbackDialogFragment;
import com.callerix.now.fragments.help.HelpDialogFragment;
import com.callerix.now.fragments.terms.TermsConditionDialogFragment;
import com.callerix.now.rules.entitlement.BaseEntitlementRules;
import com.callerix.now.rules.entitlement.HighlightEntitlementRules;
import com.callerix.now.rules.entitlement.HistoryEntitlementRules;
import com.callerix.now.rules.entitlement.NavEntitlementRules;
import com.callerix.now.sync.UserManager;
import com.callerix.now.sync.identity.Me;
import com.callerix.now.util.Logger;
import com.callerix.now.util.Util;

import rx.Observable;
import rx.functions.Action1;

public class BaseNavigationDrawerFragment extends BaseFragment implements View.OnClickListener, DrawerLayout.DrawerListener {

    private static final String TAG = BaseNavigationDrawerFragment.class.getSimpleName();
    /**
     * Supplied by the host through setDrawerLayout rather than found in this layout; isDrawerOpen,
     * closeDrawer and onBackPressed need it set first.
     */
    private DrawerLayout mDrawerLayout;
    private View mRootView;
    /**
     * Navigation chosen by the last tap, held until onDrawerClosed posts it; a second tap before
     * the close replaces it, so only the latest is posted.
     */
    private NavigationEvent mEvent;
    /**
     * Set in setup; when true, help, terms, privacy and feedback open as full screens through
     * events, otherwise as dialogs shown at once.
     */
    private boolean mIsPhone;

    /**
     * Static, so every instance shares these rules; each onCreateView replaces them with rules
     * bound to its own fragment manager.
     */
    private static NavEntitlementRules sNavEntitlementRules;
    private static HighlightEntitlementRules sHighlightEntitlementRules;
    private static HistoryEntitlementRules sHistoryEntitlementRules;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        // Restores the free badge from the activity's private preferences, false when never saved;
        // signout writes false to the same key.
        SharedPreferences sharedPref = getActivity().getPreferences(Activity.MODE_PRIVATE);
        updateHighlightsFreeTrial(sharedPref.getBoolean(getString(R.string.highlights_free_trial_preferences), false));

        // The bus keeps the last LiveEventsUpdateEvent as sticky, so the badge shows a count even
        // if the live list arrived before this view existed; with no event or no list a count of
        // zero hides the badge.
        LiveEventsUpdateEvent liveEventsUpdateEvent = CommBus.getInstance().getStickyEvent(LiveEventsUpdateEvent.class);
        if (liveEventsUpdateEvent != null && liveEventsUpdateEvent.getLiveEvents() != null) {
            updateLiveEventsCounter(liveEventsUpdateEvent.getLiveEvents().size());
        } else {
            updateLiveEventsCounter(0);
        }

        // Created before onResume runs, because updateVisibility and the click handlers read these
        // statics.
        sNavEntitlementRules = new NavEntitlementRules(getFragmentManager());
        sHighlightEntitlementRules = new HighlightEntitlementRules(getFragmentManager());
        sHistoryEntitlementRules = new HistoryEntitlementRules(getFragmentManager());

        setup();
        return mRootView;
    }

    protected View getRootView() {
        return mRootView;
    }

    protected DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    protected NavEntitlementRules getNavEntitlementRules() {
        return sNavEntitlementRules;
    }

    protected HighlightEntitlementRules getHighlightEntitlementRules() {
        return sHighlightEntitlementRules;
    }

    protected HistoryEntitlementRules getHistoryEntitlementRules() {
        return sHistoryEntitlementRules;
    }

    @Override
    public void onResume() {
        // Registering only while resumed means the onEventMainThread handlers run just between
        // onResume and onPause, so the name is refreshed here to catch a login change made while
        // paused.
        super.onResume();
        updateUserName();
        CommBus.getInstance().register(this);
    }

    @Override
    public void onPause() {
        CommBus.getInstance().unregister(this);
        super.onPause();
    }

    /**
     * If the drawer is open, close it and return true. Otherwise return false.
     *
     * @return whether the back press was handled
     */
    public boolean onBackPressed() {
        boolean handled = false;
        if (isDrawerOpen()) {
            closeDrawer();
            handled = true;
        }

        return handled;
    }

    protected boolean isDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    protected void closeDrawer() {
        // Checked first so that asking an already closed drawer to close does nothing.
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    private void updateUserName() {
        Me me = Me.getMe();
        // With no identity, null is passed and setUserName turns it into an empty name.
        setUserName((me==null) ? null : me.getAccountName());
    }

    protected void setUserName(String username) {
        // Null and empty both become "", so the welcome string is still formatted, just with the
        // name left blank.
        if (TextUtils.isEmpty(username)) {
            username = "";
        }

        TextView welcome = (TextView) mRootView.findViewById(R.id.welcome_username);
        welcome.setText(
                getResources().getString(R.string.navigation_drawer_welcome_user, username)
        );

        // The entitlement rules decide which of welcome, sign-in and sign-out appear, so each name
        // change re-evaluates all three.
        updateVisibility(welcome);
        updateVisibility(mRootView.findViewById(R.id.signin));
        updateVisibility(mRootView.findViewById(R.id.signout));
    }

    private void updateVisibility(View view) {
        // GONE rather than INVISIBLE, so a hidden row takes no space in the menu.
        view.setVisibility(sNavEntitlementRules.isVisibileForEntitlement(view) ? View.VISIBLE : View.GONE);
    }

    /**
     * A single listener serves every row; onClick tells them apart by view id. Protected so a
     * subclass can override it.
     */
    protected void setup() {
        mRootView.findViewById(R.id.signin).setOnClickListener(this);
        mRootView.findViewById(R.id.welcome_username).setOnClickListener(this);
        mRootView.findViewById(R.id.signout).setOnClickListener(this);
        mRootView.findViewById(R.id.mychannel).setOnClickListener(this);
        mRootView.findViewById(R.id.highlights).setOnClickListener(this);
        mRootView.findViewById(R.id.history).setOnClickListener(this);
        mRootView.findViewById(R.id.settings).setOnClickListener(this);
        mRootView.findViewById(R.id.nfl_mobile).setOnClickListener(this);
        mRootView.findViewById(R.id.nfl_fantasy).setOnClickListener(this);
        mRootView.findViewById(R.id.help_faq).setOnClickListener(this);
        mRootView.findViewById(R.id.terms_conditions).setOnClickListener(this);
        mRootView.findViewById(R.id.privacy_policy).setOnClickListener(this);
        mRootView.findViewById(R.id.feedback).setOnClickListener(this);
        mRootView.findViewById(R.id.rate_app).setOnClickListener(this);
        mRootView.findViewById(R.id.live).setOnClickListener(this);

        mIsPhone = Util.isPhoneMode(getActivity());
    }

    public void setDrawerLayout(DrawerLayout drawerLayout) {
        mDrawerLayout = drawerLayout;
        // setDrawerListener keeps one listener, so this fragment replaces any earlier one;
        // onDrawerClosed depends on it to post the pending event.
        mDrawerLayout.setDrawerListener(this);
    }

    protected void signin() {
        // Posts the channel browser directly, only when the sign-in flow emits Entitled; any other
        // promotion result leaves the screen as it is.
        sNavEntitlementRules.signin().subscribe(new Action1<BaseEntitlementRules.EntitlementPromotion>() {
            @Override
            public void call(BaseEntitlementRules.EntitlementPromotion entitlementPromotion) {
                if (entitlementPromotion == BaseEntitlementRules.EntitlementPromotion.Entitled)
                    CommBus.getInstance().post(new ChannelBrowserNavigationEvent());
            }
        });
    }

    protected void signout() {
        // Asks for confirmation first; only the POSITIVE button logs out, and cancelling changes
        // nothing.
        Observable<GenericObservableDialogFragment.ButtonId>  mObservable = mFragmentUtils.showObservableDialog(
                getString(R.string.logout_intercept_title),
                getString(R.string.logout_intercept_body),
                true,
                getString(R.string.logout_intercept_ok),
                getString(android.R.string.cancel));
        mObservable.subscribe(new Action1<GenericObservableDialogFragment.ButtonId>() {
            @Override
            public void call(GenericObservableDialogFragment.ButtonId buttonId) {
                if(buttonId == GenericObservableDialogFragment.ButtonId.POSITIVE) {
                    Activity activity = getActivity();
                    Me identity = Me.getMe();
                    // Logout runs only when an identity exists, but the trial flag below is reset
                    // either way.
                    if (identity != null) {
                        UserManager.logout(activity);
                    }
                    //Reset highlights free trial flag
                    SharedPreferences sharedPref = getActivity().getPreferences(Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    if (editor != null) {
                        editor.putBoolean(getString(R.string.highlights_free_trial_preferences), false);
                        editor.apply();
                    }
                    // Hides the free badge at once rather than waiting for a new config event.
                    updateHighlightsFreeTrial(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Every text row's label is logged to analytics before its action runs.
        if (v instanceof TextView) {
            String link = ((TextView) v).getText().toString();
            AnalyticEventWatcher.getInstance().logLinkClick(getString(R.string.site_section_menu), link);
        }

        switch (v.getId()) {
            case R.id.signin:
                signin();
                break;
            case R.id.mychannel:
                Logger.d(TAG, "Launching the Channel Browser.");
                // Not posted here; onDrawerClosed posts it after the drawer closes.
                mEvent = new ChannelBrowserNavigationEvent();
                break;
            case R.id.live:
                mEvent = new LiveNavigationEvent();
                break;
            case R.id.highlights:
                    // Posted from the callback instead of through mEvent, so navigation happens
                    // whenever the check emits Entitled, not tied to the drawer close.
                    sHighlightEntitlementRules.checkEntitlement().subscribe(new Action1<BaseEntitlementRules.EntitlementPromotion>() {
                        @Override
                        public void call(BaseEntitlementRules.EntitlementPromotion entitlement) {
                             if (entitlement == BaseEntitlementRules.EntitlementPromotion.Entitled)
                                CommBus.getInstance().post(new GameDayNavigationEvent());
                        }
                    });
                break;
            case R.id.history:
                 sHistoryEntitlementRules.checkEntitlement().subscribe(new Action1<BaseEntitlementRules.EntitlementPromotion>() {
                    @Override
                    public void call(BaseEntitlementRules.EntitlementPromotion entitlement) {
                         if (entitlement == BaseEntitlementRules.EntitlementPromotion.Entitled)
                             CommBus.getInstance().post(new HistoryNavigationEvent());
                    }
                });
                break;
            case R.id.settings:
                mEvent = new SettingsNavigationEvent();
                break;
            case R.id.nfl_mobile:
                // Starts an outside activity straight away for a view intent instead of deferring
                // to the drawer close.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.sports-league.example/m/app?icampaign=mainapp_free_videoapp_mainmenu_button")));
                break;
            case R.id.nfl_fantasy:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.sports-league.example/m/ff?icampaign=fantasy_free_videoapp_mainmenu_button")));
                break;
            case R.id.help_faq:
                // Phones get a help screen after the drawer closes; other devices get a dialog
                // immediately under the tag helpModal.
                if (mIsPhone) {
                    mEvent = new HelpNavigationEvent();
                } else {
                    HelpDialogFragment helpDialogFragment = new HelpDialogFragment();
                    helpDialogFragment.show(getFragmentManager(), "helpModal");
                }
                break;
            case R.id.terms_conditions:
                if (mIsPhone) {
                    mEvent = new TermsConditionsNavigationEvent();
                } else {
                    TermsConditionDialogFragment termsConditionDialogFragment = new TermsConditionDialogFragment();
                    termsConditionDialogFragment.show(getFragmentManager(), "termsModal");
                }
                break;
            case R.id.privacy_policy:
                // The same address feeds either the webview screen event or the dialog's
                // WEBVIEW_URL argument.
                String privacyUrl = "http://www.sports-league.example/help/privacy?template=blank&confirm=true";
                if (mIsPhone) {
                    mEvent = new WebviewNavigationEvent(privacyUrl);
                } else {
                    WebviewDialogFragment webviewDialogFragment = new WebviewDialogFragment();
                    Bundle args = new Bundle();
                    args.putString("WEBVIEW_URL", privacyUrl);
                    webviewDialogFragment.setArguments(args);
                    webviewDialogFragment.show(getFragmentManager(), "privacyModal");
                }
                break;
            case R.id.feedback:
                if (mIsPhone) {
                    mEvent = new FeedbackNavigationEvent();
                } else {
                    FeedbackDialogFragment feedbackDialogFragment = new FeedbackDialogFragment();
                    feedbackDialogFragment.show(getFragmentManager(), "feedbackModal");
                }
                break;
            case R.id.rate_app:
                // Tries the store app's scheme first; if no activity handles it, falls back to a
                // web page built from the running package name.
                Uri uri = Uri.parse("market://details?id=com.callerix.now");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                }
                break;
            case R.id.signout:
                signout();
                break;
            default:
                break;
        }

        // Closing here fires onDrawerClosed, which posts any mEvent set above; with no drawer set,
        // the event stays pending until a later close.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawers();
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {
        //report the menu page as opened to analytics
        AnalyticEventWatcher.getInstance().onPageOpened(getString(R.string.site_section_menu), getString(R.string.site_subsection_menu), getString(R.string.page_type_menu), null);

    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Posting on close rather than in onClick makes navigation wait until the close animation
        // ends.
        postExistingEvent();
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    protected void postExistingEvent() {
        // Cleared after posting so a later close with no new tap posts nothing.
        if (mEvent != null) {
            CommBus.getInstance().post(mEvent);
            mEvent = null;
        }
    }

    /**
     * Delivered on the main thread while registered, so the badge view can be changed directly.
     */
    public void onEventMainThread(@NonNull final LiveEventsCounterUpdateEvent event) {
        updateLiveEventsCounter(event.getLiveEventsCount());
    }

    private void updateLiveEventsCounter(int alertCount) {
        TextView alertCountTextView = (TextView) mRootView.findViewById(R.id.alert_badge);
        // Zero hides the badge but keeps its space (INVISIBLE); any other count, for example 3, is
        // shown as the text "3".
        if (alertCount == 0) {
            alertCountTextView.setVisibility(View.INVISIBLE);
        } else {
            alertCountTextView.setVisibility(View.VISIBLE);
            alertCountTextView.setText(String.valueOf(alertCount) );
        }
    }

    public void onEventMainThread(@NonNull final AppConfigEvent event){
        // The highlight rules decide from the config whether the trial is on; this result is not
        // written to preferences.
        updateHighlightsFreeTrial(sHighlightEntitlementRules.isEnabledHighlightsTrial(event));
    }

    private void updateHighlightsFreeTrial(boolean enabled) {
        TextView freeBadge = (TextView) mRootView.findViewById(R.id.free_badge);
        freeBadge.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    public void onEventMainThread(@NonNull final LoginEvent event) {
        switch (event.getStatus()) {
            // Login and logout both refresh the name and the sign-in and sign-out rows; any other
            // status is ignored.
            case LOGGED_OUT:
            case LOGGED_IN:
                updateUserName();
                break;
        }
    }

}
