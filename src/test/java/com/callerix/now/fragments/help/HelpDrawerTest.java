/*
 * Opens each help-style drawer item and checks either the URL its WebView last loaded or the
 * intent it sent to another app. page() waits for the given fragment class and reads the WebView
 * through Robolectric's shadow. external() returns the newest intent on the host's list of intents
 * that left the app. One test registers only a browser for the web store address to check the
 * fallback when no app takes market links. Another checks that on a large screen the privacy page
 * opens as a dialog.
 */
package com.callerix.now.fragments.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.callerix.now.R;
import com.callerix.now.activities.MainActivity;
import com.callerix.now.fragments.WebviewDialogFragment;
import com.callerix.now.fragments.terms.TermsConditionDialogFragment;
import com.callerix.now.host.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


/**
 * The drawer's help, terms and privacy pages, the store page and the companion apps.
 */
public class HelpDrawerTest extends AppTest {

    /**
     * Full URLs, query included, compared exactly against what the WebView was told to load.
     */
    private static final String PRIVACY = "http://www.sports-league.example/help/privacy?template=blank&confirm=true";
    private static final String TERMS = "http://www.sportsapp.example/help/subscriptions_terms?template=blank&confirm=true";

    /** Opens a drawer item that shows a page and returns the URL its WebView loaded. */
    private String page(MainActivity main, int item, Class<? extends Fragment> screen, int webView) {
        tapDrawerItem(item);
        // Waits by class, so a screen of the wrong type keeps the wait going until it times out.
        mHost.waitFor(screen.getSimpleName(), TIMEOUT_MS, () -> screen.isInstance(mainFragment()));
        // The shadow records the last URL handed to the WebView; no page is fetched.
        return shadowOf((WebView) mainFragment().getView().findViewById(webView)).getLastLoadedUrl();
    }

    /** Taps a drawer item that opens another app and returns the intent it sent. */
    private Intent external(MainActivity main, int item) {
        tapDrawerItem(item);
        mHost.idle();
        // This is the tap's own intent only if the tap sent one. Otherwise an earlier tap's intent
        // comes back, and with none at all get(-1) throws.
        return mHost.externalIntents.get(mHost.externalIntents.size() - 1);
    }

    @Test
    public void drawerItemsOpenTheirPagesAndApps() {
        MainActivity main = startApp();
        assertEquals("http://www.sports-app.example/help",
                page(main, R.id.help_faq, HelpDialogFragment.class, R.id.help_web_view));
        assertEquals(TERMS, page(main, R.id.terms_conditions, TermsConditionDialogFragment.class,
                R.id.terms_and_conditions_webview));
        assertEquals(PRIVACY, page(main, R.id.privacy_policy, WebviewDialogFragment.class,
                R.id.terms_and_conditions_webview));

        Intent rate = external(main, R.id.rate_app);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // A market: link, which the store app takes; the next test covers the case where nothing
        // does.
        assertEquals("market://details?id=com.callerix.now", rate.getDataString());
        assertEquals("http://www.sports-league.example/m/app?icampaign=mainapp_free_videoapp_mainmenu_button",
                external(main, R.id.nfl_mobile).getDataString());
        assertEquals("http://www.sports-league.example/m/ff?icampaign=fantasy_free_videoapp_mainmenu_button",
                external(main, R.id.nfl_fantasy).getDataString());
    }

    @Test
    public void withoutStoreAppRateOpensWebStore() {
        MainActivity main = startApp();
        // No app takes market:// links; a browser takes the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.callerix.now"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "browser";
        info.activityInfo.name = "Browser";
        // Only this exact web intent resolves, to a made-up browser entry.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(browser, info);
        // The fallback must send this same web address.
        assertEquals(browser.getDataString(), external(main, R.id.rate_app).getDataString());
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletOpensPagesAsDialogs() {
        MainActivity main = startApp();
        tapDrawerItem(R.id.privacy_policy);
        mHost.idle();
        // Found by its tag privacyModal; on phones the same item replaces the main fragment
        // instead.
        DialogFragment privacy = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("privacyModal");
        // True means it is shown as a floating dialog, not embedded in the layout.
        assertTrue(privacy.getShowsDialog());
        assertEquals(PRIVACY, shadowOf((WebView) privacy.getView().findViewById(R.id.terms_and_conditions_webview))
                .getLastLoadedUrl());
    }
}
