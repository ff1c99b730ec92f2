package com.sun.jme.remoting;

/**
 * Failure of a call to a device or from it.
 */
public class CommException extends Exception {

    /**
     * @param message what failed
     */
    public CommException(String message) {
        super(message);
    }
}
