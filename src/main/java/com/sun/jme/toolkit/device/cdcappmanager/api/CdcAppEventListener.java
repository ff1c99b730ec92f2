package com.sun.jme.toolkit.device.cdcappmanager.api;

import com.sun.jme.remoting.CommException;

/**
 * Listener of the events of the applications on a CDC device.
 */
public interface CdcAppEventListener {

    /**
     * @param event the device's description of the change
     * @throws CommException when the listener cannot take the event
     */
    void handleCdcAppEvent(String event) throws CommException;
}
