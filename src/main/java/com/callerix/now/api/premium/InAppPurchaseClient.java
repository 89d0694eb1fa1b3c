/*
 * Drives a subscription purchase through the Play Store in-app billing service, API version 3.
 * initialize binds to the billing service, and mServiceConn stores the binder once it connects.
 * subscribe asks the service for a buy intent and launches it for a result. The hosting activity
 * must pass onActivityResult on to handleActivityResult, which parses the returned purchase JSON
 * and reports to the listener. release unbinds, and the listener can be replaced or cleared at any
 * time.
 */
package com.callerix.now.api.premium;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.vending.billing.IInAppBillingService;
import com.callerix.now.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseClient implements InAppPurchaseInterface {
    /**
     * Passed to the listener when a failure has no billing response code of its own, such as a
     * remote or intent-sender exception.
     */
    public static final int GENERAL_ERROR_CODE = -1000;

    private static final String TAG = "InAppPurchaseClient";
    private static final int API_VERSION = 3;
    private static final String PRODUCT_TYPE = "subs";
    /**
     * Request code given to startIntentSenderForResult; handleActivityResult ignores results that
     * carry any other code.
     */
    private static final int REQUEST_CODE = 1100;
    private Activity mActivity;
    private IInAppBillingService mService;
    private InAppPurchaseListener mListener;

    /**
     * Holds the binder-backed service between onServiceConnected and onServiceDisconnected;
     * mService stays null until the asynchronous bind completes.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    /**
     * The bind is asynchronous, so mService is not yet set when this returns; the explicit package
     * limits the bind to the Play Store app.
     */
    public void initialize(@NonNull Activity activity) {
        mActivity = activity;
        mActivity.bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                mServiceConn, Context.BIND_AUTO_CREATE);
    }

    public void release() {
        if (mActivity != null && mServiceConn != null) {
            mActivity.unbindService(mServiceConn);
        }
    }

    public void setInAppPurchaseListener(@Nullable InAppPurchaseListener listener) {
        mListener = listener;
    }

    /**
     * Requests a buy intent for the fixed subscription SKU with an empty developer payload. A
     * response code of 0 with a PendingIntent launches the purchase UI; any other result goes to
     * the listener with that code. Does nothing before initialize.
     */
    public void subscribe() {
        if (mActivity != null) {
            try {
                String packageName = mActivity.getPackageName();
                Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, packageName, "nfl_now_monthly_launch", PRODUCT_TYPE, "");
                int code = buyIntentBundle.getInt("RESPONSE_CODE");
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                if (code == 0 && pendingIntent != null) {
                    mActivity.startIntentSenderForResult(
                            pendingIntent.getIntentSender(),
                            REQUEST_CODE,
                            new Intent(), 0, 0, 0);
                } else if (mListener != null) {
                    mListener.onPurchaseError(code, new IllegalThreadStateException("Error creating but intent bundle"));
                }
            } catch (RemoteException e) {
                Logger.e(TAG, e);
                mListener.onPurchaseError(GENERAL_ERROR_CODE, e);
            } catch (IntentSender.SendIntentException e) {
                Logger.e(TAG, e);
                mListener.onPurchaseError(GENERAL_ERROR_CODE, e);
            }
        }
    }

    /**
     * Returns true only when the request code matches, the result is RESULT_OK and the data
     * carries INAPP_PURCHASE_DATA. A matching non-OK result reports a cancellation and returns
     * false, and so does the missing-data error.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        boolean result = false;

        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null || !data.hasExtra("INAPP_PURCHASE_DATA")) {
                    if (mListener != null) {
                        mListener.onPurchaseError(GENERAL_ERROR_CODE,
                                new IllegalStateException("Purchase activity results did not provide a proper intent"));
                    }
                } else {
                    if (mListener != null) {
                        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                        try {
                            // The purchase JSON must contain orderId, productId and purchaseToken;
                            // a missing key or unparsable data throws JSONException, which is
                            // reported with error code 0. The extra argument is always null.
                            JSONObject jObject = new JSONObject(purchaseData);
                            String orderId = jObject.getString("orderId");
                            String productId = jObject.getString("productId");
                            String purchaseToken = jObject.getString("purchaseToken");
                            String extra = null;
                            mListener.onPurchaseSuccess(dataSignature, orderId, productId, purchaseToken, extra);
                        } catch (JSONException e) {
                            Logger.e(TAG, e);
                            mListener.onPurchaseError(0, e);
                        }
                    }
                    result = true;
                }
            } else {
                if (mListener != null) {
                    mListener.onPurchaseCancelled();
                }
            }
        }
        return result;
    }
}
