package com.sun.jme.services.cdcappmanager;

import com.sun.jme.remoting.CommException;

/**
 * Told by a CDC device when the state of one of its applications changes.
 */
public interface CdcAppStateObserver {

    /**
     * @param event the device's description of the change
     * @throws CommException when the event cannot be handed on
     */
    void handleCdcAppEvent(String event) throws CommException;
}
