/*
 * Marks the data valid when something other than whitespace remains after trimming.
 */
package com.callerix.now.validators.functions;

import com.callerix.now.validators.model.Validator;

import rx.functions.Func1;

public class NotNullValidator implements Func1<Validator, Validator> {

    @Override
    public Validator call(Validator validator) {
        validator.setValid(!validator.getData().trim().isEmpty());
        return validator;
    }
}
