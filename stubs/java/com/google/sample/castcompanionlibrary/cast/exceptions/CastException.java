// Stand-in for the Cast Companion Library 1.x exception of the same name (the library is not
// served): thrown when a cast command the device could not carry out.
package com.google.sample.castcompanionlibrary.cast.exceptions;

public class CastException extends Exception {
    public CastException() {
    }

    public CastException(String message) {
        super(message);
    }
}
