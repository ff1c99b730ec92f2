package com.sun.jme.toolkit.remoting.client.api;

/**
 * A connection to an object server, such as the device manager, that tells its listeners when it
 * fails.
 */
public interface ObjectServerConnection {

    /**
     * @param listener listener told when the connection fails to open or is lost
     */
    void addConnectionListener(ObjectServerConnectionListener listener);

    /**
     * @param listener listener added before
     */
    void removeConnectionListener(ObjectServerConnectionListener listener);
}
