package com.callerix.now.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Manages the Authenticator. NFLNow Services bind to this in order
 * to use the authentication mechanism.
 */
public class NFLNowAuthService extends Service {
    private NFLAccountAuthenticator mAuthenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate always runs before onBind, so mAuthenticator is set by the time any client
        // binds.
        mAuthenticator = new NFLAccountAuthenticator(this);
    }

    /**
     * This is overridden to invoke the {@link com.callerix.now.sync.NFLAccountAuthenticator}'s
     * own {@link IBinder} mechanism.
     * @param intent Ignored.
     * @return An {@link IBinder} for communicating with the authenticator.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind to this service instance gets the binder of the same authenticator.
        return mAuthenticator.getIBinder();
    }
}
