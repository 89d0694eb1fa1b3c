/*
 * Runs the registration flow with the favorite-players page included, building the pager after
 * base setup.
 */
package com.callerix.now.activities;

import android.os.Bundle;

public class RegisterActivity extends BaseRegisterActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setupViewPager(true);
    }
}
