package com.sun.jme.toolkit.wmatool.api;

/**
 * Receives the SMS messages that arrive for this phone.
 */
public interface SMSReceiver {

    /**
     * Called for each SMS that arrives.
     * @param message the message
     */
    void receiveSMS(SMS message);
}
