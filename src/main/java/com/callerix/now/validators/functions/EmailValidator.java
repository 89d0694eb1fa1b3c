/*
 * Sets the Validator valid when its data, trimmed of surrounding whitespace, fully matches the
 * platform email address pattern.
 */
package com.callerix.now.validators.functions;

import android.util.Patterns;

import com.callerix.now.validators.model.Validator;

import rx.functions.Func1;

public class EmailValidator implements Func1<Validator, Validator> {

    @Override
    public Validator call(Validator validator) {
        validator.setValid(Patterns.EMAIL_ADDRESS.matcher(validator.getData().trim()).matches());
        return validator;
    }
}
