package com.sun.jme.toolkit.jsr120.tool.textui;

import com.sun.jme.toolkit.wmatool.api.CBS;
import com.sun.jme.toolkit.wmatool.api.MMS;
import com.sun.jme.toolkit.wmatool.api.MessagePart;
import com.sun.jme.toolkit.wmatool.api.SMS;
import com.sun.jme.toolkit.wmatool.api.SinglePartMessage;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Iterator;

/**
 * Basic implementation of MessagePrinter, prints messages out to console.
 * Supports two formats - simple table-formatted format (default) and
 * unformatted format. Content is either printed to console or stored as files.
 */
public class BasicMessagePrinter implements MessagePrinter {


    /**
     * Column at which each name ends, so the colons line up; every print method sets it before
     * printing lines.
     */
    private int tabPosition; // tab position for printing values
    private boolean formatted = true; // should be messages printed formatted
    private boolean headless = false; // is tool run without <ENTER> jump out
    private File dataDir; // directory to output binary data
    private PrintStream out; // stream, to which data are printed
    private boolean textToFiles = false; // store also text contents as files

    /**
     * Create printer.
     */
    public BasicMessagePrinter() {
        // Default output directory; setDataDir(null) leaves it unchanged.
        dataDir = new File(System.getProperty("java.io.tmpdir"));
        out = System.out;
    }

    /**
     * Specify place, where content data will be stored.
     * @param dir path to directory, can be <code>null</code> for system-wide
     * default temporary directory
     * @throws IOException if specified directory does not exist or is
     * not directory
     */
    public void setDataDir(String dir) throws IOException {
        // Null keeps the directory already set, which is the system temp directory unless changed
        // earlier.
        if (dir == null) {
            return;
        }
        File f = new File(dir);
        if (f.exists() == false) {
            throw new IOException("Output directory "+f.getAbsolutePath()
                    + " does not exist.");
        }
        if (f.isDirectory() == false) {
            throw new IOException("Output location "+f.getAbsolutePath()
                    + " is not a directory.");
        }
        // Assigned only after both checks pass, so a rejected directory leaves the previous one in
        // place.
        dataDir = f;
    }

    /**
     * Sets, whethe the messages should be printed formatted or simply glued.
     * @param formatted <code>true</code>, if pretty printing is needed,
     * <code>false</code> for unformatted output. Default: formatted
     */
    public void setFormatted(boolean formatted) {
        this.formatted = formatted;
    }

    /**
     * Set headless mode flag. The printer might behave slightly differently,
     * if tool is run in batch mode (i.e. headless).
     * @param headless <code>true</code> if headless mode is on;
     * <code>false</code> otherwise (default is false)
     */
    public void setHeadless(boolean headless) {
        this.headless = headless;
    }

    /**
     * Set print stream, to which the output is written. Default stream is
     * <code>System.out</code>.
     * @param out output print stream.
     */
    public void setPrintStream(PrintStream out) {
        this.out = out;
    }

    /**
     * Sets whether also text messages will be stored into files instead of
     * being printed out.
     * @param textToFiles flag, whether also text content should be written to
     * file.
     */
    public void setTextToFiles(boolean textToFiles) {
        this.textToFiles = textToFiles;
    }
    
    /**
     * Prints line consisting of name and value delimitered by colon.
     */
    private void printLine(String name, String value) {
        StringBuilder text = new StringBuilder();
        // if formatted output is set, pad it with spaces
        if (formatted) {
            // Right-aligns the name. For example, tabPosition 14 and "From" (4 chars) add 10
            // spaces. A name longer than tabPosition gives a negative count and no padding.
            int toAdd = tabPosition - name.length();
            for (int i = 0; i < toAdd; i++) {
                text.append(" ");
            }
        }
        text.append(name);
        text.append(": ");
        text.append(value);
        out.println(text.toString());
    }

    /**
     * Header and footer go to System.out, not to the stream given to setPrintStream.
     */
    private void printMessageHeader() {
        if(!headless) {
            System.out.println("");
        }
    }

    private void printMessageFooter() {
        // The blank separator line is always printed. The Enter prompt appears only in interactive
        // mode.
        System.out.println();
        if (!headless) {
            System.out.println("Waiting for another message, "
                    +"press <Enter> to exit.");
        }       
    }

    /**
     * Print out all data from single part message.
     */
    private void printSinglePartMessage(SinglePartMessage msg) {

        // Leaves room for the longest label printed here, "Content type" (12 chars).
        tabPosition = 14;
        
        String type = msg.getMessageType().toString();
        out.println(type + " Received:");

        Date ts = new Date(msg.getTimeStamp());
        printLine("From", msg.getSourcePhoneNumber());
        printLine("Timestamp", ts.toString());
        if (msg instanceof CBS) {
            printLine("Message ID",
                    Integer.toString(((CBS) msg).getDestinationPort()));
        } else if (msg instanceof SMS) {
            printLine("Port", Integer.toString(((SMS) msg).getDestinationPort()));
        }

        boolean binary = (msg.getDataType() == SinglePartMessage.DataType.BINARY);
        String data;

        // Binary payloads always go to a file. Text goes to a file only when textToFiles is set.
        if (textToFiles || binary) {
            File destFile = null;
            // binary message OR same text message to store to files
            byte[] messagePayload;

            if (binary) {
                messagePayload = msg.getBinaryData();
            } else {
                // getBytes() uses the platform default charset, not the message's text encoding.
                messagePayload = msg.getTextData().getBytes();
            }

            try {
                // construct file path and store contents
                destFile = FileHelper.createFile(dataDir, type+"_");
                // The path is taken before writing. If creating or writing fails, the catch
                // replaces it with the error text, and the line still starts with "stored to ".
                data = destFile.getAbsolutePath();

                FileHelper.writeFile(messagePayload, destFile);
            } catch (IOException ex) {
                data = "(could not store: "+ex.getMessage()+")";
            }
            data = "stored to "+data;
        } else {
            // text message to be printed
            data = msg.getTextData();
        }

        // Encoding is printed only for text messages.
        switch (msg.getDataType()) {
            case BINARY:
                printLine("Content type", "Binary");
                break;
            case TEXT:
                printLine("Content type", "Text");
                printLine("Encoding", msg.getTextEncoding().toString());
                break;
        }
        printLine("Content",data);
    }

    /**
     * Decodes a text part with the encoding it declares; without one, or with one that this
     * platform lacks, with the platform default charset.
     */
    static String textOf(MessagePart part) {
        if (part.getEncoding() != null) {
            try {
                return new String(part.getContent(), part.getEncoding());
            } catch (UnsupportedEncodingException e) {
                // decoded below
            }
        }
        return new String(part.getContent());
    }

    public void printCBS(CBS cbs) {
        printMessageHeader();
        printSinglePartMessage(cbs);
        printMessageFooter();
    }

    public void printSMS(SMS sms) {
        printMessageHeader();
        printSinglePartMessage(sms);
        printMessageFooter();
    }

    public void printMMS(MMS mms) {
        printMessageHeader();

        tabPosition = 18; // enough space for longest header ("Application ID")

        out.println("Received MMS:");

        Date ts = new Date(mms.getTimeStamp());

        printLine("Application ID", mms.getApplicationId());
        printLine("From", mms.getSourcePhoneNumber());
        printLine("Subject", mms.getSubject());
        printLine("Timestamp", ts.toString());

        int partCounter = 0;

        Iterator<MessagePart> partsIt = mms.getParts().iterator();
        while (partsIt.hasNext()) {
            MessagePart part = partsIt.next();
            // Parts are numbered from 1 in the output.
            partCounter++;
            
            out.println();
            if (formatted) {
                // indent part by 2 spaces
                out.print("  ");
            }
            out.println("Part "+partCounter+":");

            printLine("Id", part.getContentId());
            printLine("Type", part.getMimeType());
            printLine("Encoding", part.getEncoding());

            // Only an exact "text/plain" part is printed inline. Any other type, including other
            // text types, is stored to a file.
            boolean isText = "text/plain".equals(part.getMimeType());

            String data;

            if (isText && !textToFiles) {
                data = textOf(part);
            } else {
                File destFile = null;
                try {
                    // Uses a generated name when there is no location, when it is the literal
                    // "contentLocation", or when it contains a path separator. This way files are
                    // only ever created directly inside dataDir.
                    if (part.getContentLocation() == null
                            || part.getContentLocation().equals("contentLocation")
                            // parts with a path are not stored under
                            // their own name
                            || part.getContentLocation().contains("/")
                            || part.getContentLocation().contains("\\")) {
                        // store under auto-generated name
                        destFile = FileHelper.createFile(dataDir, "MMS_");

                    } else {
                        // store under data from part (e.g. image.png)

                        destFile = new File(dataDir, part.getContentLocation());

                        // if file with same name exists, create file with
                        // auto-generated name based on the file name
                        if (destFile.exists()) {
                            destFile = FileHelper.createFile(dataDir,
                                    destFile.getName()+"_");
                        }
                    }

                    data = destFile.getAbsolutePath();
                    FileHelper.writeFile(part.getContent(), destFile);
                } catch (IOException ex) {
                    data = "(could not store: "+ex.getMessage()+")";
                }

                data = "stored to "+data;
            }
            printLine("Content", data);
        }
        printMessageFooter();
    }
}
