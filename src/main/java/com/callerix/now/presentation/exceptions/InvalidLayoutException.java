package com.callerix.now.presentation.exceptions;

import android.support.annotation.NonNull;

/**
 Custom exception for when the attempt to inflate a layout fails.

 */
public class InvalidLayoutException extends RuntimeException {

    /**
     Constructor.

     @param clz Class that attempted to inflate a layout.
     */
    public InvalidLayoutException(@NonNull Class clz) {
        // The message uses only the simple name, so same-named classes in different packages
        // produce identical text.
        super(String.format("Unable to inflate layout in %s", clz.getSimpleName()));
    }
}
