package com.sun.jme.toolkit.wmatool.api;

/**
 * Receives the CBS messages that arrive for this phone.
 */
public interface CBSReceiver {

    /**
     * Called for each CBS that arrives.
     * @param message the message
     */
    void receiveCBS(CBS message);
}
