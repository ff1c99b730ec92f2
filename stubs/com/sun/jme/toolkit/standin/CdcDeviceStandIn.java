/*
 * Stand-in for a CDC device and its application manager, which is not part of this repository. It
 * starts nothing: it gives each application a new handle and reports it as started to its observer.
 */
package com.sun.jme.toolkit.standin;

import com.sun.jme.remoting.CommException;
import com.sun.jme.services.cdcappmanager.CdcAppManagerService;
import com.sun.jme.services.cdcappmanager.CdcAppStateObserver;

import java.util.Arrays;

/**
 * CDC device that reports each application it is asked to start.
 */
public class CdcDeviceStandIn implements CdcAppManagerService {

    private CdcAppStateObserver observer;
    private int lastHandle;

    /**
     * @param observer told of the device's application events
     */
    public void setObserver(CdcAppStateObserver observer) {
        this.observer = observer;
    }

    public synchronized int startCdcApplication(String appName, String[] args, String[] env) throws CommException {
        int handle = ++lastHandle;
        System.out.println("Device: starting " + appName + " " + Arrays.toString(args) + " as " + handle);
        if (observer != null) {
            observer.handleCdcAppEvent("started " + appName + " " + handle);
        }
        return handle;
    }
}
