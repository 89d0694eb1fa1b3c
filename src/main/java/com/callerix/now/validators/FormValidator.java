/*
 * Merges the validation streams of several views and checks them on focus change or after typing
 * pauses, handing the outcome to FormObserver on the computation scheduler. setFormObservers must
 * run before any check, since validateForm reads mForm.
 */
package com.callerix.now.validators;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.callerix.now.validators.mappers.ValidatorToBooleanMapper;
import com.callerix.now.validators.model.ValidatedView;
import com.callerix.now.validators.model.Validator;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observable;
import rx.schedulers.Schedulers;

public class FormValidator {

    private Observable<Validator> mForm = null;

    public void setFormObservers(ValidatedView... validations) {
        ArrayList<Observable<Validator>> observers = new ArrayList<>();
        for (ValidatedView vv : validations) {
            observers.add(vv.getObservedView());
        }
        mForm = Observable.merge(observers);
    }

    public void validateForm() {
        // contains(FALSE) emits true as soon as any mapped item is false, and emits false only
        // once the merged source completes.
        Observable<Boolean> validate = mForm.distinct().map(new ValidatorToBooleanMapper()).contains(Boolean.FALSE);
        validate.subscribeOn(Schedulers.computation()).observeOn(Schedulers.computation()).subscribe(new FormObserver());
    }

    public class ValidateSpinnerSelection implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            validateForm();
        }
    }

    /**
     * Debounces typing: each change schedules a check after WAIT_TIME, and that check runs only if
     * no newer keystroke came in. Example: with keys at 0 and 400 ms, the task at 1000 ms sees 400
     * + 1000 > 1000 and skips, while the task at 1400 ms validates.
     */
    public class ValidateTextInput implements TextWatcher {

        private static final int WAIT_TIME = 1000;
        private Date mLastInputTime = null;
        private final Timer mTimer = new Timer();
        private TimerTask mTask = null;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            mLastInputTime = new Date();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mTask = new TimerTask() {
                @Override
                public void run() {
                    Date runTime = new Date();
                    if (mLastInputTime.getTime() + ValidateTextInput.this.WAIT_TIME <= runTime.getTime()) {
                        validateForm();
                    }
                }
            };

            mTimer.schedule(mTask, WAIT_TIME);
        }

        @Override
        public void afterTextChanged(Editable s) {
            //Do nothing
        }
    }
}
