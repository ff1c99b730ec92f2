/*
 * Registers MediaBridge, CdcAppManagerAdapter and ImageDescriptor objects with the JVM-wide
 * platform MBean server and drives them mostly through invoke and getAttribute. Each test stores
 * the name it registered in name, so the shared teardown can unregister it and a later
 * registration under that name does not collide.
 */
package com.sun.kvem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.jme.toolkit.bridge.cdcappmanager.CdcAppManagerAdapter;
import com.sun.jme.toolkit.device.cdcappmanager.api.CdcAppEventListener;
import com.sun.jme.toolkit.standin.CdcDeviceStandIn;
import com.sun.jme.toolkit.standin.ScreenStandIn;
import com.sun.kvem.cdc.ImageDescriptor;
import com.sun.kvem.midp.MediaBridge;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.After;
import org.junit.Test;

/**
 * Uses MediaBridge, CdcAppManagerAdapter and ImageDescriptor through the platform MBean server.
 */
public class MBeansTest {

    private final MBeanServer server = ManagementFactory.getPlatformMBeanServer();
    private final List<String> printed = new ArrayList<String>();
    private ObjectName name;

    @After
    public void unregister() throws Exception {
        // Runs after every test, so each test must set name before it registers anything.
        server.unregisterMBean(name);
    }

    @Test
    public void vibrationIsPrinted() throws Exception {
        // Printed messages land in the list, so their order can be asserted.
        MediaBridge.setMessagePrinter(printed::add);
        name = new ObjectName("test:type=MediaBridge");
        server.registerMBean(new MediaBridge(), name);
        // The signature array selects vibrate(int). A value of 300 turns vibration on and the call
        // answers true; a value of 0 turns it off.
        assertEquals(true, server.invoke(name, "vibrate", new Object[] {300}, new String[] {"int"}));
        server.invoke(name, "vibrate", new Object[] {0}, new String[] {"int"});
        // Called statically rather than through the MBean server, yet it still prints through the
        // same printer.
        MediaBridge.playAlertSound(3);
        assertEquals(Arrays.asList("Vibration is on", "Vibration is off", "Play alert sound type 3"), printed);
    }

    @Test
    public void startedApplicationIsReportedToListeners() throws Exception {
        CdcDeviceStandIn device = new CdcDeviceStandIn();
        CdcAppManagerAdapter adapter = new CdcAppManagerAdapter(device);
        // The device reports started applications to the adapter as its observer, and the adapter
        // passes them on to its registered listeners.
        device.setObserver(adapter);
        name = new ObjectName("test:type=CdcAppManagerAdapter");
        server.registerMBean(adapter, name);
        CdcAppEventListener listener = printed::add;
        // The MBean server picks startCdcApplication(String, String[], String[]) by these class
        // names.
        String[] signature = {String.class.getName(), String[].class.getName(), String[].class.getName()};
        server.invoke(name, "addCdcAppEventListener", new Object[] {listener},
                new String[] {CdcAppEventListener.class.getName()});
        // CdcDeviceStandIn numbers handles from 1, so the first start answers 1 and its observer
        // event reaches the listener as "started First 1".
        assertEquals(1, server.invoke(name, "startCdcApplication",
                new Object[] {"First", new String[0], new String[0]}, signature));
        server.invoke(name, "removeCdcAppEventListener", new Object[] {listener},
                new String[] {CdcAppEventListener.class.getName()});
        // After removal, the second start still gets handle 2 but reaches no listener, so printed
        // holds exactly one event.
        assertEquals(2, server.invoke(name, "startCdcApplication",
                new Object[] {"Second", new String[0], new String[0]}, signature));
        assertEquals(Arrays.asList("started First 1"), printed);
    }

    @Test
    public void imageDataAreTheScreenPixels() throws Exception {
        ScreenStandIn screen = new ScreenStandIn(5, 3);
        ImageDescriptor descriptor = new ImageDescriptor();
        descriptor.setScreen(screen);
        descriptor.create();
        name = new ObjectName("test:type=ImageDescriptor");
        server.registerMBean(descriptor, name);
        // Data is read as an MBean attribute. The screen is 5 by 3, so only its first 15 entries
        // are compared with the row-major pixels that getRGB returns with scan size 5.
        int[] data = (int[]) server.getAttribute(name, "Data");
        int[] pixels = screen.getFaceImage().getRGB(0, 0, 5, 3, null, 0, 5);
        assertArrayEquals(pixels, Arrays.copyOf(data, 15));
    }
}
