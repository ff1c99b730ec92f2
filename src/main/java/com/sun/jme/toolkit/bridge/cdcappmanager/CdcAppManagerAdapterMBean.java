package com.sun.jme.toolkit.bridge.cdcappmanager;

import com.sun.jme.toolkit.device.cdcappmanager.api.CdcAppEventListener;

/**
 * Management interface of {@link CdcAppManagerAdapter}.
 */
public interface CdcAppManagerAdapterMBean {

    /**
     * Starts an application on the CDC device.
     * @return the device's handle of the started application
     */
    int startCdcApplication(String appName, String[] args, String[] env);

    /**
     * @param listener listener told of the device's application events
     */
    void addCdcAppEventListener(CdcAppEventListener listener);

    /**
     * @param listener listener added before
     */
    void removeCdcAppEventListener(CdcAppEventListener listener);
}
