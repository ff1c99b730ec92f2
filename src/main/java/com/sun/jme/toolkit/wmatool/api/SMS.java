package com.sun.jme.toolkit.wmatool.api;

/**
 * A short message sent to one phone number and port.
 */
public interface SMS extends SinglePartMessage {

    /**
     * @param phoneNumber the phone number the message goes to
     */
    void setDestinationPhoneNumber(String phoneNumber);

    /**
     * @param port the port the message goes to
     */
    void setDestinationPort(int port);

    /**
     * @return the port the message goes to
     */
    int getDestinationPort();
}
