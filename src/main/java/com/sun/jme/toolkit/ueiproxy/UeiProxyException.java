package com.sun.jme.toolkit.ueiproxy;

/**
 * Failure of a request to the device manager.
 */
public class UeiProxyException extends Exception {

    /**
     * @param message what failed
     * @param cause why it failed
     */
    public UeiProxyException(String message, Throwable cause) {
        super(message, cause);
    }
}
