/*
 * Removes one device address through the device manager and exits with the command's status. The
 * connector is opened first, the command runs, and the connector is closed before the JVM exits.
 */
package com.sun.jme.toolkit.examples;

import com.sun.jme.toolkit.devaddr.command.DelAddrCommand;
import com.sun.jme.toolkit.devicedetection.api.DeviceAddress;
import com.sun.jme.toolkit.ueiproxy.DeviceManagerConnector;
import com.sun.jme.toolkit.ueiproxy.UeiProxyException;

/**
 * Example: removes a device address from the device manager with {@link DelAddrCommand}.
 * Argument: the address.
 */
public class DelAddrExample {

    public static void main(String[] args) throws Exception {
        DeviceManagerConnector connector = new DeviceManagerConnector();
        connector.open();
        int status;
        try {
            status = new DelAddrCommand(connector, new DeviceAddress(args[0])).execute();
        } catch (UeiProxyException e) {
            System.err.println(e.getMessage() + " " + e.getCause().getMessage());
            status = 1;
        } finally {
            // The close sits here because System.exit on the next line does not return. Status is
            // set on both paths, so the exit code is the command's result or 1.
            connector.close();
        }
        System.exit(status);
    }
}
