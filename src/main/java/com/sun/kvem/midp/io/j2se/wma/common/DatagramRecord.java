package com.sun.kvem.midp.io.j2se.wma.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One datagram of the WMA network: named headers and data. On the wire each header is a line
 * <tt>name: value</tt>, an empty line follows, and the data take the rest of the datagram.
 */
public class DatagramRecord {

    private static final String SEPARATOR = ": "; //NOI18N

    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private byte[] data = new byte[0];

    /**
     * Sets a header; a null value removes it.
     * @param name header name
     * @param value header value
     */
    public void setHeader(String name, String value) {
        if (value == null) {
            headers.remove(name);
        } else {
            headers.put(name, value);
        }
    }

    /**
     * @param name header name
     * @return the header's value, or null when the record has no such header
     */
    public String getHeader(String name) {
        return headers.get(name);
    }

    /**
     * @param data the data of this record
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * @return the data of this record
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Returns the record as it is sent: the header lines, an empty line, then the data.
     * @return the datagram's bytes
     */
    public byte[] getFormattedData() {
        StringBuilder head = new StringBuilder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            head.append(header.getKey()).append(SEPARATOR).append(header.getValue()).append('\n');
        }
        head.append('\n');
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(head.toString().getBytes(StandardCharsets.UTF_8));
        out.writeBytes(data);
        return out.toByteArray();
    }

    /**
     * Reads a record from the bytes that {@link #getFormattedData()} gives. A line without a
     * separator is skipped.
     * @param buf the datagram's bytes
     * @param length number of bytes of buf that the datagram takes
     */
    public void parseData(byte[] buf, int length) {
        int start = 0;
        while (start < length) {
            int end = start;
            while (end < length && buf[end] != '\n') {
                end++;
            }
            String line = new String(buf, start, end - start, StandardCharsets.UTF_8);
            start = Math.min(end + 1, length);
            if (line.isEmpty()) {
                break;
            }
            int idx = line.indexOf(SEPARATOR);
            if (idx > 0) {
                headers.put(line.substring(0, idx), line.substring(idx + SEPARATOR.length()));
            }
        }
        data = new byte[length - start];
        System.arraycopy(buf, start, data, 0, data.length);
    }

    /**
     * Joins the data of the previous fragment in front of this fragment's data, so that the last
     * fragment ends up with the data of the whole message.
     * @param previous the fragment before this one, or null for the first fragment
     * @throws IOException when this fragment does not start where the previous one ends
     */
    public void addData(DatagramRecord previous) throws IOException {
        int before = previous == null ? 0 : previous.getData().length;
        String offset = getHeader("Fragment-Offset");
        if (offset != null && !offset.equals(String.valueOf(before))) {
            throw new IOException("Fragment " + getHeader("Fragment") + " at offset " + offset
                    + " does not follow the " + before + " bytes before it");
        }
        if (previous != null) {
            byte[] joined = new byte[before + data.length];
            System.arraycopy(previous.getData(), 0, joined, 0, before);
            System.arraycopy(data, 0, joined, before, data.length);
            data = joined;
        }
    }
}
