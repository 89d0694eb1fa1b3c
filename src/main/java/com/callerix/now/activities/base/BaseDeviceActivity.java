package com.callerix.now.activities.base;

import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.callerix.now.R;

/**
 * Common things for all different device types. For now, this is just floating video of
 * different flavors.
 */
public class BaseDeviceActivity extends ActionBarActivity {

    /**
     * An easy way to get the container for our floating video.
     */
    protected View getMiniPlayerContainer() {
        // Returns null when the current layout has no mini_video_container view.
        return findViewById(R.id.mini_video_container);
    }
}
