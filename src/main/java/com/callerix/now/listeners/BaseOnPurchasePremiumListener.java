/*
 * Shared base for premium purchase listeners. It holds the Android context and an optional upsell
 * dialog, and supplies an observer that reacts to the result of the entitlement subscription call.
 * On success the observer logs the purchase, posts a SUBSCRIBED entitlements event, reports true
 * to the dialog and starts the polling service with an entitlement reset request. Completion and
 * errors go to the dialog when one is set.
 */
package com.callerix.now.listeners;

import android.content.Context;
import android.content.Intent;

import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.common.CommBus;
import com.callerix.now.events.EntitlementsEvent;
import com.callerix.now.fragments.premium.UpsellDialogFragment;
import com.callerix.now.observers.NetworkAwareObserver;
import com.callerix.now.services.NFLPollingService;

public class BaseOnPurchasePremiumListener {
    private static final String TAG = "BaseOnPurchasePremiumListener";

    protected final Context mContext;
    /**
     * Optional: every callback checks it for null, so a listener built with the single-argument
     * constructor runs only the app-wide side effects.
     */
    protected UpsellDialogFragment mCaller = null;

    public BaseOnPurchasePremiumListener(Context context) {
        mContext = context;
        mCaller = null;
    }

    public BaseOnPurchasePremiumListener(Context context, UpsellDialogFragment caller) {
        mContext = context;
        mCaller = caller;
    }

    /**
     * This class handles the response of the {@link com.callerix.now.api.premium.EntitlementApiClient} call to subscribe
     * to premium service.
     */
    protected final class EntitlementObserver extends NetworkAwareObserver<Void> {
        @Override
        public void onCompleted() {
            if (mCaller != null) {
                mCaller.onCompleted();
            }
        }

        @Override
        public void onNext(Void response) {
            AnalyticEventWatcher.getInstance().logPremiumPurchase();
            // lets flag the purchase for our app
            CommBus.getInstance().postSticky(new EntitlementsEvent("SUBSCRIBED"));

            if (mCaller != null) {
                mCaller.onNext(true);
            }

            // ask the polling service to reset the entitlement status
            Intent pollIntent = new Intent(mContext, NFLPollingService.class);
            // The polling service reads this extra to pick which update to run.
            pollIntent.putExtra("UPDATE_TYPE", "Entitlement Status Reset");
            mContext.startService(pollIntent);
        }

        @Override
        public void onError(Throwable error) {
            // The base observer's own error handling runs first, then the dialog is told of the
            // failure.
            super.onError(error);
            if (mCaller != null) {
                mCaller.onError(error);
            }
        }
    }
}
