/*
 * Resets the given Validator and passes the same instance on down the chain.
 */
package com.callerix.now.validators.functions;

import com.callerix.now.validators.model.Validator;

import rx.functions.Func1;

public class SetupFunction implements Func1<Validator, Validator> {
    @Override
    public Validator call(Validator validator) {
        validator.reset();
        return validator;
    }
}
