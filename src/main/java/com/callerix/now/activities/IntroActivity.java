/*
 * Shows an intro fragment at the start of sign-in and closes once a login completes. onCreate
 * first checks the launch extras and any existing accounts of the app's SSO type, and may leave at
 * once with RESULT_CANCELED. While resumed it listens on the shared event bus. A LOGGED_IN event,
 * or an OK result from an activity it started, ends it with RESULT_OK.
 */
package com.callerix.now.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.callerix.now.R;
import com.callerix.now.activities.base.BaseActivity;
import com.callerix.now.common.CommBus;
import com.callerix.now.events.login.LoginEvent;
import com.callerix.now.fragments.login.IntroFragment;
import com.callerix.now.sync.UserManager;
import com.callerix.now.sync.identity.AuthConstants;
import com.callerix.now.util.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

@Deprecated
public class IntroActivity extends BaseActivity {

    private static final String TAG = "IntroActivity";
    public static final String NORMAL_NAVI = "NormalNavi";
    private final AtomicBoolean mLoginHandled = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        // A non-null extras bundle whose NORMAL_NAVI is true, which is also the default when the
        // key is absent, reloads stored credentials and carries on. With no extras, or with
        // NORMAL_NAVI false, an existing account brings a toast and a cancelled finish, and the
        // return skips setContentView.
        AccountManager accountManager = AccountManager.get(this);
        if (accountManager != null) {
            Account[] accounts = accountManager.getAccountsByType(AuthConstants.SSO_ACCOUNT_TYPE.toString());

            if (extras != null && extras.getBoolean(NORMAL_NAVI, true)) {
                Logger.d(TAG, "Attempting to login again... For some reason you were not!");
                UserManager.loadCredentials();
            } else if (accounts.length > 0) {
                setVisible(false);
                Toast.makeText(this, R.string.account_cap_message, Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
        }
        setContentView(R.layout.activity_intro);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // The guard stops a second registration if the activity resumes again without pausing;
        // onPause undoes the registration.
        if (!CommBus.getInstance().isRegistered(this)) {
            CommBus.getInstance().register(this);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The intro fragment is added only when the manager holds none, so fragments restored
        // after recreation aren't stacked under a new one.
        if (fragmentManager.getFragments() == null || fragmentManager.getFragments().isEmpty()) {
            FragmentTransaction tx = fragmentManager.beginTransaction();
            tx.replace(R.id.frag_holder, new IntroFragment());
            tx.commit();
        }
        if (!isLandscapeLocked()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onPause() {
        if (CommBus.getInstance().isRegistered(this)) {
            CommBus.getInstance().unregister(this);
        }
        super.onPause();
    }

    /**
     * Called by the {@link com.callerix.now.common.CommBus} event bus every time a {@link com.callerix.now.events.login.LoginEvent}
     * is generated.
     *
     * @param loginEvent The event object that was posted.
     */
    public synchronized void onEventMainThread(LoginEvent loginEvent) {
        // mLoginHandled makes sure the result is set and finish is called only once, even if several
        // LOGGED_IN events arrive.
        if (LoginEvent.LoginStatus.LOGGED_IN.equals(loginEvent.getStatus()) && !mLoginHandled.get()) {
            setResult(RESULT_OK);
            mLoginHandled.set(true);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from a started activity is passed up to the caller; any other result
        // keeps this screen open.
        if (resultCode == RESULT_OK) {
            setResult(resultCode);
            finish();
        }
    }
}
