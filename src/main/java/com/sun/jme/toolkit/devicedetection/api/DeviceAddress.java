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

    @Override
    public boolean equals(Object obj) {
        return obj instanceof DeviceAddress && address.equals(((DeviceAddress) obj).address);
    }

    @Override
    public int hashCode() {
        return address.hashCode();
    }

    /**
     * @return the address
     */
    @Override
    public String toString() {
        return address;
    }
}
