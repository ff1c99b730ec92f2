package com.sun.jme.toolkit.wmatool.api;

/**
 * Receives the MMS messages that arrive for this phone.
 */
public interface MMSReceiver {

    /**
     * Called for each MMS that arrives.
     * @param message the message
     */
    void receiveMMS(MMS message);
}
