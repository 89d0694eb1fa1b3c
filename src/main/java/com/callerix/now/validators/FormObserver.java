/*
 * Turns the form check's Boolean into a ValidationEvent on the shared bus; errors are only logged.
 */
package com.callerix.now.validators;

import com.callerix.now.common.CommBus;
import com.callerix.now.events.validation.ValidationEvent;
import com.callerix.now.util.Logger;

import rx.Observer;

public class FormObserver implements Observer<Boolean> {

    @Override
    public void onCompleted() {
        //Do nothing
    }

    @Override
    public void onError(Throwable throwable) {
        Logger.w("FormObserver", throwable.getMessage());
    }

    @Override
    public void onNext(Boolean isNotValid) {
        // The incoming value is true when some field failed, so it is negated before posting.
        CommBus.getInstance().post(new ValidationEvent(!isNotValid));
    }
}
