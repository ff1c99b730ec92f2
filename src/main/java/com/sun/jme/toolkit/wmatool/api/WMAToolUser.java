package com.sun.jme.toolkit.wmatool.api;

/**
 * A user of the WMA tool, told about changes of the tool's state.
 */
public interface WMAToolUser {

    /**
     * Called when the connection to the device manager is lost.
     */
    void connectionLost();

    /**
     * Called when the phone number of the tool changes.
     * @param phoneNumber the new phone number
     */
    void phoneNumberChanged(String phoneNumber);
}
