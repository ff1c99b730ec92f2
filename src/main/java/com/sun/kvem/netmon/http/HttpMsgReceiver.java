package com.sun.kvem.netmon.http;

import com.sun.jme.toolkit.netmon.channel.ChannelFactory;
import com.sun.jme.toolkit.netmon.channel.ChannelStorage;
import com.sun.jme.toolkit.netmon.channel.HttpNetmonChannel;
import com.sun.jme.toolkit.netmon.channel.NetmonChannel;

import org.apache.log4j.Logger;

/**
 * Plain HTTP protocol message receiver
 */
public class HttpMsgReceiver {
    private final static String HTTP_PROTOCOL = "http";
    private final static Logger LOGGER = Logger.getLogger(HttpMsgReceiver.class);

    /**
     * Descriptors index this class's own storage and are unrelated to those handed out by other
     * receivers.
     */
    private static ChannelStorage<HttpNetmonChannel> channels =
            new ChannelStorage<HttpNetmonChannel>();

    /**
     * Opens a new monitored http stream.
     *
     * @param URL
     * @param mode
     * @param tag
     * @return the stream descriptor, or -1 on failure
     */
    public static int newStream(String URL, int mode, long tag) {
        int result;
        try {
            HttpNetmonChannel channel =
                    (HttpNetmonChannel) ChannelFactory.newProtocolChannel(
                            HTTP_PROTOCOL, URL, tag);
            result = channels.addChannel(channel);
            // The mode argument becomes the channel direction.
            channel.setDirection(mode);
            channel.flush(true);
            LOGGER.trace("New http channel opened: " + channel);
        } catch (Exception e) {
            result = -1;
            // Unlike the other methods, this logs only the exception's string form, without a
            // stack trace.
            LOGGER.error(e);
        }
        return result;
    }

    /**
     * Method that is invoked when a message arrives/is
     * sent in the channel corresponding to this descriptor.
     *
     * @param correspondingMd
     * @param oneByteMsg
     */
    synchronized public static void updateMsgOneByte(int correspondingMd, int oneByteMsg) {
        try {
            // Only the low 8 bits are written: 0x1FF becomes 0xFF. An unknown descriptor throws,
            // and the byte is logged and dropped.
            channels.getChannel(correspondingMd).getDataBuffer().write((byte) oneByteMsg);
        } catch (Exception ex) {
            LOGGER.error(ex, ex);
        }
    }

    /**
     * Method that is invoked when a message arrives/is
     * sent in the channel corresponding to this descriptor.
     *
     * @param correspondingMd
     * @param msg
     * @param off
     * @param len
     */
    synchronized public static void updateMsgBuff(int correspondingMd, byte[] msg, int off, int len) {
        try {
            // Both update methods lock the class, so they never run at once. newStream and close
            // take no lock.
            channels.getChannel(correspondingMd).getDataBuffer().write(msg, off, len);
        } catch (Exception ex) {
            LOGGER.error(ex, ex);
        }
    }


    /**
     * Finishes this http stream 
     * 
     * @param correspondingMd
     */
    public static void close(int correspondingMd) {
        try {
            // The channel is fetched before removal so it can still be closed. An unknown
            // descriptor logs "null".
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
