package com.callerix.now.presentation.exceptions;

import android.support.annotation.NonNull;

/**
 Custom exception for when an attempt to get a UIHelper fails.

 */
public class NoMatchingUIHelperException extends RuntimeException {

    /**
     Constructor.

     @param clz Class that requested a UI helper.
     */
    public NoMatchingUIHelperException(@NonNull Class clz) {
        // The message uses only the simple name, so same-named classes in different packages
        // produce identical text.
        super(String.format("No Matching UI Helper found for %s", clz.getSimpleName()));
    }
}
