/*
 * Polls named resources on alarms and stores the results. A start request adds a
 * PollingServiceData for the resource to a static map, registers its alarm pending intent with
 * BatteryGovernor at the given frequency, and polls at once if the timestamp saved in
 * SharedPreferences is missing or older than the frequency. Alarm intents and do-poll intents both
 * call pollResource, which handles only the team standings resource: the JSON is mapped to
 * ContentValues, bulk-inserted through the content resolver, and the poll time is saved. A stop
 * request cancels the alarm and drops the map entry. The map lasts only as long as the process,
 * while the timestamps persist.
 */
package com.callerix.now.services;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.callerix.now.api.feedfactory.FeedFactoryApiClient;
import com.callerix.now.db.gameday.contract.TeamStanding;
import com.callerix.now.services.governor.BatteryGovernor;
import com.callerix.now.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class GenericPollingService extends IntentService {
    public static final String RESOURCE_TEAM_STANDINGS = "TeamStandings";

    public static final String EXTRA_REQUEST_TYPE = "request_type";
    public static final String EXTRA_RESOURCE_NAME = "resource_name";
    public static final String EXTRA_POLL_FREQUENCY = "poll_frequency";

    public static final int REQUEST_START_POLLING = 0;
    public static final int REQUEST_STOP_POLLING = 1;
    /**
     * Neither of these two types is produced by the public factory methods; PollingServiceData's
     * pending intent carries REQUEST_PROCESS_ALARM, and onHandleIntent treats it exactly like
     * REQUEST_DO_POLL.
     */
    protected static final int REQUEST_DO_POLL = 2;
    protected static final int REQUEST_PROCESS_ALARM = 3;

    private static final String TAG = GenericPollingService.class.getSimpleName();
    /**
     * Used both as the default frequency and as the default timestamp. A start intent without a
     * frequency gets -1, so resetAlarm registers no alarm, yet any saved past timestamp makes now
     * minus it greater than -1, so it still polls once.
     */
    private static final int NEVER_POLLED = -1;
    private static final String PREFS_FILE_POLLING_SERVICE = "polling_service";


    /**
     * Keyed by resource name. A second start for a name already present is ignored, so changing
     * the frequency needs a stop first.
     */
    private static Map<String, PollingServiceData> sOngoingPolling = new HashMap<>();

    private SharedPreferences mPrefs;
    private BatteryGovernor mBatteryGovernor;

    public static Intent createStartPollingIntent(Context ctx, String resourceName, int frequency) {
        Intent i = new Intent(ctx, GenericPollingService.class);
        i.putExtra(EXTRA_REQUEST_TYPE, REQUEST_START_POLLING);
        i.putExtra(EXTRA_RESOURCE_NAME, resourceName);
        i.putExtra(EXTRA_POLL_FREQUENCY, frequency);
        return i;
    }

    public static Intent createStopPollingIntent(Context ctx, String resourceName) {
        Intent i = new Intent(ctx,GenericPollingService.class);
        i.putExtra(EXTRA_REQUEST_TYPE, REQUEST_STOP_POLLING);
        i.putExtra(EXTRA_RESOURCE_NAME, resourceName);
        return i;
    }

    public GenericPollingService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mPrefs = getSharedPreferences(PREFS_FILE_POLLING_SERVICE, Context.MODE_PRIVATE);
        mBatteryGovernor = BatteryGovernor.getInstance();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent with no request type throws here; one with an unknown value reaches the
        // default case and throws there.
        if (!intent.hasExtra(EXTRA_REQUEST_TYPE)) {
            throw new RuntimeException("Intents sent to "+TAG+" must contain a "+EXTRA_REQUEST_TYPE+" value.");
        }

        Logger.d("Battery", "Received Generic Polling Service Command Code - Executing Request.");
        int requestType = intent.getIntExtra(EXTRA_REQUEST_TYPE, -1);
        switch (requestType) {
            case REQUEST_START_POLLING: {
                Logger.d(TAG, "Handling a 'start polling' request.");
                String resourceName = intent.getStringExtra(EXTRA_RESOURCE_NAME);
                int freq = intent.getIntExtra(EXTRA_POLL_FREQUENCY, NEVER_POLLED);
                schedulePoll(resourceName, freq);
                break;
            }
            case REQUEST_STOP_POLLING: {
                Logger.d(TAG, "Handling a 'stop polling' request.");
                String resourceName = intent.getStringExtra(EXTRA_RESOURCE_NAME);
                stopPolling(resourceName);
                break;
            }
            case REQUEST_DO_POLL: {
                Logger.d(TAG, "Handling a 'do poll' request.");
                String resourceName = intent.getStringExtra(EXTRA_RESOURCE_NAME);
                pollResource(resourceName);
                break;
            }
            case REQUEST_PROCESS_ALARM: {
                Logger.d(TAG, "Handling a 'poll alarm'.");
                String resourceName = intent.getStringExtra(EXTRA_RESOURCE_NAME);
                pollResource(resourceName);
                break;
            }
            default: {
                throw new RuntimeException(TAG + " received an unrecognized request type value: " + requestType);
            }
        }
    }

    protected synchronized void schedulePoll(String resourceName, int pollFrequency) {
        if (!sOngoingPolling.containsKey(resourceName)) {
            Logger.d(TAG, "Scheduling polling for %s", resourceName);
            // The entry is stored before resetAlarm, so a stop sent while this runs finds it and
            // can cancel the alarm.
            PollingServiceData psd = new PollingServiceData(this, resourceName, pollFrequency);
            sOngoingPolling.put(resourceName, psd);
            psd.resetAlarm();

            // For example, a frequency of 60000 and a last poll 90000 ms ago gives 90000 > 60000,
            // so it polls now and does not wait for the first alarm.
            if (isPollNeeded(resourceName, pollFrequency)) {
                // Poll immediately
                Logger.d(TAG, "Immediately polling for %s", resourceName);
                pollResource(resourceName);
            }
        }
    }

    protected synchronized void stopPolling(String resourceName) {
        if (sOngoingPolling.containsKey(resourceName)) {
            Logger.d(TAG, "Canceling polling for %s", resourceName);
            sOngoingPolling.get(resourceName).cancelAlarm();
            sOngoingPolling.remove(resourceName);
        }
    }

    /**
     * Runs on the IntentService worker thread. A resource name other than team standings does
     * nothing and saves no timestamp, so isPollNeeded keeps returning true for it.
     */
    protected void pollResource(String resourceName) {
        if(GenericPollingService.RESOURCE_TEAM_STANDINGS.equals(resourceName)) {
            Logger.d(TAG, "Loading team standings from server.");

            FeedFactoryApiClient service = new FeedFactoryApiClient();
            JsonElement root = service.getTeamStandings();

            // With a null response no timestamp is saved, so the next start request polls again at
            // once.
            if (root != null && root.getAsJsonObject() != null) {
                // Each array element must hold "team" and "standing" objects with the fields read
                // below; each element becomes one row at the same index.
                JsonArray arr = root.getAsJsonObject().get("teamStandings").getAsJsonArray();
                ContentValues[] valuesArray = new ContentValues[arr.size()];

                for (int i=0; i<arr.size(); i++) {
                    JsonObject team = arr.get(i).getAsJsonObject().get("team").getAsJsonObject();
                    JsonObject standing = arr.get(i).getAsJsonObject().get("standing").getAsJsonObject();

                    ContentValues v = new ContentValues();
                    v.put("team_id", team.get("teamId").getAsString());
                    v.put("team_abbr", team.get("abbr").getAsString());
                    v.put("season", standing.get("season").getAsInt());
                    v.put("season_type", standing.get("seasonType").getAsString());
                    v.put("week", standing.get("week").getAsInt());
                    v.put("overall_wins", standing.get("overallWins").getAsInt());
                    v.put("overall_losses", standing.get("overallLosses").getAsInt());
                    v.put("overall_ties", standing.get("overallTies").getAsInt());

                    valuesArray[i] = v;
                }

                Logger.d(TAG, "Bulk inserting %d team standings into DB.", valuesArray.length);
                // An empty array skips the insert but still counts as a completed poll.
                if (valuesArray.length > 0) {
                    getApplicationContext().getContentResolver().bulkInsert(TeamStanding.CONTENT_URI, valuesArray);
                }

                logPollingComplete(resourceName);
            }
        }
    }

    private boolean isPollNeeded(String resourceName, int frequency) {
        long lastPoll = getLastPollingTimestamp(resourceName);

        // If never polled or last poll was > frequency
        return (NEVER_POLLED == lastPoll || ((System.currentTimeMillis() - lastPoll) > frequency));
    }

    private void logPollingComplete(String resourceName) {
        // commit writes synchronously, keyed by resource name, and that key is what
        // getLastPollingTimestamp reads.
        mPrefs.edit().putLong(resourceName, System.currentTimeMillis()).commit();
    }

    private long getLastPollingTimestamp(String resourceName) {
        return mPrefs.getLong(resourceName, NEVER_POLLED);
    }

    /**
     * Helper class to manage the alarm for a specific polling loop.
     */
    private static final class PollingServiceData {
        /**
         * Holds the application context, not the service, because these objects live in the static
         * map after the service instance that made them is destroyed.
         */
        private Context mContext;
        private int mPollingInterval;
        private String mResource;
        private PendingIntent mPendingIntent;

        public PollingServiceData(Context ctx, String resourceName, int frequency) {
            mContext = ctx.getApplicationContext();
            mPollingInterval = frequency;
            mResource = resourceName;

            Intent i = new Intent(ctx, GenericPollingService.class);
            i.putExtra(EXTRA_REQUEST_TYPE, REQUEST_PROCESS_ALARM);
            i.putExtra(EXTRA_RESOURCE_NAME, resourceName);
            i.putExtra(EXTRA_POLL_FREQUENCY, frequency);

            // Each instance gets its own request code, so the alarm intents of different resources
            // are kept as separate pending intents.
            mPendingIntent = PendingIntent.getService(ctx, BatteryGovernor.getUniqueRequestCode(), i, 0);
        }

        /**
         * After terminating, it builds a fresh pending intent, so a following resetAlarm registers
         * a new intent instead of the one just terminated.
         */
        public void cancelAlarm() {
            if(mPendingIntent != null) {
                BatteryGovernor.getInstance().terminatePollingIntent(TAG, mPendingIntent);
               generatePendingIntent();
            }
        }

        private void generatePendingIntent() {
            Intent i = new Intent(mContext, GenericPollingService.class);

            i.putExtra(EXTRA_REQUEST_TYPE, REQUEST_PROCESS_ALARM);
            i.putExtra(EXTRA_RESOURCE_NAME, mResource);
            i.putExtra(EXTRA_POLL_FREQUENCY, mPollingInterval);

            mPendingIntent = PendingIntent.getService(mContext, BatteryGovernor.getUniqueRequestCode(), i, 0);
        }

        public void resetAlarm() {
            // Cancel the old Alarm
            // Generate a new one
            // Set new one for mPollingInterval
            if(mPollingInterval > 0) {
                Logger.d(TAG, "Adding poller to alarm manager for interval: %d", mPollingInterval);

                cancelAlarm();
                BatteryGovernor.getInstance().monitorPollingIntent(GenericPollingService.TAG, mPendingIntent, mPollingInterval);

            }
        }

        public int getPollingInterval() { return mPollingInterval; }
    }
}
