/*
 * Stand-in for the toolkit's device manager, which is a separate program that this repository
 * does not hold. It serves what the WMA console and DelAddrCommand ask of it: phone numbers per
 * connection, device addresses with reference counts, and a WMA server that forwards messages.
 */
package com.sun.jme.toolkit.standin;

import com.sun.jme.toolkit.jsr120.tool.textui.WMAConsole;
import com.sun.jme.toolkit.ueiproxy.DeviceManagerConnector;
import com.sun.jme.toolkit.wmatool.api.MMS;
import com.sun.jme.toolkit.wmatool.impl.MMSImpl;
import com.sun.kvem.midp.io.j2se.wma.common.DatagramRecord;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The device manager stand-in. Connections (TCP, a line per request and per reply):
 * <ul>
 * <li><tt>PHONE number udpPort</tt> gives the number, or the next free one, to the connection's
 * WMA client, whose messages go to udpPort; the number is released when the connection drops.
 * <li><tt>NUMBERS</tt> lists the numbers of the other clients.
 * <li><tt>CHANGE number</tt> moves the client to that number, <tt>false</tt> when it is taken.
 * <li><tt>DELADDR address</tt> lowers the reference count of a device address, removing it at
 * zero, and gives the remaining count.
 * </ul>
 * The WMA server reads each datagram record and forwards it: an SMS to the client with its
 * destination number, a CBS to every client but the sender, an MMS to each of its To, Cc and Bcc
 * numbers.
 */
public class DeviceManagerStandIn {

    private final ServerSocket server;
    private final DatagramSocket wmaSocket;
    private final Map<String, Client> clients = new HashMap<String, Client>();
    private final Map<String, Integer> deviceAddresses = new HashMap<String, Integer>();
    private final Map<String, DatagramPacket[]> pendingFragments = new HashMap<String, DatagramPacket[]>();
    private final List<Socket> connections = new ArrayList<Socket>();
    private Thread acceptor;

    /** A WMA client: where its messages go. */
    private static class Client {
        InetAddress address;
        int port;
    }

    /**
     * Opens the connection port and the WMA server's port; 0 picks a free port.
     * @param port TCP port for connections
     * @param wmaPort UDP port of the WMA server
     * @param addresses device addresses, one reference each time an address is named
     */
    public DeviceManagerStandIn(int port, int wmaPort, List<String> addresses) throws IOException {
        server = new ServerSocket(port);
        wmaSocket = new DatagramSocket(wmaPort);
        for (String address : addresses) {
            deviceAddresses.merge(address, 1, Integer::sum);
        }
    }

    /** @return the TCP port for connections */
    public int getPort() {
        return server.getLocalPort();
    }

    /** @return the WMA server's UDP port */
    public int getWmaPort() {
        return wmaSocket.getLocalPort();
    }

    /** Starts serving connections and forwarding messages. */
    public void start() {
        acceptor = new Thread(this::acceptConnections, "connections");
        acceptor.start();
        new Thread(this::forwardMessages, "WMA server").start();
    }

    /**
     * Stops serving and drops every connection. An accept under way keeps the port open until it
     * returns, so it is awaited, and what it accepted is dropped too.
     */
    public void stop() throws IOException {
        server.close();
        wmaSocket.close();
        try {
            acceptor.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (connections) {
            for (Socket socket : connections) {
                socket.close();
            }
        }
    }

    private void acceptConnections() {
        try {
            while (true) {
                final Socket socket = server.accept();
                synchronized (connections) {
                    connections.add(socket);
                }
                new Thread(() -> serve(socket), "connection").start();
            }
        } catch (IOException e) {
            // server closed
        }
    }

    private void serve(Socket socket) {
        Client client = new Client();
        client.address = socket.getInetAddress();
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8)) {
            String line;
            while ((line = in.readLine()) != null) {
                out.println(answer(client, line.trim().split(" +")));
            }
        } catch (IOException e) {
            // connection dropped
        } finally {
            synchronized (clients) {
                clients.values().remove(client);
            }
            synchronized (connections) {
                connections.remove(socket);
            }
        }
    }

    private String answer(Client client, String[] request) {
        synchronized (clients) {
            switch (request[0]) {
                case "PHONE":
                    String number = request[1];
                    while (clients.containsKey(number)) {
                        number = nextNumber(number);
                    }
                    client.port = Integer.parseInt(request[2]);
                    clients.values().remove(client);
                    clients.put(number, client);
                    System.out.println("Phone number " + number + " given to port " + client.port);
                    return "OK " + number;
                case "NUMBERS":
                    List<String> others = new ArrayList<String>();
                    for (Map.Entry<String, Client> entry : clients.entrySet()) {
                        if (entry.getValue() != client) {
                            others.add(entry.getKey());
                        }
                    }
                    return "OK " + String.join(" ", others);
                case "CHANGE":
                    if (clients.containsKey(request[1])) {
                        return "OK " + (clients.get(request[1]) == client);
                    }
                    clients.values().remove(client);
                    clients.put(request[1], client);
                    return "OK true";
                case "DELADDR":
                    Integer count = deviceAddresses.get(request[1]);
                    if (count == null) {
                        return "ERR Unknown device address " + request[1];
                    }
                    if (count == 1) {
                        deviceAddresses.remove(request[1]);
                    } else {
                        deviceAddresses.put(request[1], count - 1);
                    }
                    return "OK " + (count - 1);
                default:
                    return "ERR Unknown request " + request[0];
            }
        }
    }

    /** Adds one to the digits at the end of a number: +5550000 gives +5550001. */
    private static String nextNumber(String number) {
        int digits = number.length();
        while (digits > 0 && Character.isDigit(number.charAt(digits - 1))) {
            digits--;
        }
        if (digits == number.length()) {
            return number + "0";
        }
        String tail = number.substring(digits);
        return number.substring(0, digits)
                + String.format("%0" + tail.length() + "d", Long.parseLong(tail) + 1);
    }

    /** Gives the number in an address such as sms://+5550000:5000. */
    private static String phoneNumberOf(String address) {
        if (address == null || address.indexOf("://") < 0) {
            return null;
        }
        String rest = address.substring(address.indexOf("://") + 3);
        return rest.indexOf(':') < 0 ? rest : rest.substring(0, rest.indexOf(':'));
    }

    private void forwardMessages() {
        byte[] buf = new byte[65536];
        while (!wmaSocket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                wmaSocket.receive(packet);
                DatagramRecord record = new DatagramRecord();
                record.parseData(packet.getData(), packet.getLength());
                byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
                forward(record, data);
            } catch (IOException e) {
                if (!wmaSocket.isClosed()) {
                    System.err.println("Cannot forward a message: " + e.getMessage());
                }
            }
        }
    }

    private void forward(DatagramRecord record, byte[] data) throws IOException {
        String sender = phoneNumberOf(record.getHeader("SenderAddress"));
        String cbsAddress = record.getHeader("CBSAddress");
        Set<String> numbers = new LinkedHashSet<String>();
        byte[][] packets = {data};
        if (cbsAddress != null && !cbsAddress.isEmpty()) {
            synchronized (clients) {
                numbers.addAll(clients.keySet());
            }
            numbers.remove(sender);
        } else if ("multipart".equals(record.getHeader("Content-Type"))) {
            packets = wholeMessage(record, data);
            if (packets == null) {
                return;
            }
            numbers.addAll(recipients(packets));
        } else {
            numbers.add(phoneNumberOf(record.getHeader("Address")));
        }
        if (packets.length > 1 || "0".equals(record.getHeader("Fragment"))) {
            System.out.println("Message from " + sender + " to " + numbers);
        }
        for (String number : numbers) {
            Client client;
            synchronized (clients) {
                client = clients.get(number);
            }
            if (client == null) {
                System.out.println("No phone with number " + number);
                continue;
            }
            for (byte[] packet : packets) {
                wmaSocket.send(new DatagramPacket(packet, packet.length, client.address, client.port));
            }
        }
    }

    /**
     * Keeps the fragments of an MMS until all have come.
     * @return every fragment's datagram in order, or null while some are missing
     */
    private byte[][] wholeMessage(DatagramRecord record, byte[] data) {
        int segments = Integer.parseInt(record.getHeader("Segments"));
        int fragment = Integer.parseInt(record.getHeader("Fragment"));
        String key = record.getHeader("SenderAddress") + " " + record.getHeader("Date") + " "
                + record.getHeader("Content-Length");
        byte[][] packets;
        synchronized (pendingFragments) {
            DatagramPacket[] pending = pendingFragments.computeIfAbsent(key, k -> new DatagramPacket[segments]);
            pending[fragment] = new DatagramPacket(data, data.length);
            for (DatagramPacket packet : pending) {
                if (packet == null) {
                    return null;
                }
            }
            pendingFragments.remove(key);
            packets = new byte[segments][];
            for (int i = 0; i < segments; i++) {
                packets[i] = pending[i].getData();
            }
        }
        return packets;
    }

    /** Reads the To, Cc and Bcc numbers of a whole MMS. */
    private static Set<String> recipients(byte[][] packets) throws IOException {
        DatagramRecord previous = null;
        for (byte[] packet : packets) {
            DatagramRecord record = new DatagramRecord();
            record.parseData(packet, packet.length);
            record.addData(previous);
            previous = record;
        }
        MMSImpl mms = new MMSImpl();
        mms.parseData(previous.getData());
        Set<String> numbers = new LinkedHashSet<String>();
        for (MMS.AddressType type : MMS.AddressType.values()) {
            numbers.addAll(mms.getAddresses(type));
        }
        return numbers;
    }

    /**
     * Runs the stand-in until it is killed. The arguments are device addresses; naming one twice
     * gives it two references.
     */
    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger(DeviceManagerConnector.PORT_PROPERTY, DeviceManagerConnector.DEFAULT_PORT);
        int wmaPort = Integer.getInteger(WMAConsole.WMA_SERVER_PORT_PROPERTY, WMAConsole.DEFAULT_WMA_SERVER_PORT);
        DeviceManagerStandIn deviceManager = new DeviceManagerStandIn(port, wmaPort, Arrays.asList(args));
        deviceManager.start();
        System.out.println("Device manager stand-in: connections on port " + deviceManager.getPort()
                + ", WMA server on UDP port " + deviceManager.getWmaPort());
    }
}
