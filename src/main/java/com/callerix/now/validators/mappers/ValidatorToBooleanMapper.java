/*
 * RxJava map function that turns each emitted Validator into the validity flag it currently
 * reports.
 */
package com.callerix.now.validators.mappers;

import com.callerix.now.validators.model.Validator;

import rx.functions.Func1;

public class ValidatorToBooleanMapper implements Func1<Validator, Boolean> {

    @Override
    public Boolean call(Validator input) {
        return input.isValid();
    }

}
