/*
 * Sends SMS, CBS and MMS messages from one DatagramMessageRouter to another over loopback and
 * checks what the receiving router hands to its registered receivers. The sender's server port is
 * the receiver's client port, so the sender talks directly to the receiver. A Collector registered
 * for all three types puts every message into one queue, which next() reads with a time limit.
 * Some tests skip the network and work on message data or DatagramRecord fragments directly.
 */
package com.sun.jme.toolkit.wmatool.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.jme.toolkit.wmatool.api.CBS;
import com.sun.jme.toolkit.wmatool.api.CBSReceiver;
import com.sun.jme.toolkit.wmatool.api.MMS;
import com.sun.jme.toolkit.wmatool.api.MMSReceiver;
import com.sun.jme.toolkit.wmatool.api.Message;
import com.sun.jme.toolkit.wmatool.api.MessagePart;
import com.sun.jme.toolkit.wmatool.api.SMS;
import com.sun.jme.toolkit.wmatool.api.SMSReceiver;
import com.sun.jme.toolkit.wmatool.api.SinglePartMessage.DataType;
import com.sun.jme.toolkit.wmatool.api.SinglePartMessage.EncodingType;
import com.sun.kvem.midp.io.j2se.wma.common.DatagramRecord;

import java.io.IOException;
import java.net.DatagramSocket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Sends messages from one router to another over loopback and reads what the other's receivers
 * get.
 */
public class DatagramMessageRouterTest {

    /**
     * Filled on the receiving router's side and read on the test thread, which the blocking queue
     * allows.
     */
    private final BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();
    private DatagramMessageRouter sender;
    private DatagramMessageRouter receiver;

    private class Collector implements SMSReceiver, CBSReceiver, MMSReceiver {
        public void receiveSMS(SMS message) {
            received.add(message);
        }

        public void receiveCBS(CBS message) {
            received.add(message);
        }

        public void receiveMMS(MMS message) {
            received.add(message);
        }
    }

    @Before
    public void startRouters() throws Exception {
        int port;
        // Binding to port 0 picks a free port; the socket is closed at once so the receiving
        // router can bind the same number.
        try (DatagramSocket socket = new DatagramSocket(0)) {
            port = socket.getLocalPort();
        }
        receiver = new DatagramMessageRouter();
        receiver.setWmaClientPort(port);
        Collector collector = new Collector();
        receiver.registerSMSReceiver(collector);
        receiver.registerCBSReceiver(collector);
        receiver.registerMMSReceiver(collector);
        receiver.start();
        sender = new DatagramMessageRouter();
        sender.setWmaServerHost("localhost");
        sender.setWmaServerPort(port);
    }

    @After
    public void stopRouter() throws Exception {
        // Only the receiver was started, so only the receiver is stopped.
        receiver.stop();
    }

    private Message next() throws InterruptedException {
        // Waits at most 5 seconds, so a message that never arrives fails the test instead of
        // hanging it.
        Message message = received.poll(5, TimeUnit.SECONDS);
        assertNotNull("no message arrived", message);
        return message;
    }

    private SMS textSms(String text, EncodingType encoding) {
        SMSImpl sms = new SMSImpl();
        sms.setTextEncoding(encoding);
        sms.setTextData(text);
        sms.setDestinationPhoneNumber("+5550001");
        sms.setDestinationPort(5000);
        sms.setSourcePhoneNumber("+5550000");
        sms.setTimeStamp(1234567L);
        return sms;
    }

    @Test
    public void textSmsArrivesInEachEncoding() throws Exception {
        // "@", "é" and "Ω" all belong to the GSM 7-bit default alphabet, so this text must come
        // back unchanged.
        sender.sendMessage(textSms("Hello @ \u00e9\u03a9!", EncodingType.GSM7BIT));
        SMS sms = (SMS) next();
        assertEquals("Hello @ \u00e9\u03a9!", sms.getTextData());
        assertEquals(EncodingType.GSM7BIT, sms.getTextEncoding());
        assertEquals("+5550000", sms.getSourcePhoneNumber());
        assertEquals(5000, sms.getDestinationPort());
        assertEquals("sms://+5550001:5000", sms.getDestinationAddress());
        assertEquals(1234567L, sms.getTimeStamp());

        // Cyrillic letters and the euro sign need UCS2 and survive it unchanged.
        sender.sendMessage(textSms("\u041f\u0440\u0438\u0432\u0435\u0442 \u20ac", EncodingType.UCS2));
        sms = (SMS) next();
        assertEquals("\u041f\u0440\u0438\u0432\u0435\u0442 \u20ac", sms.getTextData());
        assertEquals(EncodingType.UCS2, sms.getTextEncoding());
    }

    @Test
    public void gsm7bitReplacesCharactersOutsideItsAlphabet() throws Exception {
        sender.sendMessage(textSms("a\u20acb", EncodingType.GSM7BIT));
        // Under GSM7BIT the euro sign becomes "?", while the letters around it stay in place.
        assertEquals("a?b", ((SMS) next()).getTextData());
    }

    @Test
    public void binarySmsArrives() throws Exception {
        SMSImpl sms = new SMSImpl();
        // Data that DatagramRecord cannot see as text: 0xff, and two line breaks, which in a
        // header would end the headers. The record data follow the headers raw, so these bytes
        // must come through unchanged.
        byte[] data = {0, 1, 2, (byte) 0xff, '\n', '\n', 7};
        sms.setBinaryData(data);
        sms.setDestinationPhoneNumber("+5550001");
        sms.setDestinationPort(16000);
        sender.sendMessage(sms);
        SMS got = (SMS) next();
        assertEquals(DataType.BINARY, got.getDataType());
        assertArrayEquals(data, got.getBinaryData());
        assertEquals(16000, got.getDestinationPort());
    }

    @Test
    public void longTextArrivesWhole() throws Exception {
        char[] chars = new char[500];
        Arrays.fill(chars, 'x');
        chars[499] = 'y';
        String text = new String(chars);
        SMS sms = textSms(text, EncodingType.UCS2);
        // The same 500 characters take 8 segments in UCS2 but 4 in GSM7BIT. The final "y" makes a
        // lost or misplaced last segment change the received text.
        assertEquals(8, sms.getSegmentCount());
        sender.sendMessage(sms);
        assertEquals(text, ((SMS) next()).getTextData());
        assertEquals(4, textSms(text, EncodingType.GSM7BIT).getSegmentCount());
    }

    @Test
    public void cbsArrives() throws Exception {
        CBSImpl cbs = new CBSImpl();
        cbs.setTextEncoding(EncodingType.UCS2);
        cbs.setTextData("broadcast");
        cbs.setDestinationPort(50);
        cbs.setSourcePhoneNumber("+5550000");
        sender.sendMessage(cbs);
        CBS got = (CBS) next();
        assertEquals(Message.MessageType.CBS, got.getMessageType());
        assertEquals("broadcast", got.getTextData());
        assertEquals(50, got.getDestinationPort());
    }

    @Test
    public void mmsArrivesWithAddressesAndParts() throws Exception {
        MMSImpl mms = new MMSImpl();
        mms.setApplicationId("com.example.App");
        mms.setSubject("Holiday");
        mms.addAddress(MMS.AddressType.TO, "+5550001");
        mms.addAddress(MMS.AddressType.TO, "+5550002");
        mms.addAddress(MMS.AddressType.CC, "+5550003");
        mms.setSourcePhoneNumber("+5550000");
        // The timestamp is read back from the sent message below rather than fixed, so it must
        // cross the network unchanged.
        mms.setTimeStampToNow();
        MessagePart text = new MessagePartImpl();
        text.setMimeType("text/plain");
        text.setEncoding("UTF8");
        text.setContentId("id0");
        text.setContent("Greetings".getBytes("UTF8"));
        text.setLength(9);
        mms.addPart(text);
        MessagePart image = new MessagePartImpl();
        // Large random content with a fixed seed, compared byte for byte after it arrives.
        byte[] pixels = new byte[100000];
        new java.util.Random(1).nextBytes(pixels);
        image.setMimeType("image/png");
        image.setContentLocation("duke.png");
        image.setContent(pixels);
        image.setLength(pixels.length);
        mms.addPart(image);
        sender.sendMessage(mms);

        MMSImpl got = (MMSImpl) next();
        assertEquals("com.example.App", got.getApplicationId());
        assertEquals("Holiday", got.getSubject());
        assertEquals("+5550000", got.getSourcePhoneNumber());
        assertEquals(mms.getTimeStamp(), got.getTimeStamp());
        // Recipients come back split by address type, keeping the order in which they were added.
        assertEquals(Arrays.asList("+5550001", "+5550002"), got.getAddresses(MMS.AddressType.TO));
        assertEquals(Arrays.asList("+5550003"), got.getAddresses(MMS.AddressType.CC));
        assertEquals(2, got.getParts().size());
        MessagePart first = got.getParts().get(0);
        assertEquals("text/plain", first.getMimeType());
        assertEquals("UTF8", first.getEncoding());
        assertEquals("id0", first.getContentId());
        assertEquals("Greetings", new String(first.getContent(), "UTF8"));
        MessagePart second = got.getParts().get(1);
        assertEquals("image/png", second.getMimeType());
        assertEquals("duke.png", second.getContentLocation());
        assertArrayEquals(pixels, second.getContent());
    }

    @Test
    public void mmsDataKeepTheSenderAndDate() throws Exception {
        MMSImpl mms = new MMSImpl();
        mms.addAddress(MMS.AddressType.TO, "+5550001");
        mms.setSourcePhoneNumber("+5550000");
        mms.setTimeStamp(1234567L);
        MMSImpl parsed = new MMSImpl();
        parsed.parseData(mms.getData());
        assertEquals("mms://+5550000", parsed.getSourceAddress());
        assertEquals(1234567L, parsed.getTimeStamp());
    }

    @Test
    public void messageWithoutDataIsRefused() {
        SMSImpl sms = new SMSImpl();
        sms.setDestinationPhoneNumber("+5550001");
        try {
            // A message with no text or binary data set is refused before anything is sent.
            sender.sendMessage(sms);
            fail("sent a message without data");
        } catch (IOException e) {
            assertEquals("No data to send.", e.getMessage());
        }
    }

    @Test
    public void dataThatIsNoMmsIsRefused() throws Exception {
        java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
        // The data hold only one modified-UTF-8 string, which MMSImpl.parseData must refuse as the
        // wrong format.
        new java.io.DataOutputStream(data).writeUTF("text/plain");
        try {
            new MMSImpl().parseData(data.toByteArray());
            fail("parsed an SMS payload as an MMS");
        } catch (IOException e) {
            assertEquals("invalid data format", e.getMessage());
        }
    }

    @Test
    public void fragmentsThatDoNotFitAreRefused() throws Exception {
        // 300 NUL characters in UCS2 give 5 fragment records; none is sent, and they are joined by
        // hand.
        DatagramRecord[] records = sender.getDatagramRecords(textSms(new String(new char[300]), EncodingType.UCS2));
        assertEquals(5, records.length);
        // With null as the previous fragment, addData accepts a first fragment whose
        // Fragment-Offset is absent or 0 and leaves its data as they are.
        records[0].addData(null);
        try {
            // Record 2's Fragment-Offset counts the bytes of records 0 and 1, so it cannot equal
            // the length of record 0 alone, and addData throws.
            records[2].addData(records[0]);
            fail("joined fragment 2 to fragment 0");
        } catch (IOException e) {
            assertTrue(e.getMessage().contains("does not follow"));
        }
    }
}
