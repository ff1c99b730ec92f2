package com.sun.jme.toolkit.bridge.cdcappmanager;

import com.sun.jme.remoting.CommException;
import com.sun.jme.services.cdcappmanager.CdcAppManagerService;
import com.sun.jme.services.cdcappmanager.CdcAppStateObserver;
import com.sun.jme.toolkit.device.cdcappmanager.api.CdcAppEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that exposes the operations in CdcAppManagerService as an
 * MBean. This allows such operations to be callable by an MBean
 * server.
 *
 */
public final class CdcAppManagerAdapter
        implements CdcAppManagerAdapterMBean, CdcAppStateObserver {
        
    private final CdcAppManagerService cdcAppManagerJmeService;
    private List<CdcAppEventListener> listeners =
            new ArrayList<CdcAppEventListener>();
    
    /**
     * Create a new adapter.
     *
     * @param cdcAppManagerJmeService  jme service to be accessed via this
     *                                 adapter
     */
    public CdcAppManagerAdapter(CdcAppManagerService cdcAppManagerJmeService) {
        this.cdcAppManagerJmeService = cdcAppManagerJmeService;
    }
    
    /**
     * Start an application, given the command to start the app
     * <p>
     * Here we expose the startCdcApplication method from
     * CdcAppManagerService as an MBean Operation.
     *
     * @return A handle (integer) that the caller
     * can use to make future references to the launched application
     */
    public int startCdcApplication(String appName, String args[], String env[]) {
        try {
            return cdcAppManagerJmeService.startCdcApplication(appName, args, env);
        } catch (CommException ce) {
            // The checked CommException is rethrown unchecked, with the original as its cause.
            throw new RuntimeException(ce);
        }
    }

    /**
     * Each event goes to every listener in registration order. A CommException from one listener
     * stops delivery to the listeners after it and propagates to the caller.
     */
    public void handleCdcAppEvent(String event) throws CommException {
	for (CdcAppEventListener listener : listeners) {
	    listener.handleCdcAppEvent(event);
	}
    }
    
    public void addCdcAppEventListener(CdcAppEventListener listener) {
	// Duplicates are kept, so a listener added twice receives each event twice.
	listeners.add(listener);
    }

    public void removeCdcAppEventListener(CdcAppEventListener listener) {
	// Only the first equal entry is removed. Removing an unregistered listener does nothing.
	listeners.remove(listener);
    }
}
