package com.callerix.now.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.callerix.now.api.config.ConfigApiClient;
import com.callerix.now.api.config.model.AppConfig;
import com.callerix.now.api.config.model.AppFlags;
import com.callerix.now.common.CommBus;
import com.callerix.now.events.AppConfigEvent;
import com.callerix.now.net.functions.RetryFunc;
import com.callerix.now.observers.NetworkAwareObserver;
import com.callerix.now.services.governor.BatteryGovernor;
import com.callerix.now.util.Logger;

import rx.schedulers.Schedulers;

public class ConfigService extends IntentService {

    private static final int DEFAULT_INTERVAL = 300000; // 5min
    private static final String ARG_POLLING = "IS_POLLING";
    private static final String TAG = "ConfigService";
    /**
     * Static, so the alarm, pending intent and learned interval are shared across service
     * instances for the life of the process.
     */
    private static AlarmManager sPollingAlarm;
    private static PendingIntent sPollingIntent;
    private static int sPollingInterval;

    private BatteryGovernor mBatteryGovernor;

    public static Intent getStartPollingIntent(Context context) {
        // Returns an intent pre-packaged for starting polling.
        Intent updateConfig = new Intent(context.getApplicationContext(), ConfigService.class);
        updateConfig.putExtra(ARG_POLLING, 1);
        return updateConfig;
    }

    // Returns an intent pre-packaged for stopping polling.
    public static Intent getStopPollingIntent(Context context) {
        Intent updateConfig = new Intent(context.getApplicationContext(), ConfigService.class);
        updateConfig.putExtra(ARG_POLLING, -1);
        return updateConfig;
    }

    public ConfigService() {
        // Used to name the worker thread, important only for debugging.
        super("ConfigService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mBatteryGovernor = BatteryGovernor.getInstance();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = (intent.getExtras() != null) ? intent.getExtras() : new Bundle();
        // A missing extra reads as 0: a single config fetch, as with 1, which also starts again the
        // poller that a stop left off.
        int controlValue = extras.getInt(ARG_POLLING,0);
        ConfigApiClient service = new ConfigApiClient();

        // Built on the first intent in the process. Later intents reuse the same alarm manager;
        // the pending intent is built again whenever the poller is rescheduled.
        if(sPollingAlarm == null) {
            sPollingAlarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            generatePollingAlarm();
        }

        Logger.d("Battery", "Received Config Service Command Code - Executing Request.");

        switch(controlValue) {
            case -1:    // If we're turning off polling, definitely get rid of our old pending intent if it exists.
                // Only unregisters the intent. sPollingIntent is kept and is not rebuilt here.
                if(mBatteryGovernor.isPendingIntentRegistered(sPollingIntent) && sPollingIntent != null)
                    mBatteryGovernor.terminatePollingIntent(TAG, sPollingIntent);
                break;

            case 0:
            case 1:
                // Both schedulers are immediate, so the subscription starts on this worker thread
                // instead of moving to another one.
                service.getAppConfig()
                    .retry(new RetryFunc(this, true))
                    .subscribeOn(Schedulers.immediate())
                    .observeOn(Schedulers.immediate())
                    .subscribe(new LoadConfigObserver(controlValue == 1));
                break;

            default:
                Logger.w(TAG, "Invalid intent received!");
        }
    }

    private void generatePollingAlarm() {

        // No extras, so the alarm delivers control value 0, which triggers a plain config fetch.
        Intent updateConfig = new Intent(this, ConfigService.class);

        sPollingIntent = PendingIntent.getService(this, BatteryGovernor.getUniqueRequestCode(), updateConfig, 0);
        // Keeps an interval already taken from the server. Zero means none yet, so
        // DEFAULT_INTERVAL of 300000 ms (5 min) is used.
        if(sPollingInterval == 0)
            sPollingInterval = DEFAULT_INTERVAL;
    }


    private class LoadConfigObserver extends NetworkAwareObserver<AppConfig> {
        private static final int MILLISECONDS = 1000;

        private final boolean mStartsPolling;

        private LoadConfigObserver(boolean startsPolling) {
            mStartsPolling = startsPolling;
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onNext(AppConfig appConfig) {

            AppFlags appFlags = appConfig.getAppFlags();

            // The server interval is in seconds, e.g. 600 becomes 600000 ms. Rescheduling happens
            // when this differs from the current interval, or when a start finds that a stop left
            // no poller.
            if(appFlags != null && (sPollingInterval != (appFlags.getConfigRefreshInterval() * MILLISECONDS)
                    || (mStartsPolling && !mBatteryGovernor.isPendingIntentRegistered(sPollingIntent)))) {

                sPollingInterval = appFlags.getConfigRefreshInterval() * MILLISECONDS;

                // A registered intent is terminated; a fresh one replaces it (or the one a stop
                // cancelled) before the interval is monitored.
                if(mBatteryGovernor.isPendingIntentRegistered(sPollingIntent)) {
                    mBatteryGovernor.terminatePollingIntent(TAG, sPollingIntent);
                }
                generatePollingAlarm();

                mBatteryGovernor.monitorPollingIntent(TAG, sPollingIntent, sPollingInterval);
            }

            // Posted sticky so subscribers that register later still receive the latest config.
            CommBus.getInstance().postSticky(new AppConfigEvent(appConfig.build()));
        }

    }
}
