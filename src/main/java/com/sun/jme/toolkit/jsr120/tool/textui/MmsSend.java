/*
 * Builds and sends an MMS from command-line arguments. parseArguments reads the application ID and
 * subject, then option pairs for TO, CC and BCC recipients and for parts; each part string is
 * parsed into a Part and checked. run then creates an MMS from the tool, adds the recipients, the
 * header data and one MessagePart per Part in the given order, and sends it. Content IDs given by
 * the user are recorded during parsing, so IDs generated later in run never collide with them.
 */
package com.sun.jme.toolkit.jsr120.tool.textui;

import com.sun.jme.toolkit.wmatool.api.MMS;
import com.sun.jme.toolkit.wmatool.api.MessagePart;
import com.sun.jme.toolkit.wmatool.api.WMATool;

import java.io.File;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

class MmsSend extends AbstractCommand {

    private List<String> to = new Vector<String>();
    private List<String> cc = new Vector<String>();
    private List<String> bcc = new Vector<String>();
    private String appId;
    private String subject;

    /**
     * help structure which contains information about parts, that should
     * be added to the message.
     */
    private class Part {

        /** Mime type of the file to import */
        public String mimeType;
        /** text content */
        public String text;
        /** Flag whether part is text or file */
        public boolean isText;
        /** file to import */
        public String fileName;
        /** content id to use */
        public String contentId;
        /** encoding type. Default is <code>null</code>, which means default one */
        public String encoding;
    }
    /**
     * list of parts, that should be added to message.
     */
    private List<Part> parts = new Vector<Part>();
    /**
     * Every content ID in use: user-given ones added by parsePart and generated ones added by
     * createContentId.
     */
    private Set<String> contentIds = new HashSet<String>();

    /** next content ID used for automatic assignment */
    private int nextContentId = 0;

    /**
     * Parse part definition. Part is defined by sequence of name=value pairs
     * delimited by semicolon. Currently supported variables:
     *  * <code>mimeType=&lt;mime type&gt;</code>: mime type of the file
     *  * <code>file=&lt;file name&gt;</code>: file name to embed into part
     *  * <code>text=&lt;text&gt;</code>: part, which contains text to sent
     *  * <code>contentId=&lt;id&gt;</code>: content ID of the part
     *  * <code>encoding=&lt;encoding&gt;</code>: encoding of the data
     *
     * @param variables part definition to process
     * @throws IllegalArgumentException if given definition is invalid
     */
    private Part parsePart(String variables) throws IllegalArgumentException {

        // Pairs are split on ';' and each pair at its first '=', so a value may contain '=' but
        // not ';'; e.g. text=a=b gives the text a=b.
        String[] pairs = variables.split(";");

        Part part = new Part();

        for (String pair : pairs) {
            int index = pair.indexOf("=");

            if (index == -1) {
                throw new IllegalArgumentException("missing '=' after '"
                        + pair + "'");
            }
            String name = pair.substring(0, index);
            String value = pair.substring(index + 1);

            // if store mime type
            if (name.equals("mimeType")) {
                part.mimeType = value;
            } else if (name.equals("contentId")) {
                part.contentId = value;
            } else if (name.equals("encoding")) {
                part.encoding = value;
            } else if (name.equals("text")) {
                // A text pair also sets the mime type, so the later of mimeType and text decides
                // that field. text=hi;mimeType=image/png is rejected below, while
                // mimeType=image/png;text=hi ends up as text/plain.
                part.mimeType = "text/plain";
                part.text = value;
                part.isText = true;
            } else if (name.equals("file")) {
                // isText keeps the value of whichever of text and file came last, but a part
                // naming both is rejected below anyway.
                part.isText = false;
                part.fileName = value;
            } else {
                throw new IllegalArgumentException("Unknown variable: "
                        + name);
            }
        }

        // check part structure
        if (part.text == null && part.fileName == null) {
            throw new IllegalArgumentException("Neither text nor file specified");
        }

        if (part.text != null && part.fileName != null) {
            throw new IllegalArgumentException("Both text and file are specified");
        }

        // Text parts need only an encoding that passes Util's check; file parts need a mime type
        // and an input file that pass Util's checks.
        if (part.isText) {
            if (part.mimeType != null && !part.mimeType.equals("text/plain")) {
                throw new IllegalArgumentException("Mime type cannot be changed for text parts");
            }
            Util.checkEncoding(part.encoding);
        } else {
            Util.checkMimeType(part.mimeType);
            Util.checkInputFile(part.fileName);
        }

        Util.checkContentId(part.contentId);
        // Recorded here, before any ID is generated in run, so createContentId skips it.
        if (part.contentId != null) {
            contentIds.add(part.contentId);
        }

        // Any text/plain part, including a file part declared with that type, defaults to UTF8;
        // other file parts keep a null encoding.
        if (part.encoding == null && "text/plain".equals(part.mimeType)) {
            part.encoding = "UTF8";
        }

        return part;
    }

    /**
     * Create content ID for the part, that didn't specify one.
     */
    private String createContentId() {
        String cid;
        // use higher number if this cid already exists
        do {
            // The counter advances even past taken IDs: with id0 given by the user, the first
            // generated ID is id1 and the next is id2.
            cid = "id" + nextContentId++;
        } while (contentIds.contains(cid));
        // Recorded so the set stays the full list of IDs used in the message.
        contentIds.add(cid);
        return cid;
    }

    protected void usage(PrintStream ps, String message) {
        if (message != null) {
            ps.println(message);
        }
        ps.println("Usage:");
        ps.println("  mmssend <application id> <subject> ");
        ps.println("          [-to <target phone>]* [-cc <target phone>]* [-bcc <target phone>]*");
        ps.println("          [-part { <part_from_file> | <part_from_text> } ]*");
        ps.println();
        ps.println("  Each part is defined by name=value pairs delimited by semicolon.");
        ps.println("      To create part from file, define following variables:");
        ps.println("          file:      file to send as a message part");
        ps.println("          mimeType:  mime type of the file");
        ps.println("      To create part from text, define following variable:");
        ps.println("          text:      text to send as a message part");
        ps.println("      For all parts, following variables can be optionally added:");
        ps.println("          contentId: content ID of the part");
        ps.println("          encoding:  encoding of the data");
        ps.println();
        ps.println("  Example:");
        ps.println("      mmssend MyAppId MySubject -to 987654321 \\");
        ps.println("          -part text=\"text part\" -part file=Duke.png;mimeType=image/png");
    }

    private void addRecipient(List<String> recipients, String number)
            throws IllegalArgumentException {
        Util.checkPhoneNumber(number);
        recipients.add(number);
    }

    public boolean parseArguments(List<String> args) {

        if (args.size() > 1 && args.get(1).equals("-h")) {
            help();
            return false;
        }

        if (args.size() < 3) {
            usage("Missing arguments");
            return false;
        }

        appId = args.get(1);
        subject = args.get(2);

        // A leading dash here only produces a warning, because the first two arguments are always
        // taken as application ID and subject.
        if (appId.startsWith("-")) {
            System.err.println("Warning: "+appId+" treated as application id.");
        }

        if (subject.startsWith("-")) {
            System.err.println("Warning: "+subject+" treated as subject.");
        }

        int numArgs = args.size();
        int index = 3;
        int partIndex = 0; // index of the part, which we are currently processing

        // Options come in pairs, so index advances by two per pass; e.g. after the subject, -to
        // 123 -part text=hi is read as two pairs.
        while (index < numArgs) {
            String option = args.get(index++);
            if (option.startsWith("-") == false) {
                usage("Unknown option " + option);
                return false;
            }
            // index already points past the option, so reaching the end means the option has no
            // value.
            if (index == numArgs) {
                usage("Missing argument for the last option");
                return false;
            }
            String arg = args.get(index++);
            try {
                if (option.equals("-to")) {
                    addRecipient(to, arg);
                } else if (option.equals("-cc")) {
                    addRecipient(cc, arg);
                } else if (option.equals("-bcc")) {
                    addRecipient(bcc, arg);
                } else if (option.equals("-part")) {
                    // Parts are counted from 1 so that a parse error names its position, e.g.
                    // Neither text nor file specified (in part 2).
                    partIndex++;
                    try {
                        parts.add(parsePart(arg));
                    } catch (IllegalArgumentException ex) {
                        throw new IllegalArgumentException(ex.getMessage()
                                + " (in part " +partIndex+")");
                    }
                } else {
                    throw new IllegalArgumentException("Unknown option " + option);
                }
            } catch (IllegalArgumentException ex) {
                usage(ex.getMessage());
                return false;
            }
        }

        // Parts are optional, but at least one TO, CC or BCC address is required.
        if (to.isEmpty() && cc.isEmpty() && bcc.isEmpty()) {
            usage("Missing at least one recipient");
            return false;
        }

        return true;
    }

    public void run(WMATool tool) throws Exception {
        MMS msg = tool.createMMS();

        // set recipients
        for (String addr : to) {
            msg.addAddress(MMS.AddressType.TO, addr);            
        }

        for (String addr : cc) {
            msg.addAddress(MMS.AddressType.CC, addr);
        }

        for (String addr : bcc) {
            msg.addAddress(MMS.AddressType.BCC, addr);
        }

        // set required and optiona data
        msg.setApplicationId(appId);
        msg.setSubject(subject);
        msg.setTimeStampToNow();
        msg.setSourcePhoneNumber(tool.getPhoneNumber());

        // add parts
        for (Part p : parts) {
            MessagePart part = tool.createMessagePart();
            // Generated IDs are assigned here in part order, one call for each part without its
            // own ID.
            part.setContentId(p.contentId == null ? createContentId() : p.contentId);
            // A part whose mime type is still null is sent with the type unknown.
            part.setMimeType(p.mimeType == null ? "unknown" : p.mimeType);
            part.setEncoding(p.encoding);

            byte[] content = null;

            if (p.isText) {
                // Encoded as the part declares: UTF8 unless an encoding was given.
                content = p.text.getBytes(p.encoding);
            } else {
                try {
                    content = FileHelper.readFile(p.fileName);
                } catch (Exception e) {
                    System.out.println("Cannot read file: " + e.getMessage());
                    // A read failure abandons the whole message: parts already built are discarded
                    // and nothing is sent.
                    return;
                }
                // Only the base name is kept, e.g. images/Duke.png becomes Duke.png. The receiving
                // printer stores a part under this name when no file of that name exists in its
                // data directory.
                part.setContentLocation(new File(p.fileName).getName());
            }

            part.setContent(content);
            // The length is taken from the encoded bytes, not from the text's character count.
            part.setLength(content.length);

            msg.addPart(part);
        }

        // send
        tool.sendMessage(msg);
        
        System.out.println("Message sent.");
    }
}
