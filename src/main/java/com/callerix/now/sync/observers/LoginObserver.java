/*
 * Handles the outcome of a login request as an Rx observer: onNext stores the LoginData through
 * UserManager.saveAccount, onCompleted then fetches the entitlement state on the io scheduler, and
 * onError reduces the failure to a message. Results reach listeners as sticky LoginEvents on
 * CommBus. LOGGED_IN is posted, and the device is registered for alerts, only once the entitlement
 * state is something other than "ANONYMOUS".
 */
package com.callerix.now.sync.observers;

import android.content.Context;

import com.callerix.now.api.alerts.AlertsApiClient;
import com.callerix.now.api.nflnow.NFLNowApiClient;
import com.callerix.now.api.nflnow.model.entitlements.EntitlementState;
import com.callerix.now.api.sso.model.LoginData;
import com.callerix.now.common.CommBus;
import com.callerix.now.common.NflNowApplication;
import com.callerix.now.events.login.LoginEvent;
import com.callerix.now.observers.NetworkAwareObserver;
import com.callerix.now.observers.entitlement.LoadEntitlementObserver;
import com.callerix.now.sync.UserManager;
import com.callerix.now.sync.identity.Me;
import com.callerix.now.util.Logger;

import retrofit.RetrofitError;

import rx.Observable;
import rx.schedulers.Schedulers;

public class LoginObserver extends NetworkAwareObserver<LoginData> {

    private static final String TAG = "LoginObserver";

    private final Context mContext;

    public LoginObserver(Context context) {
        super();
        mContext = context.getApplicationContext();
    }

    @Override
    public void onCompleted() {

        // retrieve the entitlement status after login
        LoadEntitlementObserver loadEntitlementObserver = new LoadEntitlementObserver() {
            @Override
            public void onNext(EntitlementState entitlementStatus) {
                super.onNext(entitlementStatus);

                // For "ANONYMOUS", only the base handling in super.onNext runs and no event is
                // posted.
                if (!"ANONYMOUS".equals(entitlementStatus.getState())) {
                    // notify that the user is logged in and register the device for alerts
                    CommBus.getInstance().postSticky(new LoginEvent(LoginEvent.LoginStatus.LOGGED_IN));

                    Me me = Me.getMe();

                    String pushRegId = NflNowApplication.instance().getPushRegId();

                    AlertsApiClient.registerDevice(me.getAccountName(), me.getDeviceId(), pushRegId, entitlementStatus.getState());
                }
            }
        };

        NFLNowApiClient apiClient = NFLNowApiClient.buildNFLEntitlementsClient();

        // A failed build is only logged, so listeners receive no LOGGED_IN event for this login.
        if (apiClient == null) {
            Logger.e(TAG, "Unable to contact entitlements. API client failed to build!");
        }
        else {
            Observable<EntitlementState> entitlements = apiClient.getEntitlements();
            entitlements
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(loadEntitlementObserver);
        }
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);

        // Message order: for a non-network RetrofitError, the error field of the body parsed as
        // LoginData, which stays empty if getBodyAs returns null. For a network error or an
        // exception with a cause, the cause's message. Otherwise getMessage(), which may be null.
        String errorMsg = "";

        if (e instanceof RetrofitError) {
            RetrofitError error = (RetrofitError) e;
            if (!error.isNetworkError()) {
                LoginData loginErrorData = (LoginData) ((RetrofitError) e).getBodyAs(LoginData.class);
                if (loginErrorData != null)
                    errorMsg = loginErrorData.getError();
            } else {
                errorMsg = e.getCause().getMessage();
            }
        } else if (e.getCause() != null) {
            errorMsg = e.getCause().getMessage();
        } else {
            errorMsg = e.getMessage();
        }

        CommBus.getInstance().postSticky(new LoginEvent(LoginEvent.LoginStatus.LOGIN_ERROR, errorMsg));
    }

    @Override
    public void onNext(LoginData loginData) {
        // Rx delivers this before onCompleted, so the account is saved before the entitlements
        // request starts.
        UserManager.saveAccount(mContext, loginData);
    }

}
