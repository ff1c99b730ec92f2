/*
 * Runs two WMAToolImpl instances against a DeviceManagerStandIn on free local ports and checks
 * number allocation, number changes, SMS delivery and connection loss. Each test starts the device
 * manager first, then builds tools through startTool, which gives every tool its own connector,
 * router and stopper. Teardown undoes this in reverse order: tools, then connectors, then the
 * device manager. Callbacks from the tools can come on other threads, so they are queued as
 * strings and polled with a timeout.
 */
package com.sun.jme.toolkit.wmatool.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.jme.toolkit.standin.DeviceManagerStandIn;
import com.sun.jme.toolkit.ueiproxy.DeviceManagerConnector;
import com.sun.jme.toolkit.wmatool.api.SMS;
import com.sun.jme.toolkit.wmatool.api.WMAToolUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Two WMA tools on the device manager stand-in.
 */
public class WMAToolImplTest {

    private DeviceManagerStandIn deviceManager;
    private final List<DeviceManagerConnector> connectors = new ArrayList<DeviceManagerConnector>();
    private final List<WMAToolImpl> tools = new ArrayList<WMAToolImpl>();
    /**
     * Blocking, so a test can wait up to a timeout for a callback made on another thread; entries
     * read like "lost" or "number +5559999".
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

    private final WMAToolUser user = new WMAToolUser() {
        public void connectionLost() {
            events.add("lost");
        }

        public void phoneNumberChanged(String phoneNumber) {
            events.add("number " + phoneNumber);
        }
    };

    @Before
    public void startDeviceManager() throws Exception {
        // Port 0 for both the connection port and the WMA server port picks free ports, and the
        // empty list gives the device manager no device addresses.
        deviceManager = new DeviceManagerStandIn(0, 0, Collections.<String>emptyList());
        deviceManager.start();
        // Publishes the picked connection port under the connector's port property, the same
        // property that DeviceManagerStandIn.main reads, before startTool creates any connector.
        System.setProperty(DeviceManagerConnector.PORT_PROPERTY, String.valueOf(deviceManager.getPort()));
    }

    @After
    public void stopAll() throws Exception {
        for (WMAToolImpl tool : tools) {
            tool.stop();
        }
        for (DeviceManagerConnector connector : connectors) {
            connector.close();
        }
        deviceManager.stop();
        // The property is global to the JVM, so clearing it keeps this run's port from reaching
        // later tests.
        System.clearProperty(DeviceManagerConnector.PORT_PROPERTY);
    }

    private WMAToolImpl startTool() throws Exception {
        DeviceManagerConnector connector = new DeviceManagerConnector();
        connector.open();
        // The connector is recorded as soon as it is open, so teardown closes it even if a later
        // step throws.
        connectors.add(connector);
        DatagramMessageRouter router = new DatagramMessageRouter();
        // This tool's outgoing messages go to the device manager's WMA server, which forwards each
        // one to the client holding the destination number.
        router.setWmaServerPort(deviceManager.getWmaPort());
        WMAToolImpl tool = new WMAToolImpl();
        tool.setRouter(router);
        tool.setDeviceManagerConnector(connector);
        tool.start();
        tools.add(tool);
        WMAToolStopper stopper = new WMAToolStopper();
        stopper.setDeviceManagerConnection(connector);
        stopper.setWmaTool(tool);
        stopper.start();
        return tool;
    }

    @Test
    public void toolsGetDistinctNumbers() throws Exception {
        WMAToolImpl first = startTool();
        WMAToolImpl second = startTool();
        // The first tool gets the number it asked for. The second asks for the same one, and the
        // PHONE handler adds one to the trailing digits until the number is free, which the test
        // expects to give +5550001. The requested number stays the default, and the allocated flag
        // is false.
        assertEquals(WMAToolImpl.DEFAULT_PHONE_NUMBER, first.getPhoneNumber());
        assertTrue(first.isAllocatedRequestedPhoneNumber());
        assertEquals("+5550001", second.getPhoneNumber());
        assertEquals(WMAToolImpl.DEFAULT_PHONE_NUMBER, second.getRequestedPhoneNumber());
        assertFalse(second.isAllocatedRequestedPhoneNumber());
        // Possible destinations are the other clients' numbers, as the NUMBERS request lists them,
        // so the first tool sees only the second.
        assertArrayEquals(new String[] {"+5550001"}, first.getPossibleDestinationNumbers());
    }

    @Test
    public void changedNumberIsToldToUsers() throws Exception {
        WMAToolImpl first = startTool();
        WMAToolImpl second = startTool();
        second.addUser(user);
        // CHANGE to a number held by another client answers false and moves nobody; a free number
        // moves the client and is reported to the tool's users.
        assertFalse(second.changePhoneNumber(first.getPhoneNumber()));
        assertTrue(second.changePhoneNumber("+5559999"));
        assertEquals("number +5559999", events.poll(5, TimeUnit.SECONDS));
        assertEquals("+5559999", second.getPhoneNumber());
        // The move shows in the other tool's destinations because NUMBERS reads the device
        // manager's current number map.
        assertArrayEquals(new String[] {"+5559999"}, first.getPossibleDestinationNumbers());
    }

    @Test
    public void smsReachesTheOtherTool() throws Exception {
        WMAToolImpl first = startTool();
        WMAToolImpl second = startTool();
        final BlockingQueue<SMS> received = new LinkedBlockingQueue<SMS>();
        // The device manager forwards an SMS to the client whose number is in its address header;
        // received::add collects it so the test can wait for it.
        second.registerSMSReceiver(received::add);
        SMS sms = first.createSMS();
        sms.setTextData("hello");
        sms.setDestinationPhoneNumber(second.getPhoneNumber());
        sms.setDestinationPort(5000);
        sms.setSourcePhoneNumber(first.getPhoneNumber());
        first.sendMessage(sms);
        SMS got = received.poll(5, TimeUnit.SECONDS);
        assertEquals("hello", got.getTextData());
        assertEquals(first.getPhoneNumber(), got.getSourcePhoneNumber());
    }

    @Test
    public void lostDeviceManagerIsToldToUsers() throws Exception {
        startTool().addUser(user);
        // Stopping the device manager closes every open connection, and the tool is expected to
        // report "lost" to its users within five seconds.
        deviceManager.stop();
        assertEquals("lost", events.poll(5, TimeUnit.SECONDS));
    }
}
