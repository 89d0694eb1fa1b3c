/*
 * Marks a Validator invalid when its data is exactly the placeholder Country and valid for
 * anything else, returning the same instance.
 */
package com.callerix.now.validators.functions;

import com.callerix.now.validators.model.Validator;

import rx.functions.Func1;

public class CountryValidator implements Func1<Validator, Validator> {

    @Override
    public Validator call(Validator validator) {
        if ("Country".equals(validator.getData())) {
            validator.setValid(false);
        } else {
            validator.setValid(true);
        }

        return validator;
    }
}
