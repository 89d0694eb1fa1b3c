package com.callerix.now.activities.base;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.adobe.mobile.Config;
import com.devspark.appmsg.AppMsg;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.callerix.now.R;
import com.callerix.now.api.alerts.AlertsApiClient;
import com.callerix.now.api.config.model.AppConfig;
import com.callerix.now.api.config.model.MinimumSupportedVersions;
import com.callerix.now.common.NetworkStateBus;
import com.callerix.now.common.NflNowApplication;
import com.callerix.now.common.PicLoader;
import com.callerix.now.common.TypefaceCache;
import com.callerix.now.events.AppConfigEvent;
import com.callerix.now.events.NetworkEvent;
import com.callerix.now.fragments.GenericInterruptDialogFragment;
import com.callerix.now.util.Logger;
import com.callerix.now.util.Upgrade;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * Base class for the {@link android.app.Activity} instances in this package. This ensures
 * that common elements are created and inflated, etc.
 */

public abstract class BaseActivity extends BaseDeviceActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();
    private static final String AMAZON_MANUFACTURED_DEVICE = "amazon";
    private static final String GCM_TAG = "GCM:" + TAG;

    private static final String CONN_FRAG_TAG = "NetworkIntercept";
    private static final String UPGRADE_FRAG_TAG = "UpgradeIntercept";

    /**
     * The first argument is the display time in milliseconds; the second is the background colour.
     */
    private static final AppMsg.Style ERROR_STYLE = new AppMsg.Style(2000, R.color.nflnow_error_dropdown_red);
    private static final AppMsg.Style ALERT_STYLE = new AppMsg.Style(2000, R.color.nflnow_dropdown_black);
    private static final int ALERT_DURATION = 2000; //2 seconds
    /**
     * Flags of 0 return only basic package fields, which is enough for versionCode.
     */
    private static final int NO_FLAGS = 0;
    /**
     * Dims the content behind the loading overlay to 70%.
     */
    private static final float ALPHA_DIM  = .7f;

    public enum DeviceType {
        GOOGLE_DEVICE, AMAZON_DEVICE
    }

    /**
     * Set true when the server minimum exceeds the installed versionCode, and never reset in this
     * class. SplashActivity reads it to stop navigating.
     */
    protected boolean mIsForceUpgrading = false;
    protected ConnectivityManager mNetManager;
    /**
     * Covers the gap between show() and the fragment becoming findable by tag, so two close
     * disconnect signals create one dialog.
     */
    protected boolean mIsNoDataDialogUp;
    private Dialog mLoadingOverlay;

    /**
     * Whether lifecycle analytics data is currently being collected.
     */
    private boolean mIsAnalyticsReady;

    /**
     * The audio manager used to request and abandon audio focus.
     * */
    private AudioManager mAudioManager;

    /**
     * An audio change listener, so we can act on audio focus (or loss thereof.)
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener;

    /**
     * A Google Cloud Messaging instance for handling push notifications.
     */
    private GoogleCloudMessaging mGcm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subclasses can still override this after super.onCreate, as SplashActivity does.
        if (getResources().getBoolean(R.bool.landscape_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        PicLoader.init(getApplicationContext());

        // set the ActionBar icon
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setIcon(R.drawable.ab_now_logo);
        }
        mIsNoDataDialogUp = false;
        mIsAnalyticsReady = false;

        // Nulled in onDestroy. onPostResume and isNetworkDown dereference it.
        mNetManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        // Passing true shows a Play Services dialog or an error message on every resume where
        // services are unavailable. Amazon devices skip the check.
        isGooglePlayServicesInstalled(true);
        // The flag pairs this call with the pause in onPause, so each resume/pause cycle calls
        // each of them once.
        if (!mIsAnalyticsReady) {
            Config.collectLifecycleData();
            mIsAnalyticsReady = true;
        }

        // adding an audio listener so we can adjust audio properly.
        addAudioFocusListener();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Reads the current network state directly, so the dialog matches reality on resume before
        // any sticky event arrives.
        handleNetworkChange(mNetManager.getActiveNetworkInfo() == null);

        EventBus netBus = NetworkStateBus.getInstance();
        // greenrobot EventBus throws if the same subscriber registers twice.
        if (!netBus.isRegistered(this)) {
            netBus.registerSticky(this);
        }
    }

    @Override
    protected void onPause() {
        EventBus netBus = NetworkStateBus.getInstance();
        if (netBus.isRegistered(this)) {
            netBus.unregister(this);
        }

        if (mIsAnalyticsReady) {
            Config.pauseCollectingLifecycleData();
            mIsAnalyticsReady = false;
        }

        //clear the audio listener
        removeAudioFocusListener();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        AppMsg.cancelAll();
        mNetManager = null;
        super.onDestroy();
    }

    /**
     * Handles an updated {@link AppConfigEvent}: registers for push notifications if needed and
     * checks whether the user must upgrade the app.
     */
    public void onEventMainThread(@NonNull AppConfigEvent event) {

        // The following rules are checked:
        // 1) There is actually a configured version
        // 2) that version is greater than the application's version
        //
        // If both of these are true, we need to handle an update to the app.
        AppConfig config = event.getUpdatedConfig();

        // With no config, both GCM registration and the upgrade check are skipped.
        if (config == null) {
            Logger.d(TAG, "no configuration, ignoring upgrade path");
            return;
        }

        // Register for GCM if there is no valid registration ID yet.
        // If this is an Amazon-manufactured device, we don't enable GCM support.
        if (isGooglePlayServicesInstalled(false)) {
            // The silent check (false) shows nothing to the user. Amazon devices and devices
            // without Play Services never register.
            mGcm = GoogleCloudMessaging.getInstance(getApplicationContext());

            String regId = getGcmRegistrationId();
            // Empty means no ID is stored or it was stored under an older app version.
            // Registration runs on a background thread.
            if (regId.isEmpty()) {
                registerForGCM();
            }
        }

        MinimumSupportedVersions supportedVersions = config.getSupportedVersions();

        if (supportedVersions == null) {
            Logger.d(TAG, "no minimum supported versions, ignoring upgrade path");
            return;
        }

        String serverVersion = supportedVersions.getPlatformVersion();
        if (serverVersion == null) {
            Logger.d(TAG, "no minimum supported version for this platform, ignoring upgrade path");
            return;
        }

        // Compared as an integer against versionCode. For example, "42" with versionCode 41 forces
        // an upgrade; 42 or higher does not.
        int fromServer;
        try {
            fromServer = Integer.parseInt(serverVersion);
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), NO_FLAGS);
            if (fromServer <= pi.versionCode) {
                Logger.d(TAG, "no upgrade needed");
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Execution falls through to the forced-upgrade path, because no comparison was made.
            Logger.w(TAG, e);
        } catch (NumberFormatException e) {
            // A non-numeric value never forces an upgrade.
            Logger.d(TAG, e, "Unable to parse minimum supported version");
            return;
        }

        // Set before the dialog lookup, so navigation stops even when an upgrade dialog already
        // exists.
        mIsForceUpgrading = true;

        Logger.d(TAG, "Application is out of date. Warning user.");
        // The tag lookup prevents a second dialog when config events repeat.
        GenericInterruptDialogFragment upgradeIntercept = (GenericInterruptDialogFragment)getSupportFragmentManager().findFragmentByTag(UPGRADE_FRAG_TAG);
        if (upgradeIntercept == null) {
            final Resources values = getResources();
            String upgradeTitle = values.getString(R.string.upgrade_title);
            String upgradeText = values.getString(R.string.upgrade_text);

            upgradeIntercept = GenericInterruptDialogFragment.newInstance(upgradeTitle, upgradeText);
            // Not cancelable, so only the buttons close it and both finish this activity.
            upgradeIntercept.setCancelable(false);
            upgradeIntercept.setPositiveButton(values.getString(R.string.upgrade_ok_button), new GenericInterruptDialogFragment.OnClickListener() {
                @Override
                public void onClick(GenericInterruptDialogFragment dlg) {
                    Upgrade.launch(BaseActivity.this);
                    // Both buttons finish this activity.
                    finish();
                }
            });
            upgradeIntercept.setNegativeButton(values.getString(R.string.upgrade_cancel_button), new GenericInterruptDialogFragment.OnClickListener() {
                @Override
                public void onClick(GenericInterruptDialogFragment dlg) {
                    finish();
                }
            });

            upgradeIntercept.show(getSupportFragmentManager(), UPGRADE_FRAG_TAG);
        }
    }

    public void onEventMainThread(@NonNull NetworkEvent event) {
        handleNetworkChange(event.isNotConnected());
    }

    private void handleNetworkChange(boolean isNotConnected) {
        GenericInterruptDialogFragment connection = getNoNetworkIntercept();
        if (isNotConnected) {
            // Both checks are needed: the tag lookup survives recreation, and the flag covers the
            // not-yet-attached fragment.
            if (connection == null && !mIsNoDataDialogUp) {
                mIsNoDataDialogUp = true;
                Logger.d(TAG, "Network is not connected. Warning user.");
                final Resources values = getResources();
                String upgradeTitle = values.getString(R.string.network_failure_title);
                String upgradeText = values.getString(R.string.network_failure_text);
                String wifiSettings = values.getString(R.string.network_settings_button);

                connection = GenericInterruptDialogFragment.newInstance(upgradeTitle, upgradeText);
                // Not cancelable, so only a later connected signal removes it.
                connection.setCancelable(false);
                connection.setOptionalButton(wifiSettings, new GenericInterruptDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(GenericInterruptDialogFragment dlg) {
                        Intent wifiIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        startActivity(wifiIntent);
                    }
                });
                connection.show(getSupportFragmentManager(), CONN_FRAG_TAG);
            }
        } else {
            if (connection != null) {
                // The flag is cleared only together with a dismissal of an attached dialog.
                mIsNoDataDialogUp = false;
                Logger.d(TAG, "Network is live! Removing warning.");
                connection.dismiss();
            }
        }
    }

    /**
     * Set the title of the {@link android.app.ActionBar} in the NFL endzone font.
     *
     * @param resId The string resource ID of the title.
     */
    public void setStylizedTitle(int resId) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(TypefaceCache.getTypefaceSpan(this, "endzone", resId));
        }
    }

    /**
     * Set the title of the {@link android.app.ActionBar} in the NFL endzone font.
     *
     * @param title The title text.
     */
    public void setStylizedTitle(String title) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(TypefaceCache.getTypefaceSpan(this, "endzone", title));
        }
    }

    /**
     * Show an alert message. If this message needs to have a link to <strong>more</strong>
     * information, pass the on click listener here.
     *
     * @param message The {@link android.support.annotation.NonNull} message to show.
     * @param isError A {@code boolean} marking whether this message is an error message.
     * @param moreInfoLink The {@link android.support.annotation.Nullable} on click listener
     *                     for a link saying "more."
     */
    public void showMessage(final String message, final boolean isError, final View.OnClickListener moreInfoLink) {
        AppMsg msg;
        if (isError) {
            msg = AppMsg.makeText(this, message, ERROR_STYLE, R.layout.alert_error_nfl);
        } else {
            msg = AppMsg.makeText(this, message, ALERT_STYLE, R.layout.alert_nfl);
        }
        setupAlertView(msg.getView(), moreInfoLink);
        msg.setAnimation(R.anim.slide_in_top, R.anim.slide_out_top);
        msg.show();
    }

    /**
     * Show an alert message. If this message needs to have a link to <strong>more</strong>
     * information, pass the on click listener here.
     *
     * @param message The string resource of the message to show.
     * @param isError A {@code boolean} marking whether this message is an error message.
     * @param moreInfoLink The {@link android.support.annotation.Nullable} on click listener
     *                     for a link saying "more."
     */
    public void showMessage(final int message, final boolean isError, final View.OnClickListener moreInfoLink) {
        AppMsg msg;
        if (isError) {
            msg = AppMsg.makeText(this, message, ERROR_STYLE, R.layout.alert_error_nfl);
        } else {
            msg = AppMsg.makeText(this, message, ALERT_STYLE, R.layout.alert_nfl);
        }
        setupAlertView(msg.getView(), moreInfoLink);
        msg.setAnimation(R.anim.slide_in_top, R.anim.slide_out_top);
        msg.show();
    }

    private void setupAlertView(View layout, final View.OnClickListener moreInfoLink) {
        // With a null listener, the "more" text keeps whatever visibility the layout gives it.
        if (moreInfoLink != null) { //if I have something to click on
            TextView moreInfo = (TextView)layout.findViewById(R.id.more_text);
            moreInfo.setOnClickListener(moreInfoLink);
            moreInfo.setVisibility(View.VISIBLE);
        }
        ImageButton closeButton = (ImageButton)layout.findViewById(R.id.dialog_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing cancels every queued message, not just this one.
                AppMsg.cancelAll();
            }
        });
    }

     private DeviceType getDeviceType() {
        String MANUFACTURER = Build.MANUFACTURER;
        String MODEL = Build.MODEL;
        DeviceType deviceType;

        Logger.d(TAG, "manufacturer %s model %s", MANUFACTURER, MODEL);
        // Case-insensitive match against "amazon". Every other manufacturer counts as a Google
        // device.
        if (AMAZON_MANUFACTURED_DEVICE.equalsIgnoreCase(MANUFACTURER)) {
             deviceType = DeviceType.AMAZON_DEVICE;
             Logger.d(TAG, "Amazon Device");
        } else {
             deviceType = DeviceType.GOOGLE_DEVICE;
             Logger.d(TAG, "Google Device");
        }

        return deviceType;
    }

    /**
     * Checks if Google Play Services are installed on the device, prompting the user appropriately if something
     * is wrong.
     * @return A {@code boolean} of whether Google Play Services are installed on this device. Always
     * returns false if the device is an Amazon device.
     */
    private boolean isGooglePlayServicesInstalled(boolean showUserMessage) {
        boolean isInstalled = false;

        // Obviously, if we're on an Amazon device, don't let any Google stuff get in our way.
        if (getDeviceType() != DeviceType.AMAZON_DEVICE) {

            // Only SUCCESS counts as installed. Any other code returns false.
            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
            if (resultCode == ConnectionResult.SUCCESS) {
                isInstalled = true;
            } else if (showUserMessage) {
                if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                    // 9000 is the request code the error dialog passes back to onActivityResult.
                    GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
                } else {
                    Logger.w(GCM_TAG, "GCM not supported on this device.");
                    showMessage(R.string.error_gcm, true, null);
                }
            }
        }

        return isInstalled;
    }

    private String getGcmRegistrationId() {
        String registrationId = NflNowApplication.instance().getPushRegId();
        if (registrationId.isEmpty()) {
            Logger.d(GCM_TAG, "GCM Registration not found.");
            return "";
        }

        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = NflNowApplication.instance().getAppVersion();
        int currentVersion = getAppVersion();
        // For example, an ID saved under version 41 while running 42 returns "", which triggers a
        // fresh registration.
        if (registeredVersion < currentVersion) {
            Logger.d(GCM_TAG, "App version change detected. GCM ID will be updated.");
            return "";
        }

        Logger.d(GCM_TAG, "Obtained GCM registration ID");
        return registrationId;
    }

    private void registerForGCM() {
        // register() does network I/O, so it runs off the main thread.
        new Thread() {
            @Override
            public void run() {
                // The null check covers a call made before onEventMainThread has set mGcm.
                if (mGcm == null) {
                    mGcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                }
                try {
                    String regId = mGcm.register("YOUR_GCM_SENDER_ID");
                    int appVersion = getAppVersion();
                    Logger.d(GCM_TAG, "Storing GCM ID");
                    Logger.d(GCM_TAG, "Saving the GCM reg ID for app version " + appVersion);
                    // store this registration ID for future use
                    NflNowApplication.instance().savePushRegistrationInfo(regId, appVersion);

                    AlertsApiClient.registerDevice(regId);
                } catch (IOException ioe) {
                    // Nothing is saved on failure, so the stored ID stays empty and the next
                    // config event retries.
                    Logger.e("IOException while registering with GCM", ioe);
                }
            }

        }.start();
    }

    private int getAppVersion() {
        // Returns -1 when the package lookup fails.
        int ver = -1;
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            ver = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "PackageManager name not found!!!");
        }
        return ver;
    }

    /**
     * Checks to determine if this Activity is meant to be locked into a landscape orientation only.
     *
     * @return A {@code boolean} of whether the Activity is locked in landscape mode
     */
    public boolean isLandscapeLocked(){
        return getResources().getBoolean(R.bool.landscape_only);
    }

    /**
     * Loading all the things ...
     */
    public void showLoadingOverlay() {
        // Created once and reused until onStop drops it.
        if (mLoadingOverlay == null) {
            mLoadingOverlay = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
            mLoadingOverlay.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mLoadingOverlay.setContentView(R.layout.dialog_loading);
            mLoadingOverlay.getWindow().setDimAmount(ALPHA_DIM);
            mLoadingOverlay.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        mLoadingOverlay.show();
    }

    /**
     * ... and nothing.
     */
    public void dismissLoadingOverlay() {
        // Must follow showLoadingOverlay since the last onStop; mLoadingOverlay is null otherwise.
        mLoadingOverlay.dismiss();
    }

    @Override
    public void onStop() {
        // Dismisses the overlay so the dialog does not outlive a stopped activity. The next show
        // builds a new one.
        if (mLoadingOverlay != null) {
            mLoadingOverlay.dismiss();
            mLoadingOverlay = null;
        }
        super.onStop();
    }

    /**
     * Requests audio focus and adds a listener that logs audio focus changes.
     */
    private void addAudioFocusListener(){
        // A fresh listener is created on each resume. onPause abandons the previous one first.
        mAudioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    Logger.d(TAG,"AudioManager.AUDIOFOCUS_GAIN fired");
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    Logger.d(TAG,"AudioManager.AUDIOFOCUS_LOSS fired");
                }
            }
        };

        // The result is ignored. The listener only logs gains and losses.
        mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

    }

    /**
     * Abandons audio focus and removes the listener added by addAudioFocusListener.
     */
    private void removeAudioFocusListener(){
        // The guard makes repeated calls no-ops until the next add.
        if ((mAudioManager != null)&&(mAudioFocusChangeListener != null)) {
            mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
            mAudioFocusChangeListener = null;
            mAudioManager = null;
        }
    }

    /**
     * Get an intercept informaing the user that their Internet connection had coughed and died.
     */
    @Nullable
    protected final GenericInterruptDialogFragment getNoNetworkIntercept() {
        GenericInterruptDialogFragment intercept = (GenericInterruptDialogFragment)
                getSupportFragmentManager().findFragmentByTag(CONN_FRAG_TAG);
        return intercept;
    }

    /**
     * Is the network down?
     *
     * @return A {@code boolean} indicating whether there is no active network.
     */
    protected final boolean isNetworkDown() {
        // A null result means no active network. mNetManager is null after onDestroy.
        final NetworkInfo netInfo = mNetManager.getActiveNetworkInfo();
        return netInfo == null;
    }
}
