/*
 * Builds an RxJava chain for one form view. The chain wraps the view in a Validator, runs a setup
 * step, then applies each check added through the is... methods, in the order they were called.
 * Each is... call replaces the held Observable with a longer chain, so all checks must be added
 * before getObservedView is read. An Observable fetched earlier keeps only the checks it had then.
 * An EditText also gets a text-change listener created as an inner object of the given form.
 */
package com.callerix.now.validators.model;

import android.view.View;
import android.widget.EditText;

import com.callerix.now.validators.FormValidator;
import com.callerix.now.validators.functions.CountryValidator;
import com.callerix.now.validators.functions.DayValidator;
import com.callerix.now.validators.functions.EmailValidator;
import com.callerix.now.validators.functions.IntegerValidator;
import com.callerix.now.validators.functions.MonthValidator;
import com.callerix.now.validators.functions.NotNullValidator;
import com.callerix.now.validators.functions.SetupFunction;

import rx.Observable;

/**
 * Validated View
 *
 * Model to hold data points by which validation is performed from
 * where the form has requested them
 *
 */
public class ValidatedView {

    private Observable<Validator> mObservedView;

    public ValidatedView(View view, final FormValidator form) {
        if (view instanceof EditText) {
            ((EditText) view).addTextChangedListener(form.new ValidateTextInput());
        }
        // The chain holds one Validator built around the view, and SetupFunction is its first map
        // step, ahead of any check.
        mObservedView = Observable.from(new Validator(view))
                .map(new SetupFunction());
    }

    public void isNotNull() {
        mObservedView = mObservedView.map(new NotNullValidator());
    }

    public void isEmail() {
        mObservedView = mObservedView.map(new EmailValidator());
    }

    public void isMonth() {
        mObservedView = mObservedView.map(new MonthValidator());
    }

    public void isDay() {
        mObservedView = mObservedView.map(new DayValidator());
    }

    public void isInteger() {
        mObservedView = mObservedView.map(new IntegerValidator());
    }

    public void isCountry() {
        mObservedView = mObservedView.map(new CountryValidator());
    }

    public Observable<Validator> getObservedView() {
        return mObservedView;
    }
}
