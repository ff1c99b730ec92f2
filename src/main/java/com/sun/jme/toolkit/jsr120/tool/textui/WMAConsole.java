package com.sun.jme.toolkit.jsr120.tool.textui;

import com.sun.jme.toolkit.ueiproxy.DeviceManagerConnector;
import com.sun.jme.toolkit.wmatool.impl.DatagramMessageRouter;
import com.sun.jme.toolkit.wmatool.impl.WMAToolImpl;
import com.sun.jme.toolkit.wmatool.impl.WMAToolStopper;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The WMA console: <tt>WMAConsole command arguments...</tt>. It connects to the device manager,
 * runs the command on a WMA tool, and exits with 0, or non-zero when the arguments were wrong, the
 * device manager could not be reached or the command failed.
 */
public final class WMAConsole {

    /** System property holding the WMA server's host. */
    public static final String WMA_SERVER_HOST_PROPERTY = "wmatool.wmaServer.host"; //NOI18N
    /** System property holding the WMA server's UDP port. */
    public static final String WMA_SERVER_PORT_PROPERTY = "wmatool.wmaServer.port"; //NOI18N
    /** UDP port of the WMA server unless the property says otherwise. */
    public static final int DEFAULT_WMA_SERVER_PORT = 44455;

    private static final Map<String, Supplier<AbstractCommand>> COMMANDS =
            new LinkedHashMap<String, Supplier<AbstractCommand>>();

    static {
        COMMANDS.put("smssend", SmsSend::new); //NOI18N
        COMMANDS.put("cbssend", CbsSend::new); //NOI18N
        COMMANDS.put("mmssend", MmsSend::new); //NOI18N
        COMMANDS.put("smsreceive", SmsReceive::new); //NOI18N
        COMMANDS.put("cbsreceive", CbsReceive::new); //NOI18N
        COMMANDS.put("mmsreceive", MmsReceive::new); //NOI18N
    }

    private WMAConsole() {
    }

    /**
     * @param args the command name, then its arguments
     */
    public static void main(String[] args) {
        System.exit(run(args));
    }

    /**
     * Runs one command.
     * @param args the command name, then its arguments
     * @return 0, 1 when the arguments were wrong, 2 when the device manager could not be reached,
     * 3 when the command failed
     */
    static int run(String[] args) {
        Supplier<AbstractCommand> factory = args.length == 0 ? null : COMMANDS.get(args[0]);
        if (factory == null) {
            System.err.println("Usage: <command> [arguments], where <command> is one of:");
            for (String name : COMMANDS.keySet()) {
                System.err.println("  " + name);
            }
            System.err.println("Run <command> -h for the command's arguments.");
            return 1;
        }
        AbstractCommand command = factory.get();
        if (!command.parseArguments(Arrays.asList(args))) {
            return 1;
        }

        DeviceManagerConnector connector = new DeviceManagerConnector();
        try {
            connector.open();
        } catch (IOException e) {
            System.err.println(e.getMessage());
            return 2;
        }
        DatagramMessageRouter router = new DatagramMessageRouter();
        router.setWmaServerHost(System.getProperty(WMA_SERVER_HOST_PROPERTY, "localhost")); //NOI18N
        router.setWmaServerPort(Integer.getInteger(WMA_SERVER_PORT_PROPERTY, DEFAULT_WMA_SERVER_PORT));
        WMAToolImpl tool = new WMAToolImpl();
        tool.setRouter(router);
        tool.setDeviceManagerConnector(connector);
        WMAToolStopper stopper = new WMAToolStopper();
        stopper.setDeviceManagerConnection(connector);
        stopper.setWmaTool(tool);

        int status = 0;
        try {
            tool.start();
            stopper.start();
            command.run(tool);
        } catch (Exception e) {
            System.err.println("Error: " + e.getMessage());
            status = 3;
        } finally {
            stopper.stop();
            try {
                tool.stop();
            } catch (Exception e) {
                // the router did not start
            }
            connector.close();
        }
        return status;
    }
}
