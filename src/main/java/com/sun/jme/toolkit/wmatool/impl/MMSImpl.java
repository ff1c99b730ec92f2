/*
 * Holds an MMS message and converts it to and from a byte stream of DataOutputStream UTF strings.
 * The message holds recipient lists by address type, a subject, application IDs and content parts.
 * getData writes a fixed sequence of header-name and value pairs, then a Content-Type list, a part
 * count and each part through writeMessagePart. parseData reads the same order back, treating each
 * optional header as present only when its name appears in the expected place, and builds parts
 * through createMessagePart. Multi-value headers are joined with "; " by writeVector and split
 * again by readVector, while the sender number and timestamp come from the superclass.
 */
package com.sun.jme.toolkit.wmatool.impl;

import com.sun.jme.toolkit.wmatool.api.MMS;
import com.sun.jme.toolkit.wmatool.api.Message;
import com.sun.jme.toolkit.wmatool.api.MessagePart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Implementation of the {@link MMS} interface.
 */
public class MMSImpl extends AbstractMessage implements MMS {
    
    /**
     * One recipient vector per address type, filled by addAddress and parseData; only TO, CC and
     * BCC get a vector in the constructor, and both getData and addAddress rely on these being
     * present.
     */
    private Map<AddressType, Vector<String>> addresses = new HashMap<AddressType, Vector<String>>();
    /**
     * Content parts in insertion order; getData writes them in this order and parseData appends to
     * this vector.
     */
    private Vector<MessagePart> parts;
    private String appId;
    private String replyToAppId;
    private String subject;
    
    /**
     * First UTF string of every stream; parseData rejects data that does not start with it.
     */
    private final static String STREAM_SIGNATURE = "application/vnd.wap.mms-message";
    /**
     * Content-Type parameter prefixes; writeMessagePart emits them and getSubheader matches them
     * by exact text, including the opening quote.
     */
    private final static String CONTENT_TYPE__NAME_PREFIX = "; name=\"";
    private final static String CONTENT_TYPE__CHARSET_PREFIX = "; charset=\"";

    private final static String HEADER_CONTENT_ID = "Content-ID";

    /**
     *  Creates a new instance of MMSImpl
     */
    public MMSImpl() {
        addresses.put(AddressType.TO, new Vector<String>());
        addresses.put(AddressType.CC, new Vector<String>());
        addresses.put(AddressType.BCC, new Vector<String>());
        parts = new Vector<MessagePart>();
    }
    
    /**
     *  Returns MessageType.MMS
     *
     *  @return MessageType.MMS
     */
    @Override
    public Message.MessageType getMessageType() {
        return Message.MessageType.MMS;
    }
    
    /**
     *  Gets the reply-to application ID for this MMS.
     *
     *  @return ID of reply-to Application.
     */
    
    public String getReplyToAppId() {
        return replyToAppId;
    }
    
    
    /**
     *  Sets the reply-to application ID for this MMS.
     *
     *  @param replyToAppId ID of reply-to application.
     */
    
    public void setReplyToAppId(String replyToAppId) {
        this.replyToAppId = replyToAppId;
    }
    
    
    /**
     *  Gets the application ID for this MMS.
     *
     *  @return Application ID.
     */
    
    public String getApplicationId() {
        return appId;
    }
    
    
    /**
     *  Sets the application ID for this MMS.
     *
     *  @param appId Application ID.
     */
    
    public void setApplicationId(String appId) {
        this.appId = appId;
    }
    
    
    /**
     *  Adds an address to the MMS.
     *
     *  @param type Address type.
     *  @param address Address to add.
     */
    
    public void addAddress(AddressType type, String address) {
        // The vector for the type must already be in the map; the constructor creates one only for
        // TO, CC and BCC.
        addresses.get(type).add(address);
    }
    
    
    /**
     * Gets the addresses for this message.
     *
     * @param type Address type.
     *
     * @return List of addresses of the specified type for this message.
     */
    
    public List<String> getAddresses(AddressType type) {
        // Returns the map's own vector, so changes made through the returned list change this
        // message.
        return addresses.get(type);
    }
    
    
    /**
     * Gets the subject for this message.
     *
     * @return Subject for this message.
     */
    
    public String getSubject() {
        return subject;
    }
    
    
    /**
     * Sets the subject for this message.
     *
     * @param subject Subject
     */
    
    public void setSubject(String subject) {
        this.subject = subject;
    }
    
    
    /**
     * Adds a content MessagePart to this MMS.
     *
     */
    
    public void addPart(MessagePart msgPart) {
        parts.add(msgPart);
    }
    
    
    /**
     * Removes a content MessagePart from this MMS.
     * 
     */
    
    public void removePart(MessagePart msgPart) {
        parts.remove(msgPart);
    }
    
    
    /**
     *  Gets the parts of this MMS.
     *
     * @return parts of MMS
     */
    
    public List<MessagePart> getParts() {
        // The live vector is returned; adding or removing through it alters what getData writes.
        return parts;
    }
    
    /**
     *  Returns the MMS destination address.
     *
     *  @return The MMS destination address. This consists only of the prefix <tt>mms://:</tt>, and
     * the application ID.
     */
    @Override
    public String getDestinationAddress() {
        return "mms://:" + appId; //NOI18N
    }
    
    /**
     * Joins entries with "; " into one UTF string, and an empty vector writes an empty string;
     * writeUTF throws if the encoded result exceeds 65535 bytes.
     */
    private static void writeVector(DataOutputStream dos, Vector<String> data) throws IOException {
        StringBuffer sb = new StringBuffer();
        
        boolean first = true;
        
        for (String s : data) {
            if (first) {
                first = false;
            } else {
                sb.append("; ");
            }
            
            sb.append(s);
            
        }
        
        dos.writeUTF(sb.toString());
    }

    /**
     * Splits one UTF string at every "; " and appends the pieces to data without clearing it.
     * Starting i at -2 makes the first search begin at 0. For "a; b", j is 1 so "a" is added, then
     * no separator is found from 3, so "b" runs from 3 to the end. An empty string adds one empty
     * element, but getData writes address lists only when they are non-empty.
     */
    private static void readVector(DataInputStream dis, Vector<String> data) throws IOException {
        String str;
        
        int i = -2;
        int j;
        
        String s = dis.readUTF();
        
        do {
            j = s.indexOf("; ", i + 2); //NOI18N
 
            if (j == -1) {
                str = s.substring(i + 2);
            } else {
                str = s.substring(i + 2, j);
            }
            
            data.addElement(str);
            
            i = j;
            
        } while (j != -1);
    }
    
    /**
     *  Returns the stream data for the messages.
     * 
     *  @return Stream data for the message.
     */
    
    @Override
    public byte[] getData() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        
        try {
            // Signature, then three fixed pairs; parseData skips these six strings by count, so
            // adding or removing a fixed header here shifts everything it reads next.
            dos.writeUTF(STREAM_SIGNATURE);
            
            dos.writeUTF("X-Mms-Message-Type");
            dos.writeUTF("m-send-req");
            
            dos.writeUTF("X-Mms-Transaction-ID");
            // The transaction ID is the current time in milliseconds, so two calls can produce
            // different bytes.
            dos.writeUTF(String.valueOf(System.currentTimeMillis()));
            
            dos.writeUTF("X-Mms-Version");
            dos.writeUTF("1.0"); //NOI18N
            
            dos.writeUTF("X-Mms-Priority");
            dos.writeUTF("Normal"); //NOI18N
            
            // Each optional header is written as a name and value only when set, and parseData
            // recognises them only in this exact order: From, To, Cc, Bcc, Date, Subject.
            if (getSourcePhoneNumber() != null) {
                dos.writeUTF("From"); //NOI18N
                dos.writeUTF(getSourcePhoneNumber());
            }
            
            Vector<String> to = addresses.get(AddressType.TO);
            
            if (to.size() != 0) {
                dos.writeUTF("To"); //NOI18N
                
                writeVector(dos, to);
            }
            
            Vector<String> cc = addresses.get(AddressType.CC);
            
            if (cc.size() != 0) {
                dos.writeUTF("Cc"); //NOI18N
                writeVector(dos, cc);
            }
            
            Vector<String> bcc = addresses.get(AddressType.BCC);
            
            if (bcc.size() != 0) {
                dos.writeUTF("Bcc"); //NOI18N
                writeVector(dos, bcc);
            }
            
            // A timestamp of zero counts as unset, so no Date header is written.
            if (getTimeStamp() != 0) {
                dos.writeUTF("Date"); //NOI18N
                dos.writeUTF(String.valueOf(getTimeStamp())); //NOI18N
            }
            
            if (subject != null) {
                dos.writeUTF("Subject"); //NOI18N
                dos.writeUTF(subject);
            }
            
            // Always written; the value is a "; "-joined list, such as
            // "application/vnd.wap.multipart.mixed; Application-ID = x" when only appId is set.
            dos.writeUTF("Content-Type"); //NOI18N
            
            Vector<String> ctData = new Vector<String>();
            
            ctData.addElement("application/vnd.wap.multipart.mixed"); //NOI18N
            
            if (appId != null) {
                ctData.addElement("Application-ID = " + appId); //NOI18N
            }
            
            if (replyToAppId != null) {
                ctData.addElement("Reply-To-Application-ID = " + replyToAppId); //NOI18N
            }
            
            writeVector(dos, ctData);
            
            // The part count is written as a decimal string rather than an int, and parseData
            // parses it back.
            dos.writeUTF("nEntries"); //NOI18N
            dos.writeUTF(String.valueOf(parts.size()));
            
            for (MessagePart mp : parts) {
                writeMessagePart(dos, mp);
            }
            
            // Closing flushes the DataOutputStream before the buffer is copied.
            dos.close();
            
            byte[] data = baos.toByteArray();
            
            baos.close();
            
            return data;
            
        } catch (IOException ioe) {
            return null;
        }
        
    }
    
    /**
     *  Returns the MMS sender address.
     *
     *  @return The MMS sender address. This consists of the prefix <tt>mms://</tt> and
     * the sender phone number. Will return null if no sender phone number was previously set using setSourcePhoneNumber().
     */
    @Override
    public String getSourceAddress() {
        if (getSourcePhoneNumber() == null) {
            return null;
        }
        
        return "mms://" + getSourcePhoneNumber(); //NOI18N
    }
    
    /**
     * Writes one part as Content-Type, an optional Content-ID, an optional Encoding,
     * Content-Length and Content, in the order createMessagePart reads them. The length comes from
     * getLength but the whole byte array is written, so the two must agree for the stream to read
     * back.
     */
    private void writeMessagePart(DataOutputStream dos, MessagePart mp) throws IOException {
        dos.writeUTF("Content-Type"); //NOI18N
        
        // Produces a value such as text/plain; name="a.txt"; charset="utf-8", with name before
        // charset, the order createMessagePart expects.
        StringBuffer sb = new StringBuffer(mp.getMimeType());
        
        String cl;
        
        cl = mp.getContentLocation();
        
        if (cl != null) {
            sb.append(CONTENT_TYPE__NAME_PREFIX);
            sb.append(cl);
            sb.append("\""); //NOI18N
        }
        
        String en = mp.getEncoding();
        
        if (en != null) {
            sb.append(CONTENT_TYPE__CHARSET_PREFIX);
            sb.append(en);
            sb.append("\""); //NOI18N
        }
        
        dos.writeUTF(sb.toString());
        
        String cid = mp.getContentId();
        if (cid != null) {
            dos.writeUTF(HEADER_CONTENT_ID);
            dos.writeUTF(cid);
        }
        
        // The encoding appears both as the charset parameter and as its own header; on reading, a
        // charset parameter overrides the header value.
        if (mp.getEncoding() != null) {
            dos.writeUTF("Encoding");
            dos.writeUTF(mp.getEncoding());
        }
        
        dos.writeUTF("Content-Length"); //NOI18N
        // The length is a 4-byte int, unlike every other value, which is a UTF string.
        dos.writeInt(mp.getLength());
        
        dos.writeUTF("Content"); //NOI18N
        dos.write(mp.getContent());
        
    }
    
    /**
     * Each optional header is detected by comparing the next name read; when it matches, the name
     * read after its value becomes the next candidate.
     */
    private MessagePart createMessagePart(DataInputStream dis) throws IOException {
        dis.readUTF(); // Content-type
        
        String contentType = dis.readUTF();
        
        // If neither Content-ID nor Encoding follows, this string is already the Content-Length
        // name.
        String header = dis.readUTF();
        
        String contentId = null;
        if (header.equals(HEADER_CONTENT_ID)) {
            contentId = dis.readUTF();
            header = dis.readUTF();
        }
        
        String encoding = null;
        if (header.equals("Encoding")) {
            encoding = dis.readUTF();
            // Skips the Content-Length name so that the int read next is the length.
            dis.readUTF(); // content-length
        }
        
        int length = dis.readInt();
        
        // A negative length or one larger than the remaining bytes is rejected before the array is
        // allocated, so a corrupt count cannot force a huge allocation.
        if (length < 0 || length > dis.available()) {
            throw new IOException("invalid content length");
        }
        
        byte[] data = new byte[length];
        
        // The Content label sits between the length and the raw bytes.
        dis.readUTF(); // content
        
        dis.readFully(data);
        
        String mimeType = contentType;
        String name = null;
        String charset = null;
        
        // Everything before the first ';' is the MIME type, and the name and charset parameters
        // are parsed from the rest.
        int semicolonIndex = contentType.indexOf(';');
        
        if (semicolonIndex != -1) {
            mimeType = contentType.substring(0, semicolonIndex);
            
            name = getSubheader(contentType, CONTENT_TYPE__NAME_PREFIX, semicolonIndex);
            
            if (name == null) {
                charset = getSubheader(contentType, CONTENT_TYPE__CHARSET_PREFIX, semicolonIndex);
            } else {
                // The charset search starts just past the name's closing quote. For text/plain;
                // name="a.txt"; charset="u", the semicolon is at 10, the prefix is 8 characters,
                // the name is 5 and the quote adds 1, giving 24, the next semicolon.
                charset = getSubheader(contentType, CONTENT_TYPE__CHARSET_PREFIX, 
                        semicolonIndex + CONTENT_TYPE__NAME_PREFIX.length() + name.length() + 1);
            }
            
            // A charset parameter takes precedence over any value read from the Encoding header.
            if (charset != null) {
                encoding = charset;
            }
        }
        
        MessagePart part = new MessagePartImpl();
        part.setContent(data);
        // The length is set from the bytes actually read, not taken from the stream again.
        part.setLength(data.length);
        part.setMimeType(mimeType);
        part.setContentId(contentId);
        part.setContentLocation(name);
        part.setEncoding(encoding);
        
        return part;
        
    }
    
    /**
     * Returns the quoted value of the parameter at the first semicolon at or after startIndex. It
     * returns null when there is no such semicolon, when that semicolon starts a different
     * parameter, or when no closing quote follows. The value begins at startIndex plus the prefix
     * length, so callers pass the index of that semicolon itself. With startIndex 10 in
     * text/plain; name="a.txt", the value runs from 18 to the quote at 23, giving a.txt.
     */
    private String getSubheader(String header, final String subheaderText , int startIndex) {
        int nextSemicolonIndex = header.indexOf(';', startIndex);
        
        if (nextSemicolonIndex == -1) {
            return null;
        }
        
        String subheader = header.substring(nextSemicolonIndex);
        
        if (!subheader.startsWith(subheaderText)) {
            return null;
        }
        
        int endQuoteIndex = header.indexOf('"', startIndex + subheaderText.length());
        
        if (endQuoteIndex == -1) {
            return null;
        }
        
        return header.substring(startIndex + subheaderText.length(), endQuoteIndex);
    }
    
    
    /**
     * Called by the messaging service to parse the stream data of the message.
     *
     * @param data Stream data.
     *
     * @throws IOException if the data is not of a compatible type.
     */
    @Override
    public void parseData(byte[] data) throws IOException {
        // Recipients and parts are appended to the lists this object already holds, so parsing
        // into a filled instance accumulates entries.
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        
        DataInputStream dis = new DataInputStream(bais);
        
        String mimeType = dis.readUTF();
        
        if (!mimeType.equals(STREAM_SIGNATURE)) {
            throw new IOException("invalid data format");
        }
        
        // Skips the three fixed name and value pairs: message type, transaction ID and version.
        for (int i = 0; i < 6; i++) {
            dis.readUTF();
        }
        
        String name = dis.readUTF();
        
        // A delivery time is read and dropped, and getData never writes one.
        if (name.equals("X-Mms-Delivery-Time")) {
            dis.readUTF();
            name = dis.readUTF();
        }
        
        if (name.equals("X-Mms-Priority")) {
            dis.readUTF();
            name = dis.readUTF();
        }
        
        if (name.equals("From")) { //NOI18N
            setSourcePhoneNumber(dis.readUTF());
            name = dis.readUTF();
        }
        
        if (name.equals("To")) { //NOI18N
            readVector(dis, addresses.get(AddressType.TO));
            name = dis.readUTF();
        }
        
        if (name.equals("Cc")) { //NOI18N
            readVector(dis, addresses.get(AddressType.CC));
            name = dis.readUTF();
        }
        
        if (name.equals("Bcc")) { //NOI18N
            readVector(dis, addresses.get(AddressType.BCC));
            name = dis.readUTF();
        }
        
        if (name.equals("Date")) { //NOI18N
            String ts = dis.readUTF();
            
            // A non-numeric Date leaves the timestamp unchanged.
            try {
                setTimeStamp(Long.parseLong(ts));
            } catch (NumberFormatException nfe) {
                
            }
            
            name = dis.readUTF();
        }
        
        // Without a subject, name already holds the Content-Type label; with a subject, the label
        // is skipped here instead.
        if (name.equals("Subject")) { //NOI18N
            subject = dis.readUTF();
            dis.readUTF(); // Content-type
        }
        
        String contentType = null;
        
        Vector<String> data_ct = new Vector<String>();
        
        readVector(dis, data_ct);
        
        String header;
        int i, size = data_ct.size();
        
        // Only items with the listed prefixes are used. The offsets 9, 17 and 26 are the lengths
        // of "start = <", "Application-ID = " and "Reply-To-Application-ID = ", and the start
        // value loses its closing '>'.
        for (i = 0; i < size; i++) {
            header = data_ct.elementAt(i);
            
            if (header.startsWith("start = <")) {
                String startStr = header.substring(9);
                contentType = startStr.substring(0, startStr.length() - 1);
            } else if (header.startsWith("Application-ID = ")) {
                appId = header.substring(17);
                
            } else if (header.startsWith("Reply-To-Application-ID = ")) {
                replyToAppId = header.substring(26);
            }
            
            
        }
        
        dis.readUTF(); // n-Entries;
        
        int nEntries;
        
        String nEntriesStr = dis.readUTF();
        
        // A non-numeric count is read as zero parts.
        try {
            nEntries = Integer.parseInt(nEntriesStr);
        } catch (NumberFormatException nfe) {
            nEntries = 0;
        }
        
        // Parts must follow back to back, and a short or malformed part ends parsing with an
        // IOException.
        for (i = 0; i < nEntries; i++) {
            parts.addElement(createMessagePart(dis));
        }
        
        dis.close();
        
        bais.close();
    }
    
}
