/*
 * Bridges the in-app purchase callbacks to the upsell dialog and the entitlement service. A
 * successful store purchase sends its purchase token to the entitlement API on an IO thread, with
 * retries, and the inherited observer handles the outcome. Store errors show a toast and go to the
 * dialog, and a cancellation reports false and then completes.
 */
package com.callerix.now.listeners;

import android.content.Context;
import android.widget.Toast;

import com.callerix.now.api.premium.EntitlementApiClient;
import com.callerix.now.api.premium.InAppPurchaseListener;
import com.callerix.now.fragments.premium.UpsellDialogFragment;
import com.callerix.now.net.functions.RetryFunc;

import rx.schedulers.Schedulers;

/**
 * This class handles purchase success/error events by offering additional customization to application logic.
 */
public class OnPurchasePremiumListener extends BaseOnPurchasePremiumListener implements InAppPurchaseListener {

    public OnPurchasePremiumListener(Context context, UpsellDialogFragment caller) {
        super(context, caller);
    }

    @Override
    public void onPurchaseSuccess(String dataSignature, String orderId, String productId, String purchaseToken, String alternateUserId) {
        EntitlementApiClient entitlementClient = new EntitlementApiClient();
        // Only the purchase token is sent; the signature, order, product and alternate user ids
        // are not used here.
        entitlementClient.subscribeToPremiumContent(mContext, purchaseToken)
                .retry(new RetryFunc(mContext, true))
                .subscribeOn(Schedulers.io())
                .subscribe(new EntitlementObserver());
    }

    @Override
    public void onPurchaseError(int errorCode, Exception error) {
        Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_LONG).show();

        if (mCaller != null) {
            mCaller.onError(error);
        }
    }

    @Override
    public void onPurchaseCancelled() {
        if (mCaller != null) {
            mCaller.onNext(false);
            mCaller.onCompleted();
        }
    }
}
