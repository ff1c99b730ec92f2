package com.sun.jme.toolkit.devaddr.command;

import com.sun.jme.toolkit.devicedetection.api.DeviceAddressManager;
import com.sun.jme.toolkit.ueiproxy.DeviceManagerConnector;
import com.sun.jme.toolkit.ueiproxy.UeiProxyException;

/**
 * A command on the device manager's device addresses.
 */
public abstract class AddrManagerCommand {

    private final DeviceManagerConnector deviceManagerConnector;

    /**
     * @param deviceManagerConnector open connection to the device manager
     */
    protected AddrManagerCommand(DeviceManagerConnector deviceManagerConnector) {
        this.deviceManagerConnector = deviceManagerConnector;
    }

    /**
     * @return the device manager's address manager
     */
    protected DeviceAddressManager getDeviceAddressManager() {
        return deviceManagerConnector.getDeviceAddressManager();
    }

    /**
     * Runs the command.
     * @return the exit status, 0 on success
     * @throws UeiProxyException when the device manager refuses the request
     */
    public abstract int execute() throws UeiProxyException;
}
