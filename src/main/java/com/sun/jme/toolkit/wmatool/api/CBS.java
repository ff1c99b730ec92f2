package com.sun.jme.toolkit.wmatool.api;

/**
 * A cell broadcast message. Its message ID is carried as the destination port.
 */
public interface CBS extends SinglePartMessage {

    /**
     * @param port the message ID
     */
    void setDestinationPort(int port);

    /**
     * @return the message ID
     */
    int getDestinationPort();
}
