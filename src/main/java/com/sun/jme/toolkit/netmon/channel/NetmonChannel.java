package com.sun.jme.toolkit.netmon.channel;

import java.io.ByteArrayOutputStream;

import org.apache.log4j.Logger;

/**
 * One monitored connection of the VM. The bytes written to its data buffer are captured; each run
 * of bytes in one direction is handed to the log at INFO as one record, with the protocol, URL,
 * tag and direction. Direction 0 is data sent, 1 data received.
 */
public abstract class NetmonChannel {

    private static final Logger LOGGER = Logger.getLogger(NetmonChannel.class);

    private final String protocol;
    private final String url;
    private final long tag;
    private int direction;
    private final ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();

    /**
     * @param protocol protocol of the connection, such as "http"
     * @param url URL of the connection
     * @param tag the VM's tag of the connection
     */
    protected NetmonChannel(String protocol, String url, long tag) {
        this.protocol = protocol;
        this.url = url;
        this.tag = tag;
    }

    /**
     * Hands on what was captured so far, then captures in the new direction.
     * @param direction 0 for data sent, 1 for data received
     */
    public void setDirection(int direction) {
        flush(false);
        this.direction = direction;
    }

    /**
     * @return the buffer that the captured bytes are written to
     */
    public ByteArrayOutputStream getDataBuffer() {
        return dataBuffer;
    }

    /**
     * Hands the captured bytes on to the log as one record.
     * @param force true to log a record even when nothing was captured
     */
    public void flush(boolean force) {
        synchronized (dataBuffer) {
            if (force || dataBuffer.size() > 0) {
                LOGGER.info(this + " " + directionName() + " " + dataBuffer.size() + " bytes"
                        + (dataBuffer.size() > 0 ? ": " + printable(dataBuffer.toByteArray()) : ""));
                dataBuffer.reset();
            }
        }
    }

    /**
     * Hands on what was captured, and ends the channel.
     */
    public void close() {
        flush(false);
        LOGGER.info(this + " closed");
    }

    private String directionName() {
        switch (direction) {
            case 0:
                return "sent";
            case 1:
                return "received";
            default:
                return "direction " + direction;
        }
    }

    /**
     * Printable ASCII stays as it is; every other byte is written as \xNN.
     */
    private static String printable(byte[] data) {
        StringBuilder text = new StringBuilder();
        for (byte b : data) {
            if (b >= 0x20 && b < 0x7f && b != '\\') {
                text.append((char) b);
            } else {
                text.append(String.format("\\x%02x", b & 0xff));
            }
        }
        return text.toString();
    }

    @Override
    public String toString() {
        return protocol + " " + url + " tag " + tag;
    }
}
