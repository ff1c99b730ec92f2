/*
 * Removes one device address through the manager supplied by the base command, prints the result
 * to standard output and returns exit code zero; runtime failures become a UeiProxyException
 * naming the address.
 */
package com.sun.jme.toolkit.devaddr.command;

import com.sun.jme.toolkit.devicedetection.api.DeviceAddress;
import com.sun.jme.toolkit.devicedetection.api.DeviceAddressManager;
import com.sun.jme.toolkit.ueiproxy.DeviceManagerConnector;
import com.sun.jme.toolkit.ueiproxy.UeiProxyException;

public final class DelAddrCommand extends AddrManagerCommand {

	private final DeviceAddress deviceAddress;

	public DelAddrCommand(DeviceManagerConnector deviceManagerConnector, DeviceAddress deviceAddress) {
		super(deviceManagerConnector);
		this.deviceAddress = deviceAddress;
	}

	@Override
	public int execute() throws UeiProxyException {
		DeviceAddressManager addrManager = getDeviceAddressManager();
		try {
			int remainingRefCount = addrManager.removeDeviceAddress(deviceAddress);
			System.out.println("Device address " + deviceAddress + " removed.");
			// A positive count means the address is still referenced elsewhere, for example 2
			// prints an extra line reporting two remaining references.
			if (remainingRefCount > 0) {
				System.out.println("(decreased address reference count to " + remainingRefCount + ")");
			}
			return 0;
		} catch (RuntimeException e) {
			throw new UeiProxyException("Failed to remove address " + deviceAddress + "!", e);
		}
	}
}
