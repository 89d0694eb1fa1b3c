/*
 * Hosts the login fragment on a screen with an Up arrow. It closes with RESULT_OK when an activity
 * it started returns OK. Up and onNextStep close it without setting a result.
 */
package com.callerix.now.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.callerix.now.R;
import com.callerix.now.activities.base.AccountAuthenticatorBaseActivity;
import com.callerix.now.fragments.login.LoginFragment;
import com.callerix.now.ui.navi.OnNextStepListener;

@Deprecated
public class LoginActivity extends AccountAuthenticatorBaseActivity implements OnNextStepListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setStylizedTitle(R.string.login_title);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Adds the login fragment only when none exist, so a recreated activity keeps its restored
        // fragment instead of stacking a second one.
        if (fragmentManager.getFragments() == null || fragmentManager.getFragments().isEmpty()) {
            FragmentTransaction tx = fragmentManager.beginTransaction();
            tx.replace(R.id.frag_holder, new LoginFragment());
            tx.commit();
        }
        if (!isLandscapeLocked()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes an OK result from a started activity on to this screen's caller and closes; other
        // results are ignored.
        if (resultCode == RESULT_OK) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Returning true keeps the superclass from handling Up, so the screen simply finishes.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNextStep() {
        finish();
    }
}
