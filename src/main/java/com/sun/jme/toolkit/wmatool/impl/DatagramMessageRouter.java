/*
 * Bridges messaging objects and a messaging server over UDP in both directions. To send,
 * sendMessage turns a message into one or more DatagramRecord fragments, sized by the message's
 * maximum segment length and carrying fragment headers, and sends each to
 * wmaServerHost:wmaServerPort from a short-lived socket. To receive, start() binds a socket on
 * wmaClientPort and runs a MessageReceiver thread. That thread collects and acknowledges
 * fragments, joins them, builds an SMS, CBS or MMS object from the headers and hands it to the
 * receivers registered for that type. stop() needs start() to have run first, since it uses the
 * thread and socket that start() creates.
 */
package com.sun.jme.toolkit.wmatool.impl;

import com.sun.jme.toolkit.wmatool.api.CBS;
import com.sun.jme.toolkit.wmatool.api.CBSReceiver;
import com.sun.jme.toolkit.wmatool.api.MMS;
import com.sun.jme.toolkit.wmatool.api.MMSReceiver;
import com.sun.jme.toolkit.wmatool.api.Message;
import com.sun.jme.toolkit.wmatool.api.SMS;
import com.sun.jme.toolkit.wmatool.api.SMSReceiver;
import com.sun.jme.toolkit.wmatool.api.SinglePartMessage;
import com.sun.kvem.midp.io.j2se.wma.common.DatagramRecord;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

public class DatagramMessageRouter {

    private static final Logger LOGGER = Logger.getLogger(DatagramMessageRouter.class);

    /**
     * Destination host both for outgoing messages and for fragment acknowledgements.
     */
    private String wmaServerHost;
    private int wmaServerPort;
    /**
     * Local port that incoming messages arrive on; left at 0 unless set, in which case the socket
     * binds to any free port.
     */
    private int wmaClientPort;

    /**
     * Listening socket created by start(); also used to send acknowledgements, so they leave from
     * wmaClientPort.
     */
    private DatagramSocket socket;

    /**
     * Each list is locked explicitly as well, so that register and unregister calls wait while
     * notifyReceivers is iterating over it.
     */
    private final List<SMSReceiver> smsReceivers = new Vector<SMSReceiver>();
    private final List<CBSReceiver> cbsReceivers = new Vector<CBSReceiver>();
    private final List<MMSReceiver> mmsReceivers = new Vector<MMSReceiver>();

    /**
     * Background thread created by start(); stop() tells it to end.
     */
    private MessageReceiver msgReceiver;

    // Max size is approx 1Mb
    private static int MAX_DATAGRAM_LENGTH = (1024 * 1024);

    /**
     * The client port is not set here and must be given through setWmaClientPort before start() if
     * a fixed port is needed.
     */
    public DatagramMessageRouter() {
        wmaServerHost = "localhost";
        wmaServerPort = 44455;
    }

    public void setWmaServerPort(final int wmaServerPort) {
        this.wmaServerPort = wmaServerPort;
    }

    public void setWmaServerHost(final String wmaServerHost) {
        this.wmaServerHost = wmaServerHost;
    }

    public void setWmaClientPort(final int wmaClientPort) {
        this.wmaClientPort = wmaClientPort;
    }

    public void registerSMSReceiver(final SMSReceiver receiver) {
        LOGGER.debug("Registering SMS Receiver");

        synchronized (smsReceivers) {
            smsReceivers.add(receiver);
        }
    }

    public void registerCBSReceiver(final CBSReceiver receiver) {
        LOGGER.debug("Registering CBS Receiver");

        synchronized (cbsReceivers) {
            cbsReceivers.add(receiver);
        }
    }

    public void registerMMSReceiver(final MMSReceiver receiver) {
        LOGGER.debug("Registering MMS Receiver");

        synchronized (mmsReceivers) {
            mmsReceivers.add(receiver);
        }
    }

    public void unregisterSMSReceiver(final SMSReceiver receiver) {
        LOGGER.debug("Unregistering SMS Receiver");

        synchronized (smsReceivers) {
            smsReceivers.remove(receiver);
        }
    }

    public void unregisterCBSReceiver(final CBSReceiver receiver) {
        LOGGER.debug("Unregistering CBS Receiver");

        synchronized (cbsReceivers) {
            cbsReceivers.remove(receiver);
        }
    }

    public void unregisterMMSReceiver(final MMSReceiver receiver) {
        LOGGER.debug("Unregistering MMS Receiver");

        synchronized (mmsReceivers) {
            mmsReceivers.remove(receiver);
        }
    }

    /**
     * Runs on the receiver thread and calls every receiver of the message's type in registration
     * order while holding that list's lock. The cast is chosen by getMessageType, so it relies on
     * the reported type matching the object's interface.
     */
    private void notifyReceivers(final Message message) {
        final Message.MessageType type = message.getMessageType();
        switch (type) {
            case SMS:
                synchronized (smsReceivers) {
                    final SMS sms = (SMS) message;
                    for (final SMSReceiver receiver : smsReceivers) {
                        receiver.receiveSMS(sms);
                    }
                }
                break;
            case CBS:
                synchronized (cbsReceivers) {
                    final CBS cbs = (CBS) message;
                    for (final CBSReceiver receiver : cbsReceivers) {
                        receiver.receiveCBS(cbs);
                    }
                }
                break;
            case MMS:
                synchronized (mmsReceivers) {
                    final MMS mms = (MMS) message;
                    for (final MMSReceiver receiver : mmsReceivers) {
                        receiver.receiveMMS(mms);
                    }
                }
                break;
        }
    }

    /**
     * Binds the socket before starting the thread, because the thread reads from it straight away.
     */
    public void start() throws Exception {
        LOGGER.info("Starting DatagramMessageRouter on port " + wmaClientPort);
        socket = new DatagramSocket(wmaClientPort);
        msgReceiver = new MessageReceiver();
        msgReceiver.start();
    }

    /**
     * The flag is set before the socket is closed, so that when the blocked receive fails and the
     * loop comes round again, the thread sees the flag and exits.
     */
    public void stop() throws Exception {
        LOGGER.info("Stopping DatagramMessageRouter...");
        msgReceiver.setStop();
        socket.close();
    }

    /**
     * A null message or one with no data gives zero records, and that case is reported as an
     * IOException. If one fragment fails to send, the exception propagates and the later fragments
     * are not sent.
     */
    public void sendMessage(final Message message) throws IOException {
        final DatagramRecord[] datagramRecords = getDatagramRecords(message);
        if (datagramRecords.length == 0) {
            throw new IOException("No data to send.");
        }

        for (final DatagramRecord record : datagramRecords) {
            routeDatagram(record);
        }
    }

    /**
     * Gives the Text-Encoding header value; any encoding other than the two handled here yields
     * null.
     */
    private String getEncodingHeader(final SinglePartMessage.EncodingType type) {
        switch (type) {
            case GSM7BIT:
                return "gsm7bit";
            case UCS2:
                return "ucs2";
            default:
                return null;
        }
    }

    /**
     * A missing Date header also lands in the catch, because Long.parseLong(null) throws
     * NumberFormatException.
     */
    private void parseCommon(final Message message, final DatagramRecord record) {
        final String header = record.getHeader("Date");
        try {
            message.setTimeStamp(Long.parseLong(header));
        } catch (NumberFormatException nfe) {
            // ignore -- keep the existing time stamp
        }
    }

    private String parsePhoneNumber(final String s) {
        // Skip the protocol prefix, read up to the port separator
        final int idx = s.indexOf(":", 6);
        if (idx == -1) {
            return s.substring(6);
        } else {
            return s.substring(6, idx);
        }
    }

    private int parsePort(final String s) {
        // The port follows the separator after the protocol prefix
        final int idx = s.indexOf(":", 6);
        if (idx == -1) {
            return 0;
        } else {
            try {
                return Integer.parseInt(s.substring(idx + 1));
            } catch (NumberFormatException nfe) {
                return 0;
            }
        }
    }

    /**
     * Fills in the fields that SMS and CBS share: the time stamp, the sender number and port, and
     * the payload as either text or bytes.
     */
    private void parseSinglePartCommon(final SinglePartMessage message, final DatagramRecord record) {
        parseCommon(message, record);

        // Parse the source address header
        final String header = record.getHeader("SenderAddress");
        if (header != null) {
            message.setSourcePhoneNumber(parsePhoneNumber(header));
            message.setSourcePort(parsePort(header));
        }

        // Check for content type
        final String contentType = record.getHeader("Content-Type");
        if ("text".equals(contentType)) {
            // Check the encoding
            final String encoding = record.getHeader("Text-Encoding");
            // If the encoding header is missing or unrecognised, the message keeps whatever
            // encoding it already had, and the text is decoded with that.
            if ("gsm7bit".equals(encoding)) {
                message.setTextEncoding(SinglePartMessage.EncodingType.GSM7BIT);
            }
            if ("ucs2".equals(encoding)) {
                message.setTextEncoding(SinglePartMessage.EncodingType.UCS2);
            }

            // Get the text message
            message.setTextData(SimpleMessage.binaryToText(record.getData(), message.getTextEncoding()));

        } else {
            // Any Content-Type other than "text", including a missing one, is treated as binary.
            message.setBinaryData(record.getData());
        }
    }

    /**
     * Only the port of the CBSAddress header is kept, which matches CBSImpl having no destination
     * phone number.
     */
    private CBS createCBS(final DatagramRecord record) {
        final CBSImpl cbs = new CBSImpl();
        parseSinglePartCommon(cbs, record);

        // Parse the destination address
        final String header = record.getHeader("CBSAddress");
        if (header != null) {
            cbs.setDestinationPort(parsePort(header));
        }

        return cbs;
    }

    /**
     * Reads both the number and the port from the Address header.
     */
    private SMS createSMS(final DatagramRecord record) {
        final SMSImpl sms = new SMSImpl();
        parseSinglePartCommon(sms, record);

        // Parse the destination address
        final String header = record.getHeader("Address");
        if (header != null) {
            sms.setDestinationPhoneNumber(parsePhoneNumber(header));
            sms.setDestinationPort(parsePort(header));
        }

        return sms;
    }

    /**
     * Takes only the time stamp and sender number from the headers; the MMS reads the rest of its
     * content from the joined payload, which may throw IOException.
     */
    private MMS createMMS(final DatagramRecord record) throws IOException {
        final MMS mms = new MMSImpl();
        parseCommon(mms, record);

        // Get the source phone number
        final String header = record.getHeader("SenderAddress");
        if (header != null) {
            mms.setSourcePhoneNumber(parsePhoneNumber(header));
        }

        // Parse the mms data
        mms.parseData(record.getData());

        return mms;
    }

    /**
     * A non-empty CBSAddress header takes precedence over Content-Type; otherwise "multipart"
     * means MMS, and anything else, including no Content-Type, falls back to SMS.
     */
    private Message createMessage(final DatagramRecord record) throws IOException {
        final String cbsAddress = record.getHeader("CBSAddress");
        final String contentType = record.getHeader("Content-Type");

        if (cbsAddress != null && !cbsAddress.equals("")) {
            // CBS Message
            return createCBS(record);
        } else if ("multipart".equals(contentType)) {
            // MMS Message
            return createMMS(record);
        } else {
            // Single part message
            return createSMS(record);
        }
    }

    private byte[][] splitData(final byte[] data, final int maxLen) {
        final int dataLen = data.length;
        // Rounds up so that a partial final chunk gets its own part; 250 bytes with maxLen 100
        // gives ceil(2.5) = 3 parts. Empty data gives 0 parts.
        final int numParts = (int) Math.ceil(dataLen / (float) maxLen);
        final byte[][] ret = new byte[numParts][];

        for (int ii = 0; ii < numParts; ii++) {
            final int startIdx = ii * maxLen;
            int len = maxLen;

            // This is the last one, set the length so we don't
            // go past the end of the byte array
            if (ii == numParts - 1) {
                // For the 250-byte example the last part starts at 200 and is 250 - 200 = 50 bytes
                // long, while the others are 100.
                len = dataLen - (ii * maxLen);
            }

            final byte[] part = new byte[len];
            System.arraycopy(data, startIdx, part, 0, len);

            ret[ii] = part;
        }

        return ret;
    }


    /**
     * Builds the headers that every fragment of an SMS or CBS repeats: content type and encoding,
     * destination header chosen by message type, optional sender, and the time stamp as a decimal
     * string.
     */
    private DatagramRecord createDatagramRecordSinglePart(final SimpleMessage message) {
        final DatagramRecord record = new DatagramRecord();

        final SimpleMessage.DataType dataType = message.getDataType();

        switch (dataType) {
            case TEXT:
                record.setHeader("Content-Type", "text");
                record.setHeader("Text-Encoding", getEncodingHeader(message.getTextEncoding()));
                break;
            case BINARY:
                record.setHeader("Content-Type", "binary");
                break;
        }

        // A message type other than SMS or CBS gets no destination header here.
        final SimpleMessage.MessageType messageType = message.getMessageType();

        switch (messageType) {
            case SMS:
                record.setHeader("Address", message.getDestinationAddress());
                break;
            case CBS:
                record.setHeader("CBSAddress", message.getDestinationAddress());
                break;
        }

        // May not have a source address
        final String sourceAddress = message.getSourceAddress();
        if (sourceAddress != null) {
            record.setHeader("SenderAddress", sourceAddress);
        }

        record.setHeader("Date", String.valueOf(message.getTimeStamp()));

        return record;
    }

    /**
     * MMS fragments always carry Content-Type "multipart", which is what createMessage checks on
     * the receiving side.
     */
    private DatagramRecord createDatagramRecordMultiPart(final MMS message) {
        final DatagramRecord record = new DatagramRecord();

        record.setHeader("Address", message.getDestinationAddress());

        // May not have a source address
        final String sourceAddress = message.getSourceAddress();
        if (sourceAddress != null) {
            record.setHeader("SenderAddress", sourceAddress);
        }

        record.setHeader("Content-Type","multipart");
        record.setHeader("Date", String.valueOf(message.getTimeStamp()));

        return record;
    }

    /**
     * A 250-byte message with a 100-byte segment limit yields three records, each with Segments=3
     * and Content-Length=250, with Fragment 0, 1 and 2, Fragment-Offset 0, 100 and 200, and
     * Fragment-Size 100, 100 and 50. Null data gives no segments and so an empty array.
     */
    DatagramRecord[] getDatagramRecords(final Message message) {
        if (message == null) {
            return new DatagramRecord[]{};
        }

        final byte[] messageData = message.getData();

        byte[][] segments = new byte[][]{};
        // Check if there is data split it into segments.
        int contentLength = 0;
        if (messageData != null) {
            segments = splitData(messageData, message.getMaxSegmentLength());
            contentLength = messageData.length;
        }

        final int numSegments = segments.length;
        int index = 0;
        final DatagramRecord[] datagrams = new DatagramRecord[numSegments];

        for (int ii = 0; ii < numSegments; ii++) {
            DatagramRecord rec = null;

            // The header record is rebuilt for each segment so that every fragment carries the
            // full message headers on its own. An MMS check that matches overrides the
            // SimpleMessage result.
            if (message instanceof SimpleMessage) {
                rec = createDatagramRecordSinglePart((SimpleMessage) message);
            }
            if (message instanceof MMS) {
                rec = createDatagramRecordMultiPart((MMS) message);
            }

            // receiveDatagrams uses these headers to reject fragments, place each one by number
            // and tell when the set is complete.
            rec.setHeader("Segments", String.valueOf(numSegments));
            rec.setHeader("Content-Length", String.valueOf(contentLength));
            rec.setHeader("Fragment", String.valueOf(ii));
            rec.setHeader("Fragment-Offset", String.valueOf(index));
            rec.setHeader("Fragment-Size", String.valueOf(segments[ii].length));

            index += segments[ii].length;
            rec.setData(segments[ii]);

            datagrams[ii] = rec;
        }

        return datagrams;
    }

    /**
     * Each datagram goes out on a new socket bound to a free local port, which is closed even if
     * the send fails. The host is resolved again on every call. Errors are printed and then
     * rethrown to sendMessage.
     */
    private void routeDatagram(final DatagramRecord datagram) throws IOException {
        try {
            final DatagramSocket localSocket;

            // Create the host
            final InetAddress hostAddress = InetAddress.getByName(wmaServerHost);

            // Create the message parts
            final byte[] message = datagram.getFormattedData();
            final DatagramPacket messagePacket = new DatagramPacket(message, message.length, hostAddress, wmaServerPort);

            // Send the message
            localSocket = new DatagramSocket();
            try {
                localSocket.send(messagePacket);
            } finally {
                localSocket.close();
            }
        } catch (UnknownHostException e) {
            System.out.println("ERROR sending CBS message: cannot find host: " + wmaServerHost);
            throw e;
        } catch (IOException e) {
            System.out.println("ERROR sending message: " + e.getMessage());
            throw e;
        }
    }


    /**
     * Replies "ACK:" plus the Ack-Cookie value and a newline to wmaServerHost at the Ack-Port
     * port. Nothing is sent if either header is missing or the port is not numeric. Send failures
     * are printed, not thrown, so reception continues.
     */
    private void sendAcknowledgement(final DatagramRecord datagram) {
        try {
            // Extract Ack-Port from datagram
            final String ackPortString = datagram.getHeader("Ack-Port");
            // Extract Ack-Cookie from datagram
            final String cookie = datagram.getHeader("Ack-Cookie");

            if (ackPortString == null || cookie == null) {
                // Have no way to send ACK
                return;
            }

            // Turn into an integer
            int ackPortInt = 0;
            try {
                ackPortInt = Integer.parseInt(ackPortString);
            } catch (NumberFormatException e) {
                return;
            }

            // Encoded with the platform default charset.
            final String ackString = "ACK:" + cookie + "\n";
            byte[] ack = ackString.getBytes();

            // Create the host
            final InetAddress hostAddress = InetAddress.getByName(wmaServerHost);
            // Create the ACK packet
            final DatagramPacket ackPacket = new DatagramPacket(ack, ack.length, hostAddress, ackPortInt);
            // Send the ACK
            socket.send(ackPacket);

        } catch (UnknownHostException e) {
            System.out.println("ERROR sending CBS message: cannot find host: " + wmaServerHost);
        } catch (IOException e) {
            System.out.println("ERROR sending message: " + e.getMessage());
        }
    }

    /**
     * Allocates a fresh 1 MB buffer on every call. Any receive failure returns null, including the
     * one caused by stop() closing the socket.
     */
    private DatagramRecord receiveDatagram(final DatagramSocket socket) {
        final byte[] buf = new byte[MAX_DATAGRAM_LENGTH];
        final DatagramPacket packet = new DatagramPacket(buf, MAX_DATAGRAM_LENGTH);

        try {
            socket.receive(packet);
        } catch (Exception e) {
            return null;
        }

        final DatagramRecord record = new DatagramRecord();
        // Only the received length is parsed, not the whole buffer.
        record.parseData(packet.getData(), packet.getLength());

        return record;
    }

    /**
     * Returns -1 both for a missing header, since Integer.parseInt(null) throws
     * NumberFormatException, and for a non-numeric one; callers treat -1 as invalid.
     */
    private int parseIntHeader(final DatagramRecord datagram, final String name) {
        try {
            return Integer.parseInt(datagram.getHeader(name));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Blocks until one complete message has arrived and returns its fragments ordered by fragment
     * number. It returns null if a receive fails, which discards any fragments collected so far.
     */
    private DatagramRecord[] receiveDatagrams() {
        DatagramRecord datagram;
        Map<Integer, DatagramRecord> datagramParts = null;
        int nOfFragmentsExpected = 0;
        boolean receiveComplete = false;

        do {
            // Receive the next fragment
            datagram = receiveDatagram(socket);
            if (datagram == null) {
                return null;
            }

            // Get the number of segments
            final int nOfFragments = parseIntHeader(datagram, "Segments");
            // Inside a do-while, continue jumps to the loop condition, which is still false, so a
            // rejected datagram just means reading the next one. Once collection has started, a
            // fragment that reports a different segment count from the first one is dropped.
            if (nOfFragments < 1 || (datagramParts != null && nOfFragments != nOfFragmentsExpected)) {
                continue;
            }

            // This is just one part, so no fragment number
            if (nOfFragments == 1) {
                // We have completed receiving the (single part) datagram
                return new DatagramRecord[]{datagram};
            }

            // Fragment numbers must lie in 0 to Segments - 1, because they are used directly as
            // array indexes later.
            final int fragment = parseIntHeader(datagram, "Fragment");
            if (fragment < 0 || fragment >= nOfFragments) {
                continue;
            }

            // Create a map to contain all message parts.
            if (datagramParts == null) {
                datagramParts = new HashMap<Integer, DatagramRecord>();
                nOfFragmentsExpected = nOfFragments;
            }

            // Store the Datagram under the fragment number.
            datagramParts.put(fragment, datagram);
            // If we have received all the fragments we can stop receiving
            if (datagramParts.size() == nOfFragments) {
                receiveComplete = true;
            }

            // A repeated fragment number replaces the stored entry without growing the map. Every
            // fragment except the one that completes the set is acknowledged; a single-part
            // datagram returns earlier and is never acknowledged.
            if (!receiveComplete) {
                // Acknowledge this fragment and get the next one
                sendAcknowledgement(datagram);
            }
        } while (!receiveComplete);

        // Every slot gets filled, because the map holds exactly nOfFragmentsExpected distinct
        // keys, all within range.
        final DatagramRecord[] records = new DatagramRecord[nOfFragmentsExpected];
        for (final Map.Entry<Integer, DatagramRecord> entry : datagramParts.entrySet()) {
            records[entry.getKey()] = entry.getValue();
        }

        return records;
    }

    /**
     * Chains the parts in fragment order: each part's addData receives the part before it, and the
     * first receives null. The last part is returned as the joined record. If a part cannot be
     * joined, the stack trace is printed and null is returned, and the receiver drops the message.
     */
    private DatagramRecord assembleRecords(final DatagramRecord[] datagramParts) {
        final int availableParts = datagramParts.length;

        try {
            datagramParts[0].addData(null);

            for (int i = 1; i < availableParts; i++) {
                datagramParts[i].addData(datagramParts[i - 1]);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return datagramParts[availableParts - 1];
    }

    private class MessageReceiver extends Thread {

        /**
         * Volatile so that the thread sees the flag set by stop() from another thread.
         */
        private volatile boolean stop = false;

        public void setStop() {
            stop = true;
        }

        /**
         * Each pass reads one complete message, joins it, parses it and dispatches it. Failed
         * receives, joins and parses are skipped, so the loop keeps running until the stop flag is
         * seen.
         */
        public void run() {
            while (!stop) {
                final DatagramRecord[] receivedDatagrams = receiveDatagrams();
                if (receivedDatagrams == null) {
                    continue;
                }

                final DatagramRecord bigRecord = assembleRecords(receivedDatagrams);
                if (bigRecord == null) {
                    continue;
                }
                try {
                    final Message msg = createMessage(bigRecord);
                    notifyReceivers(msg);
                } catch (IOException e) {
                    System.out.println("Received message, but cannot parse: " + e.getMessage());
                }

            }
        }
    }


}
