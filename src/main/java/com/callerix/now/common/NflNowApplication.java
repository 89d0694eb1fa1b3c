/*
 * Application subclass that runs one-time startup work on the main thread, exposes itself as a
 * static instance and keeps small persisted state. Startup sets up image loading, casting,
 * analytics and Joda time zone data, prunes old history and posts a sticky network state to
 * NetworkStateBus. It posts that state again on every connectivity broadcast. When offline it also
 * reads the cached app config file and posts it as a sticky AppConfigEvent on CommBus. cacheFile
 * writes files into the same directory, and SharedPreferences hold the push registration id with
 * the app version it was saved under.
 */
package com.callerix.now.common;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;

import com.adobe.mobile.Config;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.api.config.model.AppConfig;
import com.callerix.now.chromecast.VideoCaster;
import com.callerix.now.db.now.HistoryHelper;
import com.callerix.now.events.AppConfigEvent;
import com.callerix.now.events.NetworkEvent;
import com.callerix.now.util.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;

import net.danlew.android.joda.JodaTimeAndroid;

public class NflNowApplication extends Application {
    private static final String TAG = NflNowApplication.class.getSimpleName();
    private static final String APPLICATION_ID = "com.callerix.now";
    /**
     * Set in onCreate; instance() returns null before that.
     */
    private static NflNowApplication sAppInstance;
    private SharedPreferences mPrefs;

    public static final String APP_CONFIG_CACHE_FILE_NAME
            = "appconfig_cache.json";

    /**
     * The google developer's project number for our application, used as the
     * google cloud messaging sender id.
     */
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    private static final String GCM_PROPERTY_APP_VERSION = "app_version";
    private static final String GCM_PROPERTY_REG_ID = "registration_id";
    /**
     * Null until isPhoneMode first runs, then holds the answer for the rest of the process.
     */
    private Boolean mIsPhoneMode = null;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so classes in secondary dex files can load during
        // startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before LaunchApp runs because its network check calls instance() to post the
        // cached config.
        sAppInstance = this;
        // run() is called directly, so every startup step finishes on the main thread before
        // onCreate returns.
        new LaunchApp(this).run();
    }

    public static NflNowApplication instance() {
        return sAppInstance;
    }

    /*
       Posts the AppConfig read from the cached file as a sticky event.
     */
    public void postAppConfigSticky() {
        Logger.d(TAG, "Posting AppConfig sticky via cached file");
        try {
            // If this file is missing, only a warning is logged and no event is posted.
            FileInputStream fis =
                    new FileInputStream(new File(getFilesDir(), APP_CONFIG_CACHE_FILE_NAME));
            Reader reader = new InputStreamReader(fis);
            try {
                Gson gson = new Gson();
                // Only JsonParseException is handled; whatever Gson returns is posted as the
                // config.
                AppConfig appconfig = gson.fromJson(reader, AppConfig.class);
                CommBus.getInstance().postSticky(new AppConfigEvent(appconfig));
            } catch (JsonParseException e) {
                Logger.d(TAG, "WARNING - Cached AppConfig file could not be parsed");
            } finally {
                // Failures while closing are ignored, since the config has already been posted or
                // skipped.
                try {
                    fis.close();
                    reader.close();
                } catch (IOException e) {
                    // ignore failure for cleanup
                }
            }
        } catch (FileNotFoundException e) {
            Logger.d(TAG, "WARNING - Expected Cached AppConfig file not found");
        }
    }

    /**
     * Caches a stream in a file in the application's files directory
     *
     * @param is stream to be cached
     * @param filename name of the cached file within the files directory
     */
    public void cacheFile(InputStream is, String filename) throws IOException {
        Logger.d(TAG, "Caching file %s", filename);
        BufferedReader in = new BufferedReader(
                new InputStreamReader(is));
        // An existing file of the same name is overwritten.
        File file = new File(getFilesDir(), filename);
        BufferedWriter out = new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
        try {
            String line = in.readLine();
            while(line != null) {
                out.write(line);
                line = in.readLine();
            }
        } finally {
            // The nested finally closes the writer even when closing the input throws.
            try {
                is.close();
                in.close();
            } finally {
                out.close();
            }
        }
    }

    public boolean connectedToNetwork(){
        ConnectivityManager conn =  (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when the manager or the active network info is unavailable.
        if (conn != null && conn.getActiveNetworkInfo() != null) {
            return conn.getActiveNetworkInfo().isConnected();
        }
        else {
            return false;
        }
    }

    private SharedPreferences getPrefs() {
        if (mPrefs == null) {
            // Loaded once through the static instance; MODE_PRIVATE limits the file to this app.
            mPrefs = NflNowApplication.instance().getApplicationContext()
                    .getSharedPreferences("NFLNOW_APP", Context.MODE_PRIVATE);
        }
        return mPrefs;
    }

    public void savePushRegistrationInfo(String gcmPushRegId, int appVersion) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(GCM_PROPERTY_REG_ID, gcmPushRegId);
        editor.putInt(GCM_PROPERTY_APP_VERSION, appVersion);
        // apply() writes to disk asynchronously, so the values are readable at once but may not be
        // saved if the process dies right away.
        editor.apply();
    }

    public String getPushRegId() {
        // An empty string means no id has been saved.
        return getPrefs().getString(GCM_PROPERTY_REG_ID, "");
    }

    public int getAppVersion() {
        // Integer.MIN_VALUE marks that no version was saved, since it cannot equal a real version
        // code.
        return getPrefs().getInt(GCM_PROPERTY_APP_VERSION, Integer.MIN_VALUE);
    }

    public boolean isPhoneMode() {
        if (mIsPhoneMode == null) {
            Configuration config =
                    NflNowApplication.instance().getApplicationContext().getResources()
                            .getConfiguration();
            // The mask keeps only the size bits: LARGE or XLARGE gives false, and any other size,
            // such as NORMAL, gives true.
            int size = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            switch(size) {
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                    // fall through to extra large case
                case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                    mIsPhoneMode = Boolean.FALSE;
                    break;
                default:
                    mIsPhoneMode = Boolean.TRUE;
                    break;
            }
        }
        return mIsPhoneMode;
    }

    private static final class LaunchApp implements Runnable {
        private final Context mContext;

        private LaunchApp(@NonNull final Context context) {
            mContext = context;
        }

        @Override
        public void run() {
            // The first network check posts a sticky state before the receiver starts listening
            // for changes.
            setupStrictMode();
            setupImageLoader();
            initChromeCastSupport();
            Config.setContext(mContext);
            AnalyticEventWatcher.init(mContext);
            JodaTimeAndroid.init(mContext);
            cleanAncientHistory();
            initialCheckForNetwork();
            listenForNetworkChanges();
        }

        private void setupStrictMode() {
        }

        private void setupImageLoader() {
            Logger.d(TAG, "Image loader init");
            PicLoader.init(mContext);
        }

        private void initChromeCastSupport() {
            Logger.d(TAG, "Preparing Chromecast features.");
            VideoCaster.init(mContext);
        }

        private void cleanAncientHistory() {
            HistoryHelper helper = new HistoryHelper(mContext);
            helper.deleteOldHistory();
        }

        /**
         * Checks the network again on each connectivity change the system broadcasts, for as long
         * as the application runs.
         */
        private void listenForNetworkChanges() {
            mContext.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Each broadcast reruns the full check, posting a fresh sticky state and, when
                    // offline, reading the cached config again.
                    initialCheckForNetwork();
                }
            }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        private void initialCheckForNetwork() {
            ConnectivityManager conn =  (ConnectivityManager)
                    mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conn.getActiveNetworkInfo() != null &&
                    conn.getActiveNetworkInfo().isConnected()) {
                // The flag is false with an active, connected network and true otherwise; each
                // post replaces the previous sticky NetworkEvent.
                NetworkStateBus.getInstance().postSticky(new NetworkEvent(false));
            }
            else {
                NetworkStateBus.getInstance().postSticky(new NetworkEvent(true));
                // The config fetch waits for a network, so the last cached config stands in.
                NflNowApplication.instance().postAppConfigSticky();
            }
        }
    }
}
