/*
 * Lets the user turn four message kinds on or off with switches and keeps them in step with the
 * server's preference store. On first creation it fetches the user's preferences behind a loading
 * overlay. LoadPrefObserver then unchecks each switch whose type appears in an exclusion list and
 * leaves the others as laid out. After that, each user toggle updates the switch's label, sends an
 * include or exclude request for that type, and usually logs an analytics click. Network work runs
 * on the IO scheduler and results come back on the main thread, where views can be touched.
 */
package com.callerix.now.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.callerix.now.R;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.api.nflnow.NFLNowApiClient;
import com.callerix.now.api.nflnow.model.preferences.MessagingPreferences;
import com.callerix.now.api.nflnow.model.preferences.UserPreferences;
import com.callerix.now.fragments.base.BaseFragment;
import com.callerix.now.net.functions.RetryFunc;
import com.callerix.now.observers.NetworkAwareObserver;
import com.callerix.now.util.Logger;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SettingsAlertsFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "SettingsAlertsFragment";

    /**
     * Type keys sent in include and exclude requests and compared with the server's exclusion
     * lists. PUSH_TYPE belongs to the notification list, and the other three belong to the
     * app-alert list.
     */
    private static final String PUSH_TYPE = "PUSH_TYPE";
    private static final String NOTIFICATION_TYPE = "NOTIFICATION_TYPE";
    private static final String PERSONALIZED_TYPE = "PERSONALIZED_TYPE";
    private static final String SOUND_TYPE = "SOUND_TYPE";

    /**
     * Kept so that LoadPrefObserver can look up the switches when the preferences arrive later.
     */
    private View mRoot;
    private TextView mPushTextView;
    private TextView mNotificationTextView;
    private TextView mPersonalizationTextView;
    private TextView mSoundTextView;


    private NFLNowApiClient mNFLNowApiClient;
    /**
     * Handle for the preferences load, used by onDestroyView to cancel it. Include and exclude
     * requests are not stored here.
     */
    private Subscription mLoadSubscription;

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        mRoot = inflater.inflate(R.layout.fragment_settings_alerts, container, false);

        // The fragment itself listens to all four switches, and onCheckedChanged tells them apart
        // by view id.
        final Switch pushSwitch = (Switch) mRoot.findViewById(R.id.settings_alerts_push_switch);
        pushSwitch.setOnCheckedChangeListener(this);

        final Switch interAppSwitch = (Switch) mRoot.findViewById(R.id.settings_app_notification_switch);
        interAppSwitch.setOnCheckedChangeListener(this);

        final Switch intraAppSwitch = (Switch) mRoot.findViewById(R.id.settings_app_personalized_switch);
        intraAppSwitch.setOnCheckedChangeListener(this);

        final Switch appSoundSwitch = (Switch) mRoot.findViewById(R.id.settings_app_sound_switch);
        appSoundSwitch.setOnCheckedChangeListener(this);

        mPushTextView = (TextView) mRoot.findViewById(R.id.settings_alerts_push_text_view);
        mNotificationTextView = (TextView) mRoot.findViewById(R.id.settings_app_notification_text_view);
        mPersonalizationTextView = (TextView) mRoot.findViewById(R.id.settings_app_personalized_text_view);
        mSoundTextView = (TextView) mRoot.findViewById(R.id.settings_app_sound_text_view);

        mNFLNowApiClient = NFLNowApiClient.buildNFLPreferencesClient();

        // Only a fresh creation loads from the server. When savedInstanceState is present, no
        // request is made and the switches keep whatever state the view already has.
        if (null == savedInstanceState) {
            loadUserPreferences();
        }

        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports a page view on every resume, not only the first display, so coming back to this
        // page counts again.
        AnalyticEventWatcher.getInstance().onPageOpened(getString(R.string.site_section_settings),
                getString(R.string.site_subsection_alerts), getString(R.string.page_type_settings), null);
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing stops LoadPrefObserver from receiving onCompleted or onError, which
        // normally dismiss the overlay, so it is dismissed here instead. A load that already
        // finished is unsubscribed and skips this.
        if (mLoadSubscription != null && !mLoadSubscription.isUnsubscribed()) {
            mLoadSubscription.unsubscribe();
            mFragmentUtils.dismissLoadingOverlay();
        }
        super.onDestroyView();
    }

    private void loadUserPreferences() {
        Logger.d(TAG, "Loading user preferences");

        // The overlay stays up until LoadPrefObserver's onCompleted or onError runs, or until
        // onDestroyView cancels the load.
        mFragmentUtils.showLoadingOverlay();

        // The request runs on the IO scheduler, and its result is delivered on the main thread
        // because LoadPrefObserver changes views.
        mLoadSubscription = mNFLNowApiClient.getPreferences()
                .retry(new RetryFunc(getActivity(), true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoadPrefObserver());
    }

    /**
     * LoadPrefObserver detaches this listener while it applies loaded exclusions, so only user
     * changes reach it.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each case does the same steps for one switch: it sets the label text, then sends include
        // when checked or exclude when unchecked. Nothing here moves the switch back if the
        // request fails.
        switch (buttonView.getId()) {
            case R.id.settings_alerts_push_switch:

                if (isChecked) {
                    mPushTextView.setText(R.string.settings_alerts_push_notification_off);

                    // Push uses the notification include and exclude calls, while the other three
                    // switches use the app-alert calls.
                    mNFLNowApiClient.includeNotification(PUSH_TYPE)
                            .retry(new RetryFunc(getActivity(), true))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new SubmissionObserver());
                    AnalyticEventWatcher.getInstance().logLinkClick(getString(R.string.site_subsection_alerts),
                            getString(R.string.omniture_value_push_notifications_on));

                } else {
                    mPushTextView.setText(R.string.settings_alerts_push_notification_on);

                    mNFLNowApiClient.excludeNotification(PUSH_TYPE)
                            .retry(new RetryFunc(getActivity(), true))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new SubmissionObserver());
                    AnalyticEventWatcher.getInstance().logLinkClick(getString(R.string.site_subsection_alerts),
                            getString(R.string.omniture_value_push_notifications_off));
                }

                break;
            case R.id.settings_app_notification_switch:
                if (isChecked) {
                    mNotificationTextView.setText(R.string.settings_alerts_app_notification_off);

                    mNFLNowApiClient.includeAppAlert(NOTIFICATION_TYPE)
                            .retry(new RetryFunc(getActivity(), true))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new SubmissionObserver());
                    AnalyticEventWatcher.getInstance().logLinkClick(getString(R.string.site_subsection_alerts),
                            getString(R.string.omniture_value_in_app_notifications_on));


                } else {
                    mNotificationTextView.setText(R.string.settings_alerts_app_notification_on);

                    mNFLNowApiClient.excludeAppAlert(NOTIFICATION_TYPE)
                            .retry(new RetryFunc(getActivity(), true))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new SubmissionObserver());
                    AnalyticEventWatcher.getInstance().logLinkClick(getString(R.string.site_subsection_alerts),
                            getString(R.string.omniture_value_in_app_notifications_off));
                }

                break;
            case R.id.settings_app_personalized_switch:
                if (isChecked) {
                    mPersonalizationTextView.setText(R.string.settings_alerts_personalized_notification_off);

                    mNFLNowApiClient.includeAppAlert(PERSONALIZED_TYPE)
                            .retry(new RetryFunc(getActivity(), true))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new SubmissionObserver());
                    AnalyticEventWatcher.getInstance().logLinkClick(getString(R.string.site_subsection_alerts),
                            getString(R.string.omniture_value_email_notifications_on));
                } else {
                    mPersonalizationTextView.setText(R.string.settings_alerts_personalized_notification_on);

                    mNFLNowApiClient.excludeAppAlert(PERSONALIZED_TYPE)
                            .retry(new RetryFunc(getActivity(), true))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new SubmissionObserver());
                    AnalyticEventWatcher.getInstance().logLinkClick(getString(R.string.site_subsection_alerts),
                            getString(R.string.omniture_value_email_notifications_off));
                }

                break;
            // The sound switch sends its request but, unlike the other three, logs no link click.
            case R.id.settings_app_sound_switch:
                if (isChecked) {
                    mSoundTextView.setText(R.string.settings_alerts_sound_notification_off);

                    mNFLNowApiClient.includeAppAlert(SOUND_TYPE)
                            .retry(new RetryFunc(getActivity(), true))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new SubmissionObserver());
                } else {
                    mSoundTextView.setText(R.string.settings_alerts_sound_notification_on);

                    mNFLNowApiClient.excludeAppAlert(SOUND_TYPE)
                            .retry(new RetryFunc(getActivity(), true))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new SubmissionObserver());
                }
                break;
        }
    }

    /**
     * Receives the results of include and exclude requests. Success is ignored, and onError is
     * left to NetworkAwareObserver. Being static, it holds no reference to the fragment.
     */
    private static final class SubmissionObserver extends NetworkAwareObserver<Void> {
        @Override
        public void onCompleted() {
            //do nothing
        }

        @Override
        public void onNext(Void aVoid) {
            //do nothing
        }

    }

    /**
     * Non-static so it can reach mRoot, the text views and the overlay helper of the fragment that
     * started the load.
     */
    private final class LoadPrefObserver extends NetworkAwareObserver<UserPreferences> {
        @Override
        public void onCompleted() {
            mFragmentUtils.dismissLoadingOverlay();
        }

        @Override
        public void onError(final Throwable e) {
            // The base error handling runs first, then the overlay is dismissed, since onCompleted
            // is not delivered after an error.
            super.onError(e);

            mFragmentUtils.dismissLoadingOverlay();
        }

        @Override
        public void onNext(final UserPreferences userPreferences) {

            final MessagingPreferences messagingPref = userPreferences.getMessagingPref();
            final String[] excludedNotifications;
            final String[] excludedAppAlerts;
            // A missing messaging block is treated as two empty lists, so no switch is unchecked
            // and all of them stay as laid out.
            if(messagingPref == null){
                excludedNotifications = new String[0];
                excludedAppAlerts = new String[0];

            }else {
                excludedNotifications = messagingPref.getExcludedNotifications();
                excludedAppAlerts = messagingPref.getExcludedAppAlerts();
            }
            Logger.d(TAG, "Notification types have not been defined. All notifications will be on by default");

            // Only PUSH_TYPE is looked for in this list, and other values are ignored. A duplicate
            // entry just repeats the same uncheck.
            for (String excluded : excludedNotifications) {
                if (PUSH_TYPE.equals(excluded)) {
                    final Switch pushSwitch = (Switch) mRoot.findViewById(R.id.settings_alerts_push_switch);
                    // Detaching the listener also stops the load from sending an exclude request
                    // and an analytics click back for a value that came from the server.
                    pushSwitch.setOnCheckedChangeListener(null);
                    pushSwitch.setChecked(false);
                    pushSwitch.setOnCheckedChangeListener(SettingsAlertsFragment.this);
                    // Sets the same label text that onCheckedChanged sets when the user turns push
                    // off.
                    mPushTextView.setText(R.string.settings_alerts_push_notification_on);
                }
            }

            // Example: excludedAppAlerts of {SOUND_TYPE, X} unchecks only the sound switch,
            // because X matches no branch. Switches whose types are absent are never set to
            // checked here, so they keep their layout default.
            for (String excluded : excludedAppAlerts) {

                if (NOTIFICATION_TYPE.equals(excluded)) {
                    final Switch interAppSwitch = (Switch) mRoot.findViewById(R.id.settings_app_notification_switch);
                    interAppSwitch.setOnCheckedChangeListener(null);
                    interAppSwitch.setChecked(false);
                    interAppSwitch.setOnCheckedChangeListener(SettingsAlertsFragment.this);
                    mNotificationTextView.setText(R.string.settings_alerts_app_notification_on);
                } else if (PERSONALIZED_TYPE.equals(excluded)) {
                    final Switch intraAppSwitch = (Switch) mRoot.findViewById(R.id.settings_app_personalized_switch);
                    intraAppSwitch.setOnCheckedChangeListener(null);
                    intraAppSwitch.setChecked(false);
                    intraAppSwitch.setOnCheckedChangeListener(SettingsAlertsFragment.this);
                    mPersonalizationTextView.setText(R.string.settings_alerts_personalized_notification_on);
                } else if (SOUND_TYPE.equals(excluded)) {
                    final Switch appSoundSwitch = (Switch) mRoot.findViewById(R.id.settings_app_sound_switch);
                    appSoundSwitch.setOnCheckedChangeListener(null);
                    appSoundSwitch.setChecked(false);
                    appSoundSwitch.setOnCheckedChangeListener(SettingsAlertsFragment.this);
                    mSoundTextView.setText(R.string.settings_alerts_sound_notification_on);
                }
            }
        }

    }
}
