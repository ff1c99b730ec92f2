package com.sun.jme.toolkit.wmatool.api;

/**
 * One part of an MMS: its content with the headers that describe it.
 */
public interface MessagePart {

    byte[] getContent();

    void setContent(byte[] content);

    /**
     * @return the length of the content in bytes
     */
    int getLength();

    void setLength(int length);

    String getMimeType();

    void setMimeType(String mimeType);

    String getContentId();

    void setContentId(String contentId);

    /**
     * @return the file name of the content, or null
     */
    String getContentLocation();

    void setContentLocation(String contentLocation);

    /**
     * @return the character encoding of text content, or null
     */
    String getEncoding();

    void setEncoding(String encoding);
}
