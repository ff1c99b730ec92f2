/*
 * Builds and sends a cell broadcast message from command-line arguments. parseArguments validates
 * the arguments and stores the message ID, the text or file name, and the binary flag. run relies
 * on those fields: it fills a CBS from the tool and sends it. Text goes out as UCS2, while with -f
 * the file's bytes go out as binary data.
 */
package com.sun.jme.toolkit.jsr120.tool.textui;

import com.sun.jme.toolkit.wmatool.api.CBS;
import com.sun.jme.toolkit.wmatool.api.SinglePartMessage;
import com.sun.jme.toolkit.wmatool.api.WMATool;

import java.io.PrintStream;
import java.util.List;

class CbsSend extends AbstractCommand {

    private int port;
    private String text;
    private boolean binary;

    protected void usage(PrintStream ps, String message) {
        if (message != null) {
            ps.println(message);
        }
        ps.println("Usage:");
        ps.println("  Text message: cbssend <message ID> <text>");
        ps.println("  Binary message: cbssend <message ID> -f < file name>");
    }

    public boolean parseArguments(List<String> args) {
        if (args.size() > 1 && args.get(1).equals("-h")) {
            help();
            return false;
        }

        // Index 0 is skipped by every check here, so at least three entries are needed, e.g.
        // [cbssend, 50, hello]; -h as the first argument shows help instead.
        if (args.size() < 3) {
            usage("Missing arguments");
            return false;
        }

        binary = false;

        String portStr = args.get(1);
        text = args.get(2);

        // A literal -f in the text position switches to binary mode and takes the next argument as
        // the file name, so the text "-f" itself cannot be sent as a message.
        if (text.equals("-f")) {
            if (args.size() > 3) {
                binary = true;
                text = args.get(3);
            } else {
                usage("Missing < file name> argument to -f.");
                return false;
            }
        }

        try {
            Util.checkPortNumber(portStr);
            if (binary) {
                Util.checkInputFile(text);
            }
        } catch (IllegalArgumentException ex) {
            usage(ex.getMessage());
            return false;
        }

        // Reached only after the checks above succeeded; the value becomes the destination port of
        // the CBS.
        port = Integer.parseInt(portStr);
        
        return true;
    }

    public void run(WMATool tool) throws Exception {
        CBS msg = tool.createCBS();

        if (binary) {
            try {
                msg.setBinaryData(FileHelper.readFile(text));
            } catch (Exception e) {
                System.err.println("Cannot read file: " + e.getMessage());
                // A read failure returns before sendMessage, so nothing is sent.
                return;
            }
        } else {
            msg.setTextEncoding(SinglePartMessage.EncodingType.UCS2);
            msg.setTextData(text);
        }

        msg.setDestinationPort(port);
        msg.setTimeStampToNow();
        msg.setSourcePhoneNumber(tool.getPhoneNumber());

        int segments = msg.getSegmentCount();

        // This is only a warning: with, say, 5 segments the notice is printed and the message is
        // still sent.
        if (segments > 3) {
            System.out.println("Warning: message will be split into "+
                    segments +" segments. Some devices can receive only "+
                    "messages up to 3 segments.");
        }

        tool.sendMessage(msg);

        System.out.println("Message sent.");
    }
}
