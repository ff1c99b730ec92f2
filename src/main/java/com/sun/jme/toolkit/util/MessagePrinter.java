package com.sun.jme.toolkit.util;

/**
 * Shows the toolkit's messages to the user.
 */
public interface MessagePrinter {

    /**
     * @param message the message
     */
    void printMessage(String message);
}
