package com.sun.jme.toolkit.remoting.client.api;

import java.io.IOException;

/**
 * Listener of an {@link ObjectServerConnection}.
 */
public interface ObjectServerConnectionListener {

    /**
     * Called when the connection could not be opened.
     * @throws IOException when the listener fails to handle it
     */
    void openFailed() throws IOException;

    /**
     * Called when an open connection is lost.
     */
    void connectionLost();
}
