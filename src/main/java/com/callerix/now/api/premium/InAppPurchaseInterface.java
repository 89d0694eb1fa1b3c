/*
 * Contract for the purchase flow: InAppPurchaseClient expects initialize before subscribe,
 * activity results passed to handleActivityResult, and release at the end.
 */
package com.callerix.now.api.premium;

import android.app.Activity;
import android.content.Intent;

public interface InAppPurchaseInterface {
    public void initialize(Activity activity);
    public void release();
    public void setInAppPurchaseListener(InAppPurchaseListener l);
    public void subscribe();
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data);
}
