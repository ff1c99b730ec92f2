/*
 * Builds and sends an SMS from command-line arguments. parseArguments validates the arguments and
 * stores the target phone, the port, the text or file name, and the binary flag. run relies on
 * those fields: it fills an SMS from the tool, addressed to that phone and port, and sends it.
 * Text goes out as UCS2, while with -f the file's bytes go out as binary data.
 */
package com.sun.jme.toolkit.jsr120.tool.textui;

import com.sun.jme.toolkit.wmatool.api.SMS;
import com.sun.jme.toolkit.wmatool.api.SinglePartMessage;
import com.sun.jme.toolkit.wmatool.api.WMATool;

import java.io.PrintStream;
import java.util.List;

class SmsSend extends AbstractCommand {

    private String phone;
    private int port;
    private String text;
    private boolean binary;

    protected void usage(PrintStream ps, String message) {
        if (message != null) {
            ps.println(message);
        }
        ps.println("Usage:");
        ps.println("  Text message: smssend <target phone> <target port> <text>");
        ps.println("  Binary message: smssend <target phone> <target port> -f < file name>");
    }

    public boolean parseArguments(List<String> args) {

        if (args.size() > 1 && args.get(1).equals("-h")) {
            help();
            return false;
        }

        // Four entries are needed, counting the command at index 0, e.g. [smssend, 123456, 5000,
        // hi].
        if (args.size() < 4) {
            usage("Missing arguments");
            return false;
        }

        binary = false;

        phone = args.get(1);

        String portStr = args.get(2);

        text = args.get(3);

        // A literal -f in the text position marks a binary message whose file name is the fifth
        // argument; without that argument, parsing fails with a usage message.
        if (text.equals("-f")) {
            if (args.size() > 4) {
                binary = true;
                text = args.get(4);
            } else {
                usage("Missing < file name> argument to -f.");
                return false;
            }
        }

        try {
            Util.checkPhoneNumber(phone);
            Util.checkPortNumber(portStr);
            if (binary) {
                Util.checkInputFile(text);
            }
        } catch (IllegalArgumentException ex) {
            usage(ex.getMessage());
            return false;
        }

        // Reached only after the phone, port and file checks succeeded; the value becomes the
        // destination port.
        port = Integer.parseInt(portStr);

        return true;
    }

    public void run(WMATool tool) throws Exception {
        SMS msg = tool.createSMS();

        if (binary) {
            try {
                msg.setBinaryData(FileHelper.readFile(text));
            } catch (Exception e) {
                // Unlike cbssend, the read error goes to standard output; the method returns
                // before sending.
                System.out.println("Cannot read file: " + e.getMessage());
                return;
            }
        } else {
            msg.setTextEncoding(SinglePartMessage.EncodingType.UCS2);
            msg.setTextData(text);
        }

        msg.setDestinationPhoneNumber(phone);
        msg.setDestinationPort(port);
        msg.setTimeStampToNow();
        msg.setSourcePhoneNumber(tool.getPhoneNumber());

        int segments = msg.getSegmentCount();

        // More than three segments only triggers a warning; the message is still sent.
        if (segments > 3) {
            System.out.println("Warning: message will be split into "+
                    segments +" segments. Some devices can receive only "+
                    "messages up to 3 segments.");
        }

        tool.sendMessage(msg);
        
        System.out.println("Message sent.");
    }

}
