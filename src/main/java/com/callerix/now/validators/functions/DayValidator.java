/*
 * Accepts a Validator whose data parses to a whole number from 1 to 31 and rejects everything
 * else.
 */
package com.callerix.now.validators.functions;

import com.callerix.now.validators.model.Validator;

import rx.functions.Func1;

public class DayValidator implements Func1<Validator, Validator> {

    private static final int MAX_DAYS = 31;
    private static final int MIN_DAYS = 1;

    @Override
    public Validator call(Validator validator) {
        if ("Day".equals(validator.getData())) {
            validator.setValid(false);
        }

        // The parse result overrides the placeholder check: Day fails to parse and stays invalid,
        // 0 or 32 fail the range, and 31 passes.
        try {
            int value = Integer.parseInt(validator.getData());
            if (value <= MAX_DAYS && value >= MIN_DAYS) {
                validator.setValid(true);
            } else {
                validator.setValid(false);
            }
        } catch (NumberFormatException ex) {
            validator.setValid(false);
        }

        return validator;
    }
}
