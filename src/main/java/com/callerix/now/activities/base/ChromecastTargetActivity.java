package com.callerix.now.activities.base;

import android.app.Activity;
import android.os.Bundle;

import com.callerix.now.common.CommBus;
import com.callerix.now.events.navigation.ChromeCastVideoNavigationEvent;

/**
 * Target activity that can be sent via cast receiver.
 * Used just for intercepting the intent and sending an appropriate event on the Comm bus
 */
public class ChromecastTargetActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //communicate that we want the Chromecast video shown
        CommBus.getInstance().postSticky(new ChromeCastVideoNavigationEvent());
        finish();
    }
}
