/*
 * Checks that DelAddrCommand, run through a DeviceManagerConnector against a freshly started
 * DeviceManagerStandIn, prints what it removed and throws on an address the device manager does
 * not hold. Each test starts a new device manager that lists "phone-1" twice, points the connector
 * at its port through a system property, and undoes both afterwards.
 */
package com.sun.jme.toolkit.devaddr.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.jme.toolkit.devicedetection.api.DeviceAddress;
import com.sun.jme.toolkit.standin.DeviceManagerStandIn;
import com.sun.jme.toolkit.ueiproxy.DeviceManagerConnector;
import com.sun.jme.toolkit.ueiproxy.UeiProxyException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Removes device addresses that the device manager stand-in holds.
 */
public class DelAddrCommandTest {

    private DeviceManagerStandIn deviceManager;
    private DeviceManagerConnector connector;

    @Before
    public void connect() throws Exception {
        // Listing "phone-1" twice gives it a reference count of two, so the first removal only
        // lowers the count and the second removes it.
        deviceManager = new DeviceManagerStandIn(0, 0, Arrays.asList("phone-1", "phone-1"));
        deviceManager.start();
        // Set before the connector is created and opened, so that it reaches this device manager's
        // port.
        System.setProperty(DeviceManagerConnector.PORT_PROPERTY, String.valueOf(deviceManager.getPort()));
        connector = new DeviceManagerConnector();
        connector.open();
    }

    @After
    public void disconnect() throws Exception {
        connector.close();
        deviceManager.stop();
        // Cleared after each test so that this port does not carry over into later tests in the
        // same JVM.
        System.clearProperty(DeviceManagerConnector.PORT_PROPERTY);
    }

    private String execute(String address) throws UeiProxyException {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // The command prints to System.out, so the stream is swapped for a buffer; the finally
        // block restores it even when execute throws or the assertion fails.
        System.setOut(new PrintStream(captured, true));
        try {
            // A nonzero status fails here, before any captured text is returned.
            assertEquals(0, new DelAddrCommand(connector, new DeviceAddress(address)).execute());
        } finally {
            System.setOut(out);
        }
        return captured.toString();
    }

    @Test
    public void addressHeldTwiceIsDecreasedThenRemoved() throws Exception {
        assertEquals("Device address phone-1 removed.\n(decreased address reference count to 1)\n",
                execute("phone-1"));
        // The count reached 1 in the call before, so this call removes the address and adds no
        // count line.
        assertEquals("Device address phone-1 removed.\n", execute("phone-1"));
    }

    @Test
    public void unknownAddressFails() {
        try {
            execute("phone-2");
            fail("removed an unknown address");
        } catch (UeiProxyException e) {
            assertEquals("Failed to remove address phone-2!", e.getMessage());
            // The failure of the device manager is kept as the cause, with its own message, under
            // the command's message.
            assertEquals("Unknown device address phone-2", e.getCause().getMessage());
        }
    }
}
