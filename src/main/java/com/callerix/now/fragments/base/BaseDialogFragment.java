/*
 * Gives dialog subclasses a shared FragmentUtils built from the host activity in onCreate. In
 * onStop it dismisses any loading overlay before the superclass stop runs.
 */
package com.callerix.now.fragments.base;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.callerix.now.util.FragmentUtils;

/**
 * Base dialog with common functionality.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected FragmentUtils mFragmentUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here so it already exists when onStop uses it.
        mFragmentUtils = new FragmentUtils(getActivity());
    }

    @Override
    public void onStop() {
        mFragmentUtils.dismissLoadingOverlay();
        super.onStop();
    }
}
