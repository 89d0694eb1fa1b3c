package com.callerix.now.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service that manages the Sync Adapter. NFLNow Services should bind to this to use it.
 */
public class NFLNowSyncService extends Service {

    private static final Object SYNC_LOCK = new Object();
    /**
     * Static, so every instance of this service shares one adapter.
     */
    private static NFLNowSyncAdapter sSyncAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();

        // Ensure only 1 instance of the Sync Adapter.
        synchronized (SYNC_LOCK) {
            if (sSyncAdapter == null) {
                // The application context keeps the adapter from holding on to this service.
                sSyncAdapter = new NFLNowSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // onCreate always precedes onBind, so the adapter has been created by this point.
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
