// Stand-in for the Play Store's in-app billing service (IInAppBillingService AIDL, not served):
// there is no store here, so it answers unpaid: nothing can be bought.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The billing calls the app makes.
 */
public interface IInAppBillingService extends IInterface {

    /** @return a bundle with RESPONSE_CODE and, when it is 0 (OK), a BUY_INTENT PendingIntent */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    /**
     * The stand-in service: every buy request answers ITEM_UNAVAILABLE with no intent.
     */
    class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        /** Billing's BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE. */
        private static final int RESULT_ITEM_UNAVAILABLE = 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * @return the service the bound binder carries (any Stub), otherwise a new stand-in, so
         * a binding with any binder, or none, reaches the unpaid answer
         */
        public static IInAppBillingService asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IInAppBillingService ? (IInAppBillingService) local : new Stub();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                String developerPayload) throws RemoteException {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
            return answer;
        }
    }
}
