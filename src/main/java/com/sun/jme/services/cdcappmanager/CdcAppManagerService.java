package com.sun.jme.services.cdcappmanager;

import com.sun.jme.remoting.CommException;

/**
 * The application manager of a CDC device.
 */
public interface CdcAppManagerService {

    /**
     * Starts an application on the device.
     * @param appName the application
     * @param args its arguments
     * @param env its environment, entries of the form name=value
     * @return the device's handle of the started application
     * @throws CommException when the device cannot be reached
     */
    int startCdcApplication(String appName, String[] args, String[] env) throws CommException;
}
