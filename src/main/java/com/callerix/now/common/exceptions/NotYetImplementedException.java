package com.callerix.now.common.exceptions;

/**
 * Thrown where a method has not been implemented yet.
 */
public class NotYetImplementedException extends RuntimeException
{
    /**
     * Takes no arguments; every instance carries the same fixed message.
     */
    public NotYetImplementedException (){
        super("Not yet implemented!");
    }
}
