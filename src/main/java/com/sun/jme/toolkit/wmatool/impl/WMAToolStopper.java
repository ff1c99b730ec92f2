/*
 * Listens on the device manager connection and tells the WMA tool when that connection is lost.
 * Both setters must be called before start, which registers the listener, and stop removes it
 * again.
 */
package com.sun.jme.toolkit.wmatool.impl;

import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnection;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnectionListener;

import java.io.IOException;

public class WMAToolStopper implements ObjectServerConnectionListener {
    ObjectServerConnection deviceManagerConnection;
    WMAToolImpl wmaTool;

    public WMAToolStopper() {
    }
    
    public void setDeviceManagerConnection(ObjectServerConnection deviceManagerConnection) {
        this.deviceManagerConnection = deviceManagerConnection;
    }
    
    public void setWmaTool(WMAToolImpl wmaTool) {
        this.wmaTool = wmaTool;
    }

    public void start() {
        deviceManagerConnection.addConnectionListener(this);
    }
    
    public void stop() {
        deviceManagerConnection.removeConnectionListener(this);
    }
    
    /**
     * A failed open is ignored, and only a lost connection is passed on.
     */
    public void openFailed() throws IOException {
    }
    
    public void connectionLost() {
        wmaTool.connectionLost();
    }
}
