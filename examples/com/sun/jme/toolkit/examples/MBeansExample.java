package com.sun.jme.toolkit.examples;

import com.sun.jme.toolkit.bridge.cdcappmanager.CdcAppManagerAdapter;
import com.sun.jme.toolkit.device.cdcappmanager.api.CdcAppEventListener;
import com.sun.jme.toolkit.standin.CdcDeviceStandIn;
import com.sun.jme.toolkit.standin.ScreenStandIn;
import com.sun.kvem.cdc.ImageDescriptor;
import com.sun.kvem.midp.MediaBridge;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Example: registers MediaBridge, CdcAppManagerAdapter and ImageDescriptor with the platform MBean
 * server and uses them through it.
 */
public class MBeansExample {

    public static void main(String[] args) throws Exception {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();

        MediaBridge.setMessagePrinter(message -> System.out.println("Message: " + message));
        ObjectName media = new ObjectName("com.sun.kvem:type=MediaBridge");
        server.registerMBean(new MediaBridge(), media);
        // Arguments go as an Object array paired with an array of type names. "int" names the
        // primitive parameter, and the 500 is boxed to Integer.
        server.invoke(media, "vibrate", new Object[] {500}, new String[] {"int"});
        MediaBridge.playAlertSound(2);

        CdcDeviceStandIn device = new CdcDeviceStandIn();
        CdcAppManagerAdapter adapter = new CdcAppManagerAdapter(device);
        // The adapter holds the device from its constructor, and the device now holds the adapter
        // as its observer.
        device.setObserver(adapter);
        ObjectName apps = new ObjectName("com.sun.jme.toolkit:type=CdcAppManagerAdapter");
        server.registerMBean(adapter, apps);
        CdcAppEventListener listener = event -> System.out.println("Event: " + event);
        server.invoke(apps, "addCdcAppEventListener", new Object[] {listener},
                new String[] {CdcAppEventListener.class.getName()});
        Object handle = server.invoke(apps, "startCdcApplication",
                new Object[] {"HelloXlet", new String[] {"-verbose"}, new String[0]},
                new String[] {String.class.getName(), String[].class.getName(), String[].class.getName()});
        System.out.println("Handle: " + handle);

        ImageDescriptor descriptor = new ImageDescriptor();
        descriptor.setScreen(new ScreenStandIn(4, 2));
        descriptor.create();
        ObjectName image = new ObjectName("com.sun.kvem.cdc:type=ImageDescriptor");
        server.registerMBean(descriptor, image);
        // A 4x2 screen has 8 pixels. The mask on the next lines keeps the low 24 bits, which are
        // printed as six hex digits.
        int[] data = (int[]) server.getAttribute(image, "Data");
        System.out.print("Pixels of the 4x2 screen:");
        for (int i = 0; i < 8; i++) {
            System.out.printf(" %06x", data[i] & 0xffffff);
        }
        System.out.println();
    }
}
