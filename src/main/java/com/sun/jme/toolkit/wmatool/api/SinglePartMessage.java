package com.sun.jme.toolkit.wmatool.api;

/**
 * A message with one payload, either text or binary data: an SMS or a cell broadcast.
 */
public interface SinglePartMessage extends Message {

    /**
     * Encodings of text payloads.
     */
    enum EncodingType {
        GSM7BIT, UCS2
    }

    /**
     * Kinds of payloads.
     */
    enum DataType {
        TEXT, BINARY
    }

    /**
     * @return the encoding of the text payload
     */
    EncodingType getTextEncoding();

    /**
     * @param encoding the encoding in which the text payload is sent
     */
    void setTextEncoding(EncodingType encoding);

    /**
     * @return the text payload, or null for a binary message
     */
    String getTextData();

    /**
     * Makes this a text message.
     * @param text the text payload
     */
    void setTextData(String text);

    /**
     * @return the binary payload, or null for a text message
     */
    byte[] getBinaryData();

    /**
     * Makes this a binary message.
     * @param data the binary payload
     */
    void setBinaryData(byte[] data);

    /**
     * @return whether the payload is text or binary
     */
    DataType getDataType();

    /**
     * @param port the port the message was sent from
     */
    void setSourcePort(int port);

    /**
     * @return the number of segments the message is split into on the network
     */
    int getSegmentCount();
}
