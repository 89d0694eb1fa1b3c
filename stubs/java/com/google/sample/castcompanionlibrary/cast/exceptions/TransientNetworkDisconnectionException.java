// Stand-in for the Cast Companion Library 1.x exception of the same name (the library is not
// served): thrown when the connection to the cast device is briefly lost.
package com.google.sample.castcompanionlibrary.cast.exceptions;

public class TransientNetworkDisconnectionException extends Exception {
    public TransientNetworkDisconnectionException() {
    }

    public TransientNetworkDisconnectionException(String message) {
        super(message);
    }
}
