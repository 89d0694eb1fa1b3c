/*
 * Handles the result of an account registration. onNext saves the returned LoginData via
 * UserManager. onCompleted posts a sticky NEW_REGISTRATION LoginEvent and then loads entitlements
 * on the io scheduler with a plain LoadEntitlementObserver. onError posts a sticky LOGIN_ERROR
 * carrying a message and a numeric code. Unlike login, no alert registration follows here.
 */
package com.callerix.now.sync.observers;

import android.content.Context;

import com.callerix.now.api.nflnow.NFLNowApiClient;
import com.callerix.now.api.sso.model.AuthenticationErrorData;
import com.callerix.now.api.sso.model.LoginData;
import com.callerix.now.common.CommBus;
import com.callerix.now.events.login.LoginEvent;
import com.callerix.now.observers.NetworkAwareObserver;
import com.callerix.now.observers.entitlement.LoadEntitlementObserver;
import com.callerix.now.sync.UserManager;
import com.callerix.now.util.Logger;

import retrofit.RetrofitError;

import rx.schedulers.Schedulers;

public class RegisterObserver extends NetworkAwareObserver<LoginData> {

    private static final String TAG = "RegisterObserver";

    private final Context mContext;

    public RegisterObserver(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public void onCompleted() {
        // notify the UI of the new registration, then load the entitlements
        CommBus.getInstance().postSticky(new LoginEvent(LoginEvent.LoginStatus.NEW_REGISTRATION));

        NFLNowApiClient entitlements = NFLNowApiClient.buildNFLEntitlementsClient();

        if (entitlements != null) {
            entitlements.getEntitlements().subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new LoadEntitlementObserver());
        }
        else {
            Logger.e(TAG, "Unable to build entitlements client! Entitlements failed.");
        }
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        String errorMsg = "";
        // The code stays 0 unless a parsed error body supplies one, or a network error carries a
        // response whose HTTP status is then used. For example, a parsed body with code 409 gives
        // 409, while a failure with neither body nor response gives 0.
        int errorCode = 0;
        if (e instanceof RetrofitError) {
            RetrofitError error = (RetrofitError) e;
            if (!error.isNetworkError()) {
                AuthenticationErrorData errorData = (AuthenticationErrorData) ((RetrofitError) e).getBodyAs(AuthenticationErrorData.class);
                if (errorData != null) {
                    errorMsg = errorData.getErrorMessage();
                    errorCode = errorData.getErrorCode();
                }
            }
            else {
                errorMsg = e.getCause().getMessage();
                if (error.getResponse() != null) {
                    errorCode = error.getResponse().getStatus();
                }
            }
        }
        else if (e.getCause() != null) {
            errorMsg = e.getCause().getMessage();
        }
        else {
            errorMsg = e.getMessage();
        }
        // A null message from getMessage is normalised to empty, so the posted event carries no
        // null message.
        if (errorMsg == null) {
            errorMsg = "";
        }
        Logger.e(TAG, errorMsg, e.getCause());
        CommBus.getInstance().postSticky(new LoginEvent(LoginEvent.LoginStatus.LOGIN_ERROR, errorMsg, errorCode));
    }

    @Override
    public void onNext(LoginData loginData) {
        UserManager.saveAccount(mContext, loginData);
    }

}
