package com.sun.jme.toolkit.devicedetection.api;

/**
 * The device manager's list of device addresses. Each address has a reference count.
 */
public interface DeviceAddressManager {

    /**
     * Lowers the reference count of an address and removes the address when none remains.
     * @param address the address
     * @return the remaining reference count
     * @throws RuntimeException when the address is unknown or the device manager cannot be asked
     */
    int removeDeviceAddress(DeviceAddress address);
}
