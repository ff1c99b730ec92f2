package com.sun.jme.toolkit.wmatool.api;

import java.io.IOException;
import java.util.List;

/**
 * A multimedia message: recipients, a subject and any number of parts.
 */
public interface MMS extends Message {

    /**
     * Kinds of recipients.
     */
    enum AddressType {
        TO, CC, BCC
    }

    String getApplicationId();

    void setApplicationId(String appId);

    /**
     * @param type kind of recipient
     * @param address phone number of the recipient
     */
    void addAddress(AddressType type, String address);

    String getSubject();

    void setSubject(String subject);

    void addPart(MessagePart part);

    List<MessagePart> getParts();

    /**
     * Reads the message from the data that {@link #getData()} gives.
     * @param data the stream data of a message
     * @throws IOException if the data is not an MMS
     */
    void parseData(byte[] data) throws IOException;
}
