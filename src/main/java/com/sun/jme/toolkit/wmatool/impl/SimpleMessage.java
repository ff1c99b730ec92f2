package com.sun.jme.toolkit.wmatool.impl;

import com.sun.jme.toolkit.wmatool.api.SinglePartMessage;

import java.nio.charset.StandardCharsets;

/**
 * Base of the single part messages (SMS and CBS). Text is sent in its encoding: UCS2 as UTF-16BE,
 * GSM7BIT as the GSM 7-bit default alphabet, one character a byte.
 */
public abstract class SimpleMessage extends AbstractMessage implements SinglePartMessage {

    /**
     * Payload bytes of one segment: 140 bytes, or 160 characters of the GSM 7-bit alphabet.
     */
    static final int MAX_SEGMENT_LENGTH = 140;
    static final int MAX_GSM7BIT_SEGMENT_LENGTH = 160;

    /**
     * The GSM 7-bit default alphabet, indexed by its code; 0x1B is the escape to the extension
     * table, which is not used.
     */
    private static final String GSM7BIT_ALPHABET =
            "@\u00A3$\u00A5\u00E8\u00E9\u00F9\u00EC\u00F2\u00C7\n\u00D8\u00F8\r\u00C5\u00E5"
            + "\u0394_\u03A6\u0393\u039B\u03A9\u03A0\u03A8\u03A3\u0398\u039E\u001B\u00C6\u00E6\u00DF\u00C9"
            + " !\"#\u00A4%&'()*+,-./0123456789:;<=>?"
            + "\u00A1ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00C4\u00D6\u00D1\u00DC\u00A7"
            + "\u00BFabcdefghijklmnopqrstuvwxyz\u00E4\u00F6\u00F1\u00FC\u00E0";

    private static final byte GSM7BIT_UNKNOWN = (byte) '?';

    private EncodingType textEncoding = EncodingType.GSM7BIT;
    private DataType dataType = DataType.TEXT;
    private String textData;
    private byte[] binaryData;
    private int sourcePort;

    /**
     * @return the scheme of the addresses, for example "sms"
     */
    protected abstract String getProtocol();

    /**
     * Formats an address as <tt>protocol://phoneNumber:port</tt>; a null phone number is left
     * empty.
     */
    protected String getAddress(String phoneNumber, int port) {
        return getProtocol() + "://" + (phoneNumber == null ? "" : phoneNumber) + ":" + port; //NOI18N
    }

    /**
     * Decodes a text payload.
     * @param data the payload
     * @param encoding its encoding
     * @return the text
     */
    public static String binaryToText(byte[] data, EncodingType encoding) {
        if (encoding == EncodingType.UCS2) {
            return new String(data, StandardCharsets.UTF_16BE);
        }
        StringBuilder text = new StringBuilder(data.length);
        for (byte b : data) {
            text.append(GSM7BIT_ALPHABET.charAt(b & 0x7F));
        }
        return text.toString();
    }

    /**
     * Encodes a text payload; a character outside the GSM 7-bit alphabet becomes '?'.
     */
    static byte[] textToBinary(String text, EncodingType encoding) {
        if (encoding == EncodingType.UCS2) {
            return text.getBytes(StandardCharsets.UTF_16BE);
        }
        byte[] data = new byte[text.length()];
        for (int i = 0; i < data.length; i++) {
            int code = GSM7BIT_ALPHABET.indexOf(text.charAt(i));
            data[i] = code < 0 ? GSM7BIT_UNKNOWN : (byte) code;
        }
        return data;
    }

    /** {@inheritDoc} */
    public EncodingType getTextEncoding() {
        return textEncoding;
    }

    /** {@inheritDoc} */
    public void setTextEncoding(EncodingType textEncoding) {
        this.textEncoding = textEncoding;
    }

    /** {@inheritDoc} */
    public String getTextData() {
        return textData;
    }

    /** {@inheritDoc} */
    public void setTextData(String textData) {
        this.textData = textData;
        binaryData = null;
        dataType = DataType.TEXT;
    }

    /** {@inheritDoc} */
    public byte[] getBinaryData() {
        return binaryData;
    }

    /** {@inheritDoc} */
    public void setBinaryData(byte[] binaryData) {
        this.binaryData = binaryData;
        textData = null;
        dataType = DataType.BINARY;
    }

    /** {@inheritDoc} */
    public DataType getDataType() {
        return dataType;
    }

    /** {@inheritDoc} */
    public void setSourcePort(int sourcePort) {
        this.sourcePort = sourcePort;
    }

    /**
     * Returns the payload: the binary data, or the text in its encoding.
     * @return the payload, or null when none is set
     */
    public byte[] getData() {
        if (dataType == DataType.BINARY || textData == null) {
            return binaryData;
        }
        return textToBinary(textData, textEncoding);
    }

    /**
     * Returns the payload bytes of one segment, which for GSM 7-bit text is 160 characters.
     * @return the maximum segment length
     */
    @Override
    public int getMaxSegmentLength() {
        if (dataType == DataType.TEXT && textEncoding == EncodingType.GSM7BIT) {
            return MAX_GSM7BIT_SEGMENT_LENGTH;
        }
        return MAX_SEGMENT_LENGTH;
    }

    /** {@inheritDoc} */
    public int getSegmentCount() {
        byte[] data = getData();
        if (data == null) {
            return 0;
        }
        int max = getMaxSegmentLength();
        return (data.length + max - 1) / max;
    }

    /**
     * Returns <tt>protocol://sourcePhoneNumber:sourcePort</tt>.
     * @return the sender's address, or null when no sender phone number is set
     */
    public String getSourceAddress() {
        if (getSourcePhoneNumber() == null) {
            return null;
        }
        return getAddress(getSourcePhoneNumber(), sourcePort);
    }
}
