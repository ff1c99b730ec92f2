/*
 * Holds one MMS part as plain fields: each setter stores its argument as given and each getter
 * returns it, with no checks or conversion. Nothing ties the fields together, so a caller sets
 * content, length and headers separately.
 */
package com.sun.jme.toolkit.wmatool.impl;

import com.sun.jme.toolkit.wmatool.api.MessagePart;

/**
 * Implementation of the {@link MessagePart} interface.
 */
public class MessagePartImpl implements MessagePart {

    private byte[] content;
    /**
     * Kept apart from content: setContent leaves it unchanged and getLength returns this stored
     * value, not content.length, so it stays zero until setLength is called.
     */
    private int length;
    private String mimeType;
    private String contentId;
    private String contentLocation;
    private String encoding;

    /** {@inheritDoc} */
    public byte[] getContent() {
        return content;
    }

    /** {@inheritDoc} */
    public void setContent(byte[] content) {
        // Stores the caller's array itself, so later changes to that array show through
        // getContent.
        this.content = content;
    }

    /** {@inheritDoc} */
    public int getLength() {
        return length;
    }

    /** {@inheritDoc} */
    public void setLength(int length) {
        this.length = length;
    }

    /** {@inheritDoc} */
    public String getMimeType() {
        return mimeType;
    }

    /** {@inheritDoc} */
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /** {@inheritDoc} */
    public String getContentId() {
        return contentId;
    }

    /** {@inheritDoc} */
    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    /** {@inheritDoc} */
    public String getContentLocation() {
        return contentLocation;
    }

    /** {@inheritDoc} */
    public void setContentLocation(String contentLocation) {
        this.contentLocation = contentLocation;
    }

    /** {@inheritDoc} */
    public String getEncoding() {
        return encoding;
    }

    /** {@inheritDoc} */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }
}
