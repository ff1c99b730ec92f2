package com.sun.jme.toolkit.devicedetection.api;

/**
 * The network address of a device that the device manager knows, such as a host name.
 */
public final class DeviceAddress {

    private final String address;

    /**
     * @param address the address, as the device manager names it
     */
    public DeviceAddress(String address) {
        this.address = address;
    }

    /**
     * @return the address
     */
    @Override
    public String toString() {
        return address;
    }
}
