/*
 * Turns the outcome of a password-help request into PasswordRecoveryEvents on CommBus. Completion
 * posts PASSWORD_RECOVERY_OK, failure posts PASSWORD_RECOVERY_ERROR with a message, and the
 * response body itself is ignored. Unlike the login observers, these events are posted non-sticky,
 * so only subscribers registered at that moment receive them.
 */
package com.callerix.now.sync.observers;

import com.callerix.now.api.sso.model.PasswordHelpData;
import com.callerix.now.common.CommBus;
import com.callerix.now.events.password.PasswordRecoveryEvent;
import com.callerix.now.observers.NetworkAwareObserver;

import retrofit.RetrofitError;

public class PasswordResetObserver extends NetworkAwareObserver<PasswordHelpData> {

    @Override
    public void onCompleted() {
        CommBus.getInstance().post(new PasswordRecoveryEvent(PasswordRecoveryEvent.PASSWORD_RECOVERY_OK));
    }

    @Override
    public void onError(Throwable e) {
        // Same precedence as login. A non-network Retrofit failure uses the parsed body's error
        // field. A network error or wrapped exception uses the cause's message. Anything else uses
        // the exception's own message.
        String errorMsg = "";
        super.onError(e);

        if (e instanceof RetrofitError) {
            RetrofitError error = (RetrofitError)e;
            if (!error.isNetworkError()) {
                PasswordHelpData passwordErrorData = (PasswordHelpData) ((RetrofitError) e).getBodyAs(PasswordHelpData.class);
                if (passwordErrorData != null)
                    errorMsg = passwordErrorData.getError();
            }
            else {
                errorMsg = e.getCause().getMessage();
            }
        }
        else if (e.getCause() != null) {
            errorMsg = e.getCause().getMessage();
        }
        else {
            errorMsg = e.getMessage();
        }
        CommBus.getInstance().post(new PasswordRecoveryEvent(PasswordRecoveryEvent.PASSWORD_RECOVERY_ERROR, errorMsg));
    }

    @Override
    public void onNext(PasswordHelpData passwordHelpData) {}

}
