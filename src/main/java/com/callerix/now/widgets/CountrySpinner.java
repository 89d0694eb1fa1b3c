package com.callerix.now.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner widget to handle country codes and names.
 *
 */
public class CountrySpinner extends Spinner {

    public CountrySpinner(Context context) {
        super(context);
    }

    public CountrySpinner(Context context, int mode) {
        super(context, mode);
    }

    public CountrySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountrySpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CountrySpinner(Context context, AttributeSet attrs, int defStyle, int mode) {
        super(context, attrs, defStyle, mode);
    }

    /**
     * Return the country code corresponding to the selection
     *
     * @return country code of the selected item
     */
    public String getCountryCode() {
        // The adapter must hold CountryObj items, or this cast throws.
        return ((CountryObj) getSelectedItem()).getCode();
    }

    /**
     * Construct a country selectable object for use in a Spinner for example
     *
     * @param name The readable name of the Country
     * @param code The code of the Country
     * @return Country object
     */
    public static CountryObj constructCountry(String name, String code) {
        return new CountryObj(name, code);
    }

    /**
     * toString returns the name, so a spinner shows the name while getCode gives the code.
     */
    public static class CountryObj implements Comparable {
        private String mName;
        private String mCode;

        public CountryObj(String name, String code) {
            mName = name;
            mCode = code;
        }

        public String getCode() {
            return mCode;
        }

        @Override
        public String toString() {
            return mName;
        }

        @Override
        public int compareTo(Object another) {
            // Ordering uses the name only, compared with the other object's toString. Two entries
            // with the same name and different codes compare as 0 but are not equal.
            return mName.compareTo(another.toString());
        }

        @Override
        public boolean equals(Object o) {
            // The same reference is equal; otherwise both code and name must match.
            if (this != o) {
                if (!(o instanceof CountryObj)) {
                    return false;
                } else {
                    CountryObj that = (CountryObj) o;
                    if (!mCode.equals(that.mCode)) {
                        return false;
                    } else if (!mName.equals(that.mName)) {
                        return false;
                    }
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = mName.hashCode();
            // Combines both fields, e.g. name "A" (65) and code "B" (66) give 31 * 65 + 66 = 2081.
            result = HASH_VALUE * result + mCode.hashCode();
            return result;
        }

        private static final int HASH_VALUE = 31;
    }
}
