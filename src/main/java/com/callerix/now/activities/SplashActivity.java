/*
 * Shows the launch screen and moves on to MainActivity once a login attempt has finished. A Timer
 * first checks 2 s after onPostCreate and then every second. Each check proceeds only when
 * mProceed is true and the last LoginEvent received has status LOGIN_ERROR or LOGGED_IN; it then
 * calls endSplashScreen and cancels the timer. On a network that is neither Wi-Fi nor Ethernet, a
 * warning dialog clears mProceed until its OK button is pressed. Bus registration and config
 * polling run only between onResumeFragments and onPause.
 */
package com.callerix.now.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;

import com.crittercism.app.Crittercism;
import com.crittercism.app.CrittercismConfig;
import com.callerix.now.R;
import com.callerix.now.activities.base.BaseActivity;
import com.callerix.now.ads.onloader.OnLoaderAdSchedule;
import com.callerix.now.ads.preroll.PreRollAdSchedule;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.common.CommBus;
import com.callerix.now.events.AppConfigEvent;
import com.callerix.now.events.login.LoginEvent;
import com.callerix.now.events.navigation.ChannelBrowserNavigationEvent;
import com.callerix.now.fragments.GenericInterruptDialogFragment;
import com.callerix.now.services.ConfigService;
import com.callerix.now.sync.UserManager;
import com.callerix.now.util.Util;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * What the user sees when they launch up the app.
 *
 */
public class SplashActivity extends BaseActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();

    private static final String DIALOG_TAG = "SlowNet";
    private static final String DATA_WARNING = "CellDataWarning";

    /**
     * The first check runs 2000 ms after scheduling and later checks run 1000 ms apart, so the
     * screen stays up at least 2 s; a login finished at 2.5 s is picked up at the 3 s check.
     */
    private static final int TIMER_DELAY = 2000;
    private static final int TIMER_RETRY = 1000;

    /**
     * Written on the main thread and read on the Timer thread, so it is an AtomicBoolean.
     */
    private final AtomicBoolean mProceed = new AtomicBoolean(true);
    /**
     * Keeps the single Timer from getting a second task if onPostCreate runs again for this
     * instance.
     */
    private boolean mIsTimerScheduled;
    private Timer mTimer;

    /**
     * Set on the main thread by onEventMainThread and read by the timer task; it stays null until
     * the first LoginEvent arrives.
     */
    private LoginEvent mLoginEvent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Check if the device is a phone and set orientation to portrait
        if (Util.isPhoneMode(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.activity_splash);

        //initialize crittercism
        CrittercismConfig crittercismConfig = new CrittercismConfig();
        crittercismConfig.setLogcatReportingEnabled(true);
        crittercismConfig.setNdkCrashReportingEnabled(true);
        // The library takes only a well-formed id (24 hex digits); this one reports to no app.
        Crittercism.initialize(getApplicationContext(), "000000000000000000000000", crittercismConfig);

        SharedPreferences settings = getSharedPreferences("NFLNOW_APP", MODE_PRIVATE);
        // overlay_seen is reset to false on every launch, and commit() writes it synchronously.
        settings.edit().putBoolean(getString(R.string.overlay_seen), false).commit();

        mTimer = new Timer("EndSplashTimer");
        mIsTimerScheduled = false;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!mIsTimerScheduled) {
            mIsTimerScheduled = true;

            //scheduling the timer here ensures our feet are on the platform
            //running it immediately doesn't have the same guarantee
            if (mTimer != null) {
                // Scheduling happens after onCreate has finished, so the views and fields above
                // are in place when the task first runs.
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Reads the field once, so the null check and both status checks see the
                        // same event.
                        LoginEvent event = mLoginEvent;
                        if (mProceed.get() && event != null
                                && (LoginEvent.LoginStatus.LOGIN_ERROR.equals(event.getStatus())
                                || LoginEvent.LoginStatus.LOGGED_IN.equals(event.getStatus()))) {
                            endSplashScreen();
                            // Cancelling from inside the task stops later checks even when
                            // endSplashScreen skipped navigation because of a forced upgrade.
                            cancelTimer();
                        }
                    }
                }, TIMER_DELAY, TIMER_RETRY);
            }
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        // start polling for the latest configuration
        startService(ConfigService.getStartPollingIntent(this));

        // Registered here and unregistered in onPause, so login and config events reach this
        // activity only while it is resumed.
        CommBus.getInstance().registerSticky(this);

        // Once the warning has been acknowledged, it is never shown again on later launches.
        if (!hasUserBeenWarnedAboutData()) {
            NetworkInfo info = mNetManager.getActiveNetworkInfo();
            // With no active network, info is null and nothing is shown here; the base class shows
            // its own no-network dialog.
            if (info != null) {
                int type = info.getType();
                //if we're not on wifi or ethernet we have to get a message out to the user
                //that bad things may happen...
                if (type != ConnectivityManager.TYPE_WIFI
                        && type != ConnectivityManager.TYPE_ETHERNET) {
                    showSlowNetworkWarning();
                }
            }
        }

        String siteSection = getString(R.string.site_section_launch);
        String subSection = getString(R.string.site_subsection_launch_graphic);
        String pageType = getString(R.string.page_type_launch);
        AnalyticEventWatcher.getInstance().onPageOpened(siteSection, subSection, pageType, null);
    }

    /**
     * mTimer is set to null afterwards, so a later call, such as the one in onDestroy, does
     * nothing.
     */
    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        GenericInterruptDialogFragment noNetInterrupt = getSlowNetworkIntercept();
        // With no warning dialog attached, for example after it was dismissed without the OK
        // button, the timer may proceed again.
        if (noNetInterrupt == null) {
            mProceed.set(true);
        }
    }

    private void showSlowNetworkWarning() {
        GenericInterruptDialogFragment slowNetInterrupt = getSlowNetworkIntercept();
        // Looks the dialog up by DIALOG_TAG first, so repeated resumes never stack a second copy.
        if (slowNetInterrupt == null) {
            Resources values = getResources();
            String title = values.getString(R.string.network_slow_title);
            String message = values.getString(R.string.network_slow_text);
            String okText = values.getString(R.string.network_ok_button);
            String wifiSettings = values.getString(R.string.network_settings_button);

            slowNetInterrupt = GenericInterruptDialogFragment.newInstance(title, message);
            slowNetInterrupt.setPositiveButton(okText, new GenericInterruptDialogFragment.OnClickListener() {
                @Override
                public void onClick(GenericInterruptDialogFragment dlg) {
                    mProceed.set(true);
                    // Saves the acknowledgement so hasUserBeenWarnedAboutData returns true from
                    // now on.
                    markDataWarningDismissed();
                    dlg.dismiss();
                    mProceed.set(true);
                }
            });

            slowNetInterrupt.setOptionalButton(wifiSettings, new GenericInterruptDialogFragment.OnClickListener() {
                @Override
                public void onClick(GenericInterruptDialogFragment dlg) {
                    // Opens Wi-Fi settings but leaves the dialog up, so mProceed stays false until
                    // OK is pressed.
                    Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(wifiIntent);
                }
            });
            slowNetInterrupt.show(getSupportFragmentManager(), DIALOG_TAG);
            // Blocks the timer task while the dialog is showing.
            mProceed.set(false);
        }
    }

    @Override
    protected void onPause() {
        CommBus.getInstance().unregister(this);

        // stop the polling once we hide this activity
        startService(ConfigService.getStopPollingIntent(this));
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelTimer();
    }

    private void markDataWarningDismissed() {
        SharedPreferences settings = getSharedPreferences("NFLNOW_APP", MODE_PRIVATE);
        // apply() writes asynchronously, unlike the commit() in onCreate.
        settings.edit().putBoolean(DATA_WARNING, true).apply();
    }

    private boolean hasUserBeenWarnedAboutData() {
        SharedPreferences settings = getSharedPreferences("NFLNOW_APP", MODE_PRIVATE);
        // Defaults to false, so a fresh install checks the network type.
        return settings.getBoolean(DATA_WARNING, false);
    }

    // Using AppConfigEvent to indicate credentials have been refreshed.
    public void onEvent(AppConfigEvent event) {
        UserManager.loadCredentials();
    }

    /**
     * The lock guards only this write; the timer task reads mLoginEvent without it.
     */
    public synchronized void onEventMainThread(LoginEvent event) {
        mLoginEvent = event;
    }

    /**
     * The brains of the operation. This method determines next action when app first starts.
     */
    private void endSplashScreen() {
        // mIsForceUpgrading is set by the base class when the configured minimum version exceeds
        // this app's; then nothing happens here and the timer is still cancelled, leaving the
        // upgrade dialog in charge.
        if (!mIsForceUpgrading) {
            // The opening-ad flag and the pre-roll watch time are reset before the main screen
            // opens.
            OnLoaderAdSchedule.getInstance(this).setHasShownOpeningAd(false);

            //We need the reset the time watched for every video we watch
            PreRollAdSchedule.getInstance(this).resetVideoWatchedTime();

            // Once the login attempt has finished (successfully or with an error), go to the main screen.
            if (LoginEvent.LoginStatus.LOGIN_ERROR.equals(mLoginEvent.getStatus()) ||
                LoginEvent.LoginStatus.LOGGED_IN.equals(mLoginEvent.getStatus())) {

                // Reached only for LOGIN_ERROR or LOGGED_IN. The timer waits for one of these
                // statuses before calling this method.
                Intent i = new Intent(this, MainActivity.class);
                i.putExtra("NAVIGATION_PROPERTIES", (new ChannelBrowserNavigationEvent()).getScreenProperties(this));
                // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing MainActivity in the
                // task, and finish() drops the splash screen from the back stack.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                finish();
                startActivity(i);
            }
        }
    }

    private GenericInterruptDialogFragment getSlowNetworkIntercept() {
        // Returns null when no dialog has been added with DIALOG_TAG.
        GenericInterruptDialogFragment intercept = (GenericInterruptDialogFragment)
                getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        return intercept;
    }
}
