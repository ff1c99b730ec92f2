/*
 * Calls the static entry points of the HTTP, HTTPS and datagram receivers with the descriptors
 * they hand out, and checks the INFO records the channels log. A root appender with layout "%p
 * %m%n" captures each line as level, space, message. The records method filters these by channel
 * prefix, and teardown removes the appender so later tests do not write into this buffer.
 */
package com.sun.kvem.netmon;

import static org.junit.Assert.assertEquals;

import com.sun.jme.toolkit.netmon.channel.NetmonChannel;
import com.sun.kvem.netmon.datagram.DatagramMsgReceiver;
import com.sun.kvem.netmon.http.HttpMsgReceiver;
import com.sun.kvem.netmon.http.HttpsMsgReceiver;

import java.io.StringWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Makes the VM's calls on each receiver and reads the records that the channels log.
 */
public class NetmonReceiversTest {

    private final StringWriter log = new StringWriter();
    private WriterAppender appender;

    @Before
    public void captureLog() {
        appender = new WriterAppender(new PatternLayout("%p %m%n"), log);
        Logger.getRootLogger().addAppender(appender);
    }

    @After
    public void releaseLog() {
        Logger.getRootLogger().removeAppender(appender);
    }

    private String records(String channel) {
        StringBuilder lines = new StringBuilder();
        for (String line : log.toString().split("\n")) {
            if (line.startsWith("INFO " + channel)) {
                lines.append(line.substring(5 + channel.length())).append('\n');
            }
        }
        return lines.toString();
    }

    @Test
    public void httpBytesReachTheirRecordInOrder() {
        // The records appear only if the channel logger lets INFO through, so a higher level would
        // make every later assertion fail for an unrelated reason.
        assertEquals(Level.INFO, Logger.getLogger(NetmonChannel.class).getEffectiveLevel());
        // Direction 0 logs as sent and 1 as received, and 7 becomes the tag in the channel name.
        // Opening the stream logs "sent 0 bytes" at once.
        int md = HttpMsgReceiver.newStream("http://host/a", 0, 7);
        HttpMsgReceiver.updateMsgOneByte(md, 'G');
        // Offset 2, length 5 of the buffer is "ET /\n". The value 0x1ff keeps only its low byte,
        // so the close record holds 7 bytes, with the newline and 0xff written as \x0a and \xff.
        HttpMsgReceiver.updateMsgBuff(md, "xxET /\n".getBytes(), 2, 5);
        HttpMsgReceiver.updateMsgOneByte(md, 0x1ff);
        HttpMsgReceiver.close(md);
        assertEquals(" sent 0 bytes\n sent 7 bytes: GET /\\x0a\\xff\n closed\n", records("http http://host/a tag 7"));

        md = HttpsMsgReceiver.newStream("https://host/b", 1, 8);
        HttpsMsgReceiver.updateMsgBuff(md, "200".getBytes(), 0, 3);
        HttpsMsgReceiver.updateMsgOneByte(md, '!');
        HttpsMsgReceiver.close(md);
        assertEquals(" received 0 bytes\n received 4 bytes: 200!\n closed\n", records("https https://host/b tag 8"));
    }

    @Test
    public void datagramsReachTheirRecordWithTheirDirection() {
        // Mode 3 appears in the channel name. Unlike HTTP, each send or receive is logged at once
        // as its own record.
        int md = DatagramMsgReceiver.open("datagram://host:5000", 3, 9);
        DatagramMsgReceiver.send(md, "ping".getBytes(), 0, 4);
        DatagramMsgReceiver.received(md, "pong".getBytes(), 0, 4);
        // Offset 1, length 3 of "pang" gives "ang".
        DatagramMsgReceiver.received(md, "pang".getBytes(), 1, 3);
        DatagramMsgReceiver.close(md);
        assertEquals(" sent 4 bytes: ping\n received 4 bytes: pong\n received 3 bytes: ang\n closed\n",
                records("datagram datagram://host:5000 tag 9 mode 3"));
    }

    @Test
    public void unknownOrClosedDescriptorIsLoggedAndDropped() {
        int md = HttpMsgReceiver.newStream("http://host/c", 0, 10);
        HttpMsgReceiver.close(md);
        // A write after close adds nothing to the closed record, and descriptor 12345 was never
        // handed out.
        HttpMsgReceiver.updateMsgBuff(md, "late".getBytes(), 0, 4);
        HttpsMsgReceiver.updateMsgOneByte(12345, 'x');
        DatagramMsgReceiver.received(12345, "lost".getBytes(), 0, 4);
        HttpMsgReceiver.close(12345);
        assertEquals(" sent 0 bytes\n closed\n", records("http http://host/c tag 10"));
        // Splitting with limit -1 keeps a match at the very end, so the piece count minus one is
        // the number of NullPointerException error lines, which must be three.
        assertEquals(3, log.toString().split("ERROR java.lang.NullPointerException", -1).length - 1);
    }
}
