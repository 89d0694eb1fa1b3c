/*
 * Callbacks for the outcomes of a purchase flow: success with the order details, user
 * cancellation, or an error with a code.
 */
package com.callerix.now.api.premium;

public interface InAppPurchaseListener {
    void onPurchaseSuccess(String signature, String orderId, String productId, String purchaseToken, String extra);
    void onPurchaseCancelled();
    void onPurchaseError(int errorCode, Exception e);
}
