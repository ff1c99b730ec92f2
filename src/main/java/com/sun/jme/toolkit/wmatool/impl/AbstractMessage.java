package com.sun.jme.toolkit.wmatool.impl;

import com.sun.jme.toolkit.wmatool.api.Message;

/**
 * Base of the messages: the time stamp and the sender's phone number.
 */
public abstract class AbstractMessage implements Message {

    /**
     * Payload bytes of one datagram on the WMA network, well below the largest UDP datagram.
     */
    static final int MAX_DATAGRAM_SEGMENT_LENGTH = 32 * 1024;

    private long timeStamp;
    private String sourcePhoneNumber;

    /**
     * Returns the payload bytes that one datagram carries.
     * @return the maximum segment length
     */
    public int getMaxSegmentLength() {
        return MAX_DATAGRAM_SEGMENT_LENGTH;
    }

    /** {@inheritDoc} */
    public long getTimeStamp() {
        return timeStamp;
    }

    /** {@inheritDoc} */
    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /** {@inheritDoc} */
    public void setTimeStampToNow() {
        timeStamp = System.currentTimeMillis();
    }

    /** {@inheritDoc} */
    public String getSourcePhoneNumber() {
        return sourcePhoneNumber;
    }

    /** {@inheritDoc} */
    public void setSourcePhoneNumber(String sourcePhoneNumber) {
        this.sourcePhoneNumber = sourcePhoneNumber;
    }
}
