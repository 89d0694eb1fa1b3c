/*
 * Wraps one form view and reads its current text or spinner selection as a string. It also keeps a
 * validity flag that starts true and, once set false, stays false until reset.
 */
package com.callerix.now.validators.model;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.callerix.now.util.Logger;

/**
 * Generic Validator Model
 *
 */
public class Validator {

    private final View mView;
    private boolean mIsValid;

    public Validator(View view) {
        mView = view;
        mIsValid = true;
    }

    public String getData() {
        if (mView instanceof EditText) {
            Editable editView = ((EditText) mView).getText();
            if (editView != null) {
                return editView.toString();
            }
        } else if (mView instanceof Spinner) {
            return ((Spinner) mView).getSelectedItem().toString();
        }
        // Reached both for unsupported view types and for an EditText whose text is null, and both
        // cases return an empty string.
        Logger.d("Validator", "View type is not supported!");
        return "";
    }

    public View getView() {
        return mView;
    }

    /**
     * It should remain false after it has been false once
     */
    public void setValid(boolean isValid) {
        // Latching rule: setValid(false) followed by setValid(true) leaves the flag false, so when
        // several checks run on one Validator any single failure wins.
        if (mIsValid) {
            mIsValid = isValid;
        }
    }

    /**
     * The only way to bring a failed Validator back to true.
     */
    public void reset() {
        mIsValid = true;
    }

    public boolean isValid() {
        return mIsValid;
    }

}
