/*
 * Tracks monitored datagram connections in class-wide storage. open builds a channel through the
 * factory, stores it and returns the storage's descriptor, which every later call uses to find the
 * channel. received and send set the direction flag and then write the packet bytes into the
 * channel's data buffer. close removes and closes the channel. Each method logs any exception
 * instead of throwing it.
 */
package com.sun.kvem.netmon.datagram;

import com.sun.jme.toolkit.netmon.channel.ChannelFactory;
import com.sun.jme.toolkit.netmon.channel.ChannelStorage;
import com.sun.jme.toolkit.netmon.channel.DatagramNetmonChannel;
import com.sun.jme.toolkit.netmon.channel.NetmonChannel;

import org.apache.log4j.Logger;

/**
 *
 * Datagram Message receiver that receives callback method invocations
 * corresponding to received or sent dgram packages (send,receive etc)
 *
 */
public class DatagramMsgReceiver {

    private static final String DATAGRAM = "datagram";
    private static final Logger LOGGER =
            Logger.getLogger(DatagramMsgReceiver.class);

    /**
     * Shared by all methods; maps each int descriptor issued by addChannel to its open channel.
     */
    private static ChannelStorage<DatagramNetmonChannel> channels =
            new ChannelStorage<DatagramNetmonChannel>();

    public static int open(String url, int mode, long tag) {
        int result;

        try {
            DatagramNetmonChannel cnl =
                    (DatagramNetmonChannel) ChannelFactory.newProtocolChannel(
                            DATAGRAM, url, tag);
            // The descriptor comes from the storage, and setMode runs only after the channel is
            // stored.
            result = channels.addChannel(cnl);
            cnl.setMode(mode);
            LOGGER.trace("New datagram channel opened: " + cnl);
        } catch (Exception e) {
            // -1 tells the caller that no descriptor was issued.
            result = -1;
            LOGGER.error(e, e);
        }

        return result;
    }

    public static void close(int channel) {
        try {
            // The channel is fetched before removal so it can still be closed; a null lookup skips
            // close but is still logged.
            NetmonChannel cnl = channels.getChannel(channel);
            channels.removeByMd(channel);
            if (cnl != null) {
                cnl.close();
            }
            LOGGER.debug("Datagram channel closed: " + cnl);
        } catch (Exception ex) {
            LOGGER.error(ex, ex);
        }
    }

    public static void receive(int channel) {
    }

    public static void received(int channel, byte[] data, int offset, int length) {
        try {
            // An unknown descriptor raises an exception here or on the next line, which is only
            // logged.
            DatagramNetmonChannel cnl = channels.getChannel(channel);
            // 1 marks incoming data
            cnl.setDirection(1);
            cnl.getDataBuffer().write(data, offset, length);
        } catch (Exception ex) {
            LOGGER.error(ex, ex);
        }
    }

    public static void send(int channel, byte[] data, int offset, int length) {
        try {

            DatagramNetmonChannel cnl = channels.getChannel(channel);
            // 0 marks outgoing data
            cnl.setDirection(0);
            cnl.getDataBuffer().write(data, offset, length);

        } catch (Exception ex) {
            LOGGER.error(ex, ex);
        }
    }
}
