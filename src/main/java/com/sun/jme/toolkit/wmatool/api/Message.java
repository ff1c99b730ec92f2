package com.sun.jme.toolkit.wmatool.api;

/**
 * A message of the wireless messaging network: an SMS, a cell broadcast or an MMS.
 */
public interface Message {

    /**
     * Kinds of messages.
     */
    enum MessageType {
        SMS, CBS, MMS
    }

    /**
     * @return the kind of this message
     */
    MessageType getMessageType();

    /**
     * @return the payload as it is sent over the network, or null when there is none
     */
    byte[] getData();

    /**
     * @return the largest number of payload bytes that one segment on the network carries
     */
    int getMaxSegmentLength();

    /**
     * @return the time stamp in milliseconds since the epoch
     */
    long getTimeStamp();

    /**
     * @param timeStamp the time stamp in milliseconds since the epoch
     */
    void setTimeStamp(long timeStamp);

    /**
     * Sets the time stamp to the current time.
     */
    void setTimeStampToNow();

    /**
     * @return the phone number of the sender, or null
     */
    String getSourcePhoneNumber();

    /**
     * @param phoneNumber the phone number of the sender
     */
    void setSourcePhoneNumber(String phoneNumber);

    /**
     * @return the address of the sender, or null when no sender phone number is set
     */
    String getSourceAddress();

    /**
     * @return the address the message goes to
     */
    String getDestinationAddress();
}
