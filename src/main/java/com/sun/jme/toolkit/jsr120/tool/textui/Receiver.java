/*
 * Waits for incoming SMS, CBS and MMS messages and prints each one through a MessagePrinter chosen
 * from the command options. parseArguments must succeed first: it parses -o, -t, -q and -f,
 * validates them and builds the printer. run then registers this object with the tool, lets the
 * subclass register its receiver, waits for either Enter or the timeout, and unregisters. The
 * receive callbacks hand each message to the printer, and connectionLost ends an interactive wait
 * by closing standard input.
 */
package com.sun.jme.toolkit.jsr120.tool.textui;

import com.sun.jme.toolkit.wmatool.api.CBS;
import com.sun.jme.toolkit.wmatool.api.CBSReceiver;
import com.sun.jme.toolkit.wmatool.api.MMS;
import com.sun.jme.toolkit.wmatool.api.MMSReceiver;
import com.sun.jme.toolkit.wmatool.api.SMS;
import com.sun.jme.toolkit.wmatool.api.SMSReceiver;
import com.sun.jme.toolkit.wmatool.api.WMATool;
import com.sun.jme.toolkit.wmatool.api.WMAToolUser;

import java.io.IOException;
import java.io.PrintStream;
import java.util.List;

/**
 * Abstract class, which registers receivers and prints received messages.
 */
abstract class Receiver extends AbstractCommand implements
        SMSReceiver, CBSReceiver, MMSReceiver, WMAToolUser {

    private String outputDir;
    private boolean headless;
    /**
     * Seconds to wait in headless mode; stays 0 unless -t is given.
     */
    private int timeout = 0;
    private boolean quiet;
    private boolean textToFiles = false;
    /**
     * Null until parseArguments succeeds; run refuses to start without it.
     */
    private MessagePrinter printer;

    protected abstract void registerReceiver(WMATool tool);
    public abstract String getCommand();

    Receiver() {
        headless = false;
    }

    protected void usage(PrintStream ps, String message) {
        if (message != null) {
            ps.println(message);
        }
        ps.println("Usage:");
        ps.println("  " + getCommand() + " [-o outputDir] [-t timeout] [-q]");
        ps.println("    -o outputDir: store binary contents to <outputDir>");
        ps.println("    -t timeout: non-interactive mode, waits only <timeout> seconds for messages");
        ps.println("    -f: store also text contents as files instead of printing them");
        ps.println("    -q: quiet mode");
    }

    public boolean parseArguments(List<String> args) {

        String timeoutStr = null;

        int numOptions = args.size();

        // Starts at 1 to skip the command name. -o and -t consume the following argument by
        // advancing i, so option order does not matter and a repeated option keeps its last value.
        for (int i=1; i < numOptions; i++) {
            String option = args.get(i);

            if (option.equals("-o")) {
                if (i == numOptions - 1) {
                    usage("Missing argument for -o");
                    return false;
                } else {
                    outputDir = args.get(++i);
                }
            } else if (option.equals("-t")) {
                if (i == numOptions - 1) {
                    usage("Missing argument for -t");
                    return false;
                }

                try {
                    timeoutStr = args.get(++i);
                    // Any -t makes the run headless: there is no Enter prompt, and the basic
                    // printer omits its blank line and waiting notice.
                    headless = true;
                } catch (NumberFormatException ex) {
                    usage("Argument of -t is not number");
                    return false;
                }
            } else if (option.equals("-q")) {
                quiet = true;
            } else if (option.equals("-f")) {
                textToFiles = true;
            } else if (option.equals("-h")) {
                help();
                return false;
            } else {
                usage("Unknown argument " + option);
                return false;
            }
        }

        // Validation happens after the loop, so e.g. -t 10 is checked and stored as 10 seconds
        // only once all options have been read.
        try {
            if (timeoutStr != null) {
                Util.checkTimeout(timeoutStr);
                this.timeout = Integer.parseInt(timeoutStr);
            }

            if (outputDir != null) {
                Util.checkOutputDir(outputDir);
            }
        } catch (IllegalArgumentException ex) {
            usage(ex.getMessage());
            return false;
        }

        // -q overrides -o and -f, since only the basic printer uses them; without -o,
        // setDataDir(null) keeps the system temporary directory.
        if (quiet) {
            printer = new QuietMessagePrinter();
        } else {
            BasicMessagePrinter basicPrinter = new BasicMessagePrinter();

            basicPrinter.setHeadless(headless);
            basicPrinter.setTextToFiles(textToFiles);

            try {
                basicPrinter.setDataDir(outputDir);
            } catch (IOException e) {
                System.err.println(e.getMessage());
                return false;
            }

            printer = basicPrinter;
        }

        return true;
    }

    public void receiveSMS(SMS sms) {
        printer.printSMS(sms);
    }

    public void receiveCBS(CBS cbs) {
        printer.printCBS(cbs);
    }

    public void receiveMMS(MMS mms) {
        printer.printMMS(mms);
    }

    public void connectionLost() {
        try {
            // close standard input stream, to quit receiver
            System.in.close();
        } catch (IOException ex) {
            System.err.println("Could not close receiver.");
        }
    }

    public void phoneNumberChanged(String phoneNumber) {
        // ignore
    }

    public void run(WMATool tool) throws Exception {
        if (printer == null) {
            System.err.println("No printer created.");
            return;
        }
        
        // The tool user stays registered for the whole wait and is removed only after it.
        tool.addUser(this);

        registerReceiver(tool);

        if (!headless && !quiet) {
            System.out.println("press <Enter> to exit.");
        }

        if (headless) {
            // E.g. -t 10 gives 10000 ms. A timeout of 0 puts the deadline at now, so the loop is
            // skipped and the command ends at once.
            long timerToWait = timeout*1000;
            long deadline = System.currentTimeMillis() + timerToWait;
            while (System.currentTimeMillis() < deadline) {
                try {
                    Thread.sleep(timerToWait);
                } catch (InterruptedException e) {
                    // interrupted, wait only for the rest of the timeout
                    timerToWait = deadline - System.currentTimeMillis();
                }
            }
            if (!quiet) {
                System.out.println("Timeout reached.");
            }
        } else {
            // Blocks until Enter is pressed; connectionLost closes standard input to end this
            // wait.
            System.in.read();
        }

        tool.removeUser(this);
    }
}
