package com.sun.jme.toolkit.ueiproxy;

import com.sun.jme.toolkit.devicedetection.api.DeviceAddressManager;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnection;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnectionListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Client side of the device manager. One TCP connection carries requests and replies, a line
 * each: a request is a word and its arguments, a reply is <tt>OK</tt> and its values or
 * <tt>ERR</tt> and a message. When the connection drops, the listeners are told.
 */
public class DeviceManagerConnector implements ObjectServerConnection {

    /** System property holding the device manager's host. */
    public static final String HOST_PROPERTY = "wmatool.deviceManager.host"; //NOI18N
    /** System property holding the device manager's port. */
    public static final String PORT_PROPERTY = "wmatool.deviceManager.port"; //NOI18N
    /** Port of the device manager unless the property says otherwise. */
    public static final int DEFAULT_PORT = 44456;

    private static final Logger LOGGER = Logger.getLogger(DeviceManagerConnector.class);
    private static final String CONNECTION_LOST = "ERR Connection to the device manager lost"; //NOI18N
    private static final int REPLY_TIMEOUT = 10;

    private final String host;
    private final int port;
    private final List<ObjectServerConnectionListener> listeners =
            new CopyOnWriteArrayList<ObjectServerConnectionListener>();
    private final BlockingQueue<String> replies = new LinkedBlockingQueue<String>();
    private Socket socket;
    private PrintWriter out;
    private volatile boolean closing;
    private volatile boolean lost;

    /**
     * Creates a connector to the device manager named by the system properties, by default on
     * this machine.
     */
    public DeviceManagerConnector() {
        host = System.getProperty(HOST_PROPERTY, "localhost"); //NOI18N
        port = Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
    }

    /** {@inheritDoc} */
    public void addConnectionListener(ObjectServerConnectionListener listener) {
        listeners.add(listener);
    }

    /** {@inheritDoc} */
    public void removeConnectionListener(ObjectServerConnectionListener listener) {
        listeners.remove(listener);
    }

    /**
     * Opens the connection to the device manager.
     * @throws IOException when the device manager cannot be reached; the listeners are told
     */
    public void open() throws IOException {
        try {
            socket = new Socket(host, port);
        } catch (IOException e) {
            for (ObjectServerConnectionListener listener : listeners) {
                try {
                    listener.openFailed();
                } catch (IOException ex) {
                    LOGGER.warn("Listener failed: " + ex.getMessage());
                }
            }
            throw new IOException("Cannot connect to the device manager at " + host + ":" + port
                    + ": " + e.getMessage(), e);
        }
        out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
        final BufferedReader in = new BufferedReader(
                new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        Thread reader = new Thread("DeviceManagerConnector") {
            @Override
            public void run() {
                readReplies(in);
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    private void readReplies(BufferedReader in) {
        try {
            String line;
            while ((line = in.readLine()) != null) {
                replies.add(line);
            }
        } catch (IOException e) {
            LOGGER.debug("Device manager connection: " + e.getMessage());
        }
        lost = true;
        replies.add(CONNECTION_LOST);
        if (!closing) {
            for (ObjectServerConnectionListener listener : listeners) {
                listener.connectionLost();
            }
        }
    }

    /**
     * Closes the connection without telling the listeners.
     */
    public void close() {
        closing = true;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            LOGGER.debug(e);
        }
    }

    /**
     * Sends a request and waits for its reply.
     * @return the values of an OK reply
     * @throws IOException with the message of an ERR reply, or when the connection fails
     */
    private synchronized String request(String request) throws IOException {
        if (out == null || lost) {
            throw new IOException("Not connected to the device manager");
        }
        replies.clear();
        out.println(request);
        String reply;
        try {
            reply = replies.poll(REPLY_TIMEOUT, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IOException("Interrupted while waiting for the device manager", e);
        }
        if (reply == null) {
            throw new IOException("The device manager does not answer");
        }
        if (reply.startsWith("OK")) { //NOI18N
            return reply.substring(2).trim();
        }
        throw new IOException(reply.startsWith("ERR ") ? reply.substring(4) : reply); //NOI18N
    }

    /**
     * Asks for a phone number for a WMA client.
     * @param requestedPhoneNumber the number wanted
     * @param wmaClientPort UDP port on which the client receives its messages
     * @return the number allocated: the requested one, or another when it is taken
     * @throws IOException when the request fails
     */
    public String requestPhoneNumber(String requestedPhoneNumber, int wmaClientPort) throws IOException {
        return request("PHONE " + requestedPhoneNumber + " " + wmaClientPort); //NOI18N
    }

    /**
     * @return the phone numbers of the other WMA clients
     * @throws IOException when the request fails
     */
    public String[] getPhoneNumbers() throws IOException {
        String numbers = request("NUMBERS"); //NOI18N
        return numbers.isEmpty() ? new String[0] : numbers.split(" ");
    }

    /**
     * Asks for another phone number in place of the allocated one.
     * @param phoneNumber the number wanted
     * @return false when that number is taken
     * @throws IOException when the request fails
     */
    public boolean changePhoneNumber(String phoneNumber) throws IOException {
        return Boolean.parseBoolean(request("CHANGE " + phoneNumber)); //NOI18N
    }

    /**
     * @return the device manager's address manager, which asks the device manager over this
     * connection
     */
    public DeviceAddressManager getDeviceAddressManager() {
        return address -> {
            try {
                return Integer.parseInt(request("DELADDR " + address)); //NOI18N
            } catch (IOException e) {
                throw new UncheckedIOException(e.getMessage(), e);
            }
        };
    }
}
