package com.callerix.now.events.navigation;

import android.content.Context;
import android.os.Bundle;

import com.callerix.now.R;
import com.callerix.now.fragments.WebviewDialogFragment;

/**
 * Used to open the Webview to external resources and websites.
 */
public class WebviewNavigationEvent implements NavigationEvent
{
    private Bundle mArgs;

    /**
     * Constructor.
     *
     * @param url The URL to open.
     */
    public WebviewNavigationEvent(String url)
    {
        mArgs = new Bundle();
        // The URL goes under "WEBVIEW_URL". The action bar title is the privacy policy string for
        // any URL.
        mArgs.putString("WEBVIEW_URL", url);
    }

    @Override
    public ScreenProperties getScreenProperties(Context context)
    {
        return new ScreenProperties(WebviewDialogFragment.class,
                context.getString(R.string.privacy_policy_actionbar_title),
                ScreenProperties.SCREEN_ORIENTATION_PORTRAIT,
                mArgs,
                0);

    }
}
