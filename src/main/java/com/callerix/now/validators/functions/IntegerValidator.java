/*
 * Marks the data valid only if Integer.parseInt accepts it untrimmed, so 42 and -7 pass while 4.2,
 * 12a or a value beyond int range fail.
 */
package com.callerix.now.validators.functions;

import com.callerix.now.validators.model.Validator;

import rx.functions.Func1;

public class IntegerValidator implements Func1<Validator, Validator> {

    @Override
    public Validator call(Validator validator) {
        try {
            Integer.parseInt(validator.getData());
            validator.setValid(true);
        } catch (NumberFormatException ex) {
            validator.setValid(false);
        }

        return validator;
    }
}
