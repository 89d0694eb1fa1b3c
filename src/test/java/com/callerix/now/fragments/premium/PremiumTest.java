package com.callerix.now.fragments.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.android.vending.billing.IInAppBillingService;
import com.callerix.now.R;
import com.callerix.now.activities.MainActivity;
import com.callerix.now.common.CommBus;
import com.callerix.now.events.AppConfigEvent;
import com.callerix.now.events.EntitlementsEvent;
import com.callerix.now.fragments.channel.ChannelBrowserFragment;
import com.callerix.now.fragments.channel.ChannelContentFragment;
import com.callerix.now.fragments.gameday.GameDayHighlightsFragment;
import com.callerix.now.sync.AccountAppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/**
 * The premium upsell at a premium channel, its purchase through the store's billing, and the
 * highlights free trial.
 */
public class PremiumTest extends AccountAppTest {

    private static final String BILLING = "com.android.vending.billing.InAppBillingService.BIND";

    @Test
    public void registeredUserBuyingPremiumChannelStaysUnpaid() {
        startApp();
        signIn("alice@example.com", "owls-fan-1");
        tapTile("Film Room");
        UpsellDialogFragment upsell = upsell();
        assertNotNull(upsell);
        assertTrue(upsell.getView().findViewById(R.id.premium_text_option).isShown());

        upsell.getView().findViewById(R.id.buy_now).performClick();
        mHost.idle();
        assertEquals("Error creating but intent bundle", ShadowToast.getTextOfLatestToast());
        assertNull(upsell());
        assertTrue(mainFragment() instanceof ChannelBrowserFragment);
        assertEquals(EntitlementsEvent.State.REGISTERED, CommBus.getLastEntitlementUpdate().getState());
    }

    /**
     * Only here does the store take payment: the test plays the Play store, whose billing service
     * answers with a buy intent, whose purchase screen returns a paid purchase, and which confirms
     * the purchase token to the server.
     */
    @Test
    public void paidPurchaseFromStoreSubscribes() {
        Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BILLING).setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), new IInAppBillingService.Stub() {
                    @Override
                    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                            String developerPayload) {
                        Bundle answer = new Bundle();
                        answer.putInt("RESPONSE_CODE", 0);
                        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(),
                                0, purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
                        return answer;
                    }
                });
        startApp();
        signIn("alice@example.com", "owls-fan-1");
        tapTile("Film Room");
        upsell().getView().findViewById(R.id.buy_now).performClick();
        mHost.idle();

        mHost.server().confirmPurchase("token-1");
        shadowOf(mHost.top()).callOnActivityResult(1100, Activity.RESULT_OK, new Intent()
                .putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"order-1\",\"productId\":\"nfl_now_monthly_launch\","
                        + "\"purchaseToken\":\"token-1\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "signature"));
        mHost.waitFor("the premium channel", TIMEOUT_MS, () -> mainFragment() instanceof ChannelContentFragment);
        // An entitlement fetch started before the purchase may answer after it; the fetch that the
        // purchase asks for follows.
        mHost.waitFor("the subscribed state", TIMEOUT_MS,
                () -> CommBus.getLastEntitlementUpdate().getState() == EntitlementsEvent.State.SUBSCRIBED);
        assertNull(upsell());
        assertEquals("SUBSCRIBED", serverGet("/ent/entitlements").get("status").getAsString());
    }

    /**
     * The config has the trial on, which shows once the user is registered; every poll fetches the
     * config again (here the live-events count, every 2 s). The app's fetches may answer out of
     * order, so the config doesn't change while the app runs.
     */
    @Test
    public void highlightsFreeTrialShowsOnceAndOpensGameDay() throws IOException {
        edit("config/bootstrap.json", "liveCount.json\", \"pollFrequencyInSeconds\": 60", "liveCount.json\", \"pollFrequencyInSeconds\": 2");
        edit("config/bootstrap.json", "\"enableHighlightsTrial\": false", "\"enableHighlightsTrial\": true");
        startApp();
        signIn("alice@example.com", "owls-fan-1");
        mHost.waitFor("the free trial", TIMEOUT_MS, () -> freeTrial() != null);

        ((AlertDialog) freeTrial().getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mHost.idle();
        assertTrue(mainFragment() instanceof GameDayHighlightsFragment);
        assertNull(freeTrial());

        // Later configs with the trial on show it no more.
        AppConfigEvent shown = CommBus.getLastConfigUpdate();
        mHost.waitFor("the next config", TIMEOUT_MS, () -> CommBus.getLastConfigUpdate() != shown);
        mHost.idle();
        assertNull(freeTrial());
    }

    private UpsellDialogFragment upsell() {
        return (UpsellDialogFragment) ((MainActivity) mHost.top()).getSupportFragmentManager()
                .findFragmentByTag(UpsellDialogFragment.class.getSimpleName());
    }

    private DialogFragment freeTrial() {
        return (DialogFragment) ((MainActivity) mHost.top()).getSupportFragmentManager().findFragmentByTag("freeTrial");
    }
}
