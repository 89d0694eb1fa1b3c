/*
 * Accepts data that is exactly an English full month name from Calendar's display names. The match
 * is case-sensitive, so January passes but january or Jan fail.
 */
package com.callerix.now.validators.functions;

import com.callerix.now.validators.model.Validator;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import rx.functions.Func1;

public class MonthValidator implements Func1<Validator, Validator> {

    @Override
    public Validator call(Validator validator) {
        Calendar cal = Calendar.getInstance();
        Map<String, Integer> months = cal.getDisplayNames(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH);
        validator.setValid(months.containsKey(validator.getData()));
        return validator;
    }
}
