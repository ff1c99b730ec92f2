package com.sun.jme.toolkit.wmatool.impl;

import com.sun.jme.toolkit.jsr120.shared.WmaServerListener;
import com.sun.jme.toolkit.ueiproxy.DeviceManagerConnector;
import com.sun.jme.toolkit.wmatool.api.CBS;
import com.sun.jme.toolkit.wmatool.api.CBSReceiver;
import com.sun.jme.toolkit.wmatool.api.MMS;
import com.sun.jme.toolkit.wmatool.api.MMSReceiver;
import com.sun.jme.toolkit.wmatool.api.Message;
import com.sun.jme.toolkit.wmatool.api.MessagePart;
import com.sun.jme.toolkit.wmatool.api.SMS;
import com.sun.jme.toolkit.wmatool.api.SMSReceiver;
import com.sun.jme.toolkit.wmatool.api.WMATool;
import com.sun.jme.toolkit.wmatool.api.WMAToolUser;

import java.io.IOException;
import java.net.DatagramSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * Implementation of the {@link WMATool} interface. Messages go out and come in through a
 * {@link DatagramMessageRouter}; the phone number comes from the device manager. Both setters must
 * be called before start.
 */
public class WMAToolImpl implements WMATool {

    /** System property holding the phone number to ask the device manager for. */
    public static final String PHONE_NUMBER_PROPERTY = "wmatool.phoneNumber"; //NOI18N
    /** Phone number asked for unless the property says otherwise. */
    public static final String DEFAULT_PHONE_NUMBER = "+5550000"; //NOI18N

    private static final Logger LOGGER = Logger.getLogger(WMAToolImpl.class);

    private DatagramMessageRouter router;
    private DeviceManagerConnector deviceManagerConnector;
    private String requestedPhoneNumber;
    private String phoneNumber;
    private final List<WMAToolUser> users = new CopyOnWriteArrayList<WMAToolUser>();
    private final List<WmaServerListener> wmaServerListeners =
            new CopyOnWriteArrayList<WmaServerListener>();

    /**
     * Creates the tool; it asks for the phone number that the system property names.
     */
    public WMAToolImpl() {
        requestedPhoneNumber = System.getProperty(PHONE_NUMBER_PROPERTY, DEFAULT_PHONE_NUMBER);
    }

    /**
     * @param router router that sends and receives the messages
     */
    public void setRouter(DatagramMessageRouter router) {
        this.router = router;
    }

    /**
     * @param deviceManagerConnector open connection to the device manager
     */
    public void setDeviceManagerConnector(DeviceManagerConnector deviceManagerConnector) {
        this.deviceManagerConnector = deviceManagerConnector;
    }

    /**
     * Starts the router on a free UDP port and gets a phone number for that port from the device
     * manager.
     * @throws Exception when the router cannot start or the device manager gives no number
     */
    public void start() throws Exception {
        int wmaClientPort;
        try (DatagramSocket socket = new DatagramSocket(0)) {
            wmaClientPort = socket.getLocalPort();
        }
        router.setWmaClientPort(wmaClientPort);
        router.start();
        phoneNumber = deviceManagerConnector.requestPhoneNumber(requestedPhoneNumber, wmaClientPort);
        LOGGER.info("Phone number " + phoneNumber + " on port " + wmaClientPort);
    }

    /**
     * Stops the router.
     * @throws Exception when the router fails to stop
     */
    public void stop() throws Exception {
        router.stop();
    }

    public SMS createSMS() {
        return new SMSImpl();
    }

    public CBS createCBS() {
        return new CBSImpl();
    }

    public MMS createMMS() {
        return new MMSImpl();
    }

    public MessagePart createMessagePart() {
        return new MessagePartImpl();
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getRequestedPhoneNumber() {
        return requestedPhoneNumber;
    }

    public boolean isAllocatedRequestedPhoneNumber() {
        return requestedPhoneNumber.equals(phoneNumber);
    }

    public void sendMessage(Message message) throws IOException {
        router.sendMessage(message);
    }

    public void registerSMSReceiver(SMSReceiver receiver) {
        router.registerSMSReceiver(receiver);
    }

    public void registerCBSReceiver(CBSReceiver receiver) {
        router.registerCBSReceiver(receiver);
    }

    public void registerMMSReceiver(MMSReceiver receiver) {
        router.registerMMSReceiver(receiver);
    }

    public void unregisterSMSReceiver(SMSReceiver receiver) {
        router.unregisterSMSReceiver(receiver);
    }

    public void unregisterCBSReceiver(CBSReceiver receiver) {
        router.unregisterCBSReceiver(receiver);
    }

    public void unregisterMMSReceiver(MMSReceiver receiver) {
        router.unregisterMMSReceiver(receiver);
    }

    /**
     * @return the phone numbers of the other WMA clients, none when the device manager cannot
     * tell
     */
    public String[] getPossibleDestinationNumbers() {
        try {
            return deviceManagerConnector.getPhoneNumbers();
        } catch (IOException e) {
            LOGGER.warn("Cannot get the phone numbers: " + e.getMessage());
            return new String[0];
        }
    }

    /**
     * Asks the device manager for another number and tells the users when it is given.
     * @return false when the number is taken or the device manager cannot be asked
     */
    public boolean changePhoneNumber(String newPhoneNumber) {
        try {
            if (!deviceManagerConnector.changePhoneNumber(newPhoneNumber)) {
                return false;
            }
        } catch (IOException e) {
            LOGGER.warn("Cannot change the phone number: " + e.getMessage());
            return false;
        }
        requestedPhoneNumber = newPhoneNumber;
        phoneNumber = newPhoneNumber;
        for (WMAToolUser user : users) {
            user.phoneNumberChanged(newPhoneNumber);
        }
        return true;
    }

    public void addWmaServerListener(WmaServerListener l) {
        wmaServerListeners.add(l);
    }

    public void removeWmaServerListener(WmaServerListener l) {
        wmaServerListeners.remove(l);
    }

    public void addUser(WMAToolUser client) {
        users.add(client);
    }

    public void removeUser(WMAToolUser client) {
        users.remove(client);
    }

    /**
     * Tells every user that the connection to the device manager is lost.
     */
    public void connectionLost() {
        for (WMAToolUser user : users) {
            user.connectionLost();
        }
    }
}
