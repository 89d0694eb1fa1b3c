// Stand-in for the Cast Companion Library 1.x exception of the same name (the library is not
// served): thrown when no cast device is connected.
package com.google.sample.castcompanionlibrary.cast.exceptions;

public class NoConnectionException extends Exception {
    public NoConnectionException() {
    }

    public NoConnectionException(String message) {
        super(message);
    }
}
