/*
 * Tracks monitored HTTPS streams. newStream creates an https channel through the factory,
 * registers it in class-wide storage and returns its descriptor, or -1 on any failure. The update
 * methods look up the channel by that descriptor and append bytes to its data buffer, and close
 * removes and closes it. Exceptions are logged, never rethrown.
 */
package com.sun.kvem.netmon.http;

import com.sun.jme.toolkit.netmon.channel.ChannelFactory;
import com.sun.jme.toolkit.netmon.channel.ChannelStorage;
import com.sun.jme.toolkit.netmon.channel.HttpsNetmonChannel;
import com.sun.jme.toolkit.netmon.channel.NetmonChannel;

import org.apache.log4j.Logger;

/**
 * Receiver class for any HTTPS messages
 */
public class HttpsMsgReceiver {
    private final static String HTTPS_PROTOCOL = "https";
    private final static Logger LOGGER = Logger.getLogger(HttpsMsgReceiver.class);

    /**
     * Holds every open stream keyed by the descriptor from addChannel; shared by all methods.
     */
    private static ChannelStorage<HttpsNetmonChannel> channels =
            new ChannelStorage<HttpsNetmonChannel>();

    public static int newStream(String URL, int mode, long tag) {
        int result;
        try {
            HttpsNetmonChannel channel =
                    (HttpsNetmonChannel) ChannelFactory.newProtocolChannel(
                            HTTPS_PROTOCOL, URL, tag);
            result = channels.addChannel(channel);
            // The mode argument becomes the channel's direction, and flush(true) is then called
            // before the descriptor is returned.
            channel.setDirection(mode);
            channel.flush(true);
            LOGGER.trace("New http channel opened: " + channel);
        } catch (Exception e) {
            result = -1;
            LOGGER.error(e);
        }
        return result;
    }

    /**
     * Synchronized on the class, so single-byte and buffer writes to any stream never interleave;
     * only the low eight bits are written, so 0x1FF is stored as 0xFF.
     */
    synchronized public static void updateMsgOneByte(int correspondingMd, int oneByteMsg) {
        try {
            channels.getChannel(correspondingMd).getDataBuffer().write((byte) oneByteMsg);
        } catch (Exception ex) {
            LOGGER.error(ex, ex);
        }
    }

    synchronized public static void updateMsgBuff(int correspondingMd, byte[] msg, int off, int len) {
        try {
            channels.getChannel(correspondingMd).getDataBuffer().write(msg, off, len);
        } catch (Exception ex) {
            LOGGER.error(ex, ex);
        }
    }

    public static void close(int correspondingMd) {
        try {
            // The channel is looked up before removal so it can still be closed afterwards.
            NetmonChannel ch = channels.getChannel(correspondingMd);
            channels.removeByMd(correspondingMd);
            if (ch != null) {
                ch.close();
            }
            LOGGER.trace("Http channel closed: " + ch);
        } catch (Exception ex) {
            LOGGER.error(ex, ex);
        }
    }
}
