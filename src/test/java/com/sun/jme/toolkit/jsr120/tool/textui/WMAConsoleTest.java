/*
 * Runs WMAConsole end to end against a DeviceManagerStandIn that starts with no phone numbers.
 * Each receiving command runs in a child JVM with its output written to a file, while the sending
 * commands run in this JVM through WMAConsole.run. A second connector, the watcher, lets the test
 * wait until the receiver has registered before anything is sent. The tests check the printed
 * text, the files stored in the output directories, and the exit statuses and error messages for
 * bad arguments or a missing device manager.
 */
package com.sun.jme.toolkit.jsr120.tool.textui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.jme.toolkit.standin.DeviceManagerStandIn;
import com.sun.jme.toolkit.ueiproxy.DeviceManagerConnector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the console's commands against the device manager stand-in: each receiving command in a
 * process of its own, as a user starts it, and the sending commands through the same start.
 */
public class WMAConsoleTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DeviceManagerStandIn deviceManager;
    private DeviceManagerConnector watcher;

    @Before
    public void startDeviceManager() throws Exception {
        // The empty list matters: once any phone number appears, it must belong to the receiving
        // process, and Receiving waits for exactly that.
        deviceManager = new DeviceManagerStandIn(0, 0, Collections.<String>emptyList());
        deviceManager.start();
        System.setProperty(DeviceManagerConnector.PORT_PROPERTY, String.valueOf(deviceManager.getPort()));
        // Only WMAConsole.run in this JVM reads the WMA server port from here; the child process
        // gets only the device manager port, on its command line.
        System.setProperty(WMAConsole.WMA_SERVER_PORT_PROPERTY, String.valueOf(deviceManager.getWmaPort()));
        watcher = new DeviceManagerConnector();
        watcher.open();
    }

    @After
    public void stopDeviceManager() throws Exception {
        watcher.close();
        deviceManager.stop();
        System.clearProperty(DeviceManagerConnector.PORT_PROPERTY);
        System.clearProperty(WMAConsole.WMA_SERVER_PORT_PROPERTY);
    }

    /**
     * A receiving command in its own process, with its output in a file. Its platform's default
     * charset is not UTF-8.
     */
    private class Receiving {
        final Process process;
        final File out;

        /**
         * Starts the child with the same class path as the tests, then returns once the receiver
         * has registered, so that a message is never sent before anyone listens.
         */
        Receiving(String... args) throws Exception {
            out = folder.newFile();
            List<String> command = new ArrayList<String>(Arrays.asList(
                    new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-cp", System.getProperty("java.class.path"),
                    "-D" + DeviceManagerConnector.PORT_PROPERTY + "=" + deviceManager.getPort(),
                    "-Dfile.encoding=ISO-8859-1", WMAConsole.class.getName()));
            command.addAll(Arrays.asList(args));
            // Standard output goes to the file for the assertions; standard error is inherited so
            // the child's errors show in the test log.
            process = new ProcessBuilder(command).redirectOutput(out)
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            long deadline = System.currentTimeMillis() + 10000;
            // Polls every 50 ms for at most 10 seconds. When the deadline passes the loop ends
            // silently, so a receiver that starts late shows up as a failed content assertion
            // rather than an error here.
            while (watcher.getPhoneNumbers().length == 0 && System.currentTimeMillis() < deadline) {
                Thread.sleep(50);
            }
        }

        /** Waits for the command to end and gives what it printed. */
        String output() throws Exception {
            // Waits without a time limit; the process is expected to end on its own through the -t
            // option that every test passes, and it must exit with status 0.
            assertEquals(0, process.waitFor());
            return new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1);
        }
    }

    private static void send(String... args) {
        // Sends in this JVM; any status other than 0 fails the test.
        assertEquals(0, WMAConsole.run(args));
    }

    /**
     * Captures System.err during the run and restores it in the finally block, even when the
     * status assertion fails; the captured text is what the checks below match against.
     */
    private static String errorsOf(int expectedStatus, String... args) {
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        try {
            assertEquals(expectedStatus, WMAConsole.run(args));
        } finally {
            System.setErr(err);
        }
        return captured.toString();
    }

    @Test
    public void textAndBinarySmsReachSmsreceive() throws Exception {
        File dir = folder.newFolder();
        File file = folder.newFile();
        // The bytes include 0xfe and a line break, so the stored file shows that bytes outside
        // ASCII and newlines pass through unchanged.
        byte[] data = {0, 1, 2, (byte) 0xfe, '\n'};
        Files.write(file.toPath(), data);
        Receiving receiving = new Receiving("smsreceive", "-o", dir.getPath(), "-t", "3");
        // Text goes to port 5000 and the file to port 5001; the one receiver, started without a
        // port, prints both.
        send("smssend", "+5550000", "5000", "Hello there");
        send("smssend", "+5550000", "5001", "-f", file.getPath());
        String out = receiving.output();
        assertTrue(out, out.contains("SMS Received:\n          From: +5550001\n"));
        assertTrue(out, out.contains("          Port: 5000\n  Content type: Text\n      Encoding: UCS2\n"
                + "       Content: Hello there\n"));
        // The binary message is the first one stored, so it gets the file name SMS_0 in the -o
        // directory.
        File stored = new File(dir, "SMS_0");
        assertTrue(out, out.contains("Content type: Binary\n       Content: stored to " + stored.getAbsolutePath()));
        assertArrayEquals(data, Files.readAllBytes(stored.toPath()));
        // The receiver ends after its -t timeout and prints this line last.
        assertTrue(out, out.endsWith("Timeout reached.\n"));
    }

    @Test
    public void cbsTextIsStoredWithF() throws Exception {
        File dir = folder.newFolder();
        // With -f even a text message is written to a file (CBS_0) rather than only printed.
        Receiving receiving = new Receiving("cbsreceive", "-f", "-o", dir.getPath(), "-t", "3");
        send("cbssend", "77", "broadcast text");
        String out = receiving.output();
        assertTrue(out, out.contains("CBS Received:\n"));
        assertTrue(out, out.contains("Message ID: 77\n"));
        assertTrue(out, out.contains("stored to " + new File(dir, "CBS_0").getAbsolutePath()));
        assertEquals("broadcast text", new String(Files.readAllBytes(new File(dir, "CBS_0").toPath())));
    }

    @Test
    public void mmsWithTextAndFilePartsReachesMmsreceive() throws Exception {
        File dir = folder.newFolder();
        File image = folder.newFile("duke.png");
        // Large random content with a fixed seed, so the run repeats and the stored copy can be
        // compared byte for byte.
        byte[] pixels = new byte[70000];
        new java.util.Random(7).nextBytes(pixels);
        Files.write(image.toPath(), pixels);
        File untyped = folder.newFile("notes.bin");
        Files.write(untyped.toPath(), new byte[] {9, 8, 7});
        Receiving receiving = new Receiving("mmsreceive", "-o", dir.getPath(), "-t", "3");
        // Four parts: plain text, a file with a given MIME type and content id id0, a file with
        // neither, and text in UTF-16. The assertions expect the parts without a content id to get
        // id1, id2 and id3 in order, none of them repeating id0.
        send("mmssend", "MyAppId", "MySubject", "-to", "+5550000", "-part", "text=text part",
                "-part", "file=" + image.getPath() + ";mimeType=image/png;contentId=id0",
                "-part", "file=" + untyped.getPath(), "-part", "text=Gr\u00fc\u00dfe;encoding=UTF-16");
        String out = receiving.output();
        assertTrue(out, out.contains("Application ID: MyAppId\n              From: +5550001\n"
                + "           Subject: MySubject\n"));
        assertTrue(out, out.contains("  Part 1:\n                Id: id1\n              Type: text/plain\n"
                + "          Encoding: UTF8\n           Content: text part\n"));
        assertTrue(out, out.contains("  Part 2:\n                Id: id0\n              Type: image/png\n"));
        // A file part is stored under its own file name in the output directory.
        assertTrue(out, out.contains("stored to " + new File(dir, "duke.png").getAbsolutePath()));
        assertArrayEquals(pixels, Files.readAllBytes(new File(dir, "duke.png").toPath()));
        // A file given without a MIME type is reported as "unknown" but still stored under its
        // name.
        assertTrue(out, out.contains("  Part 3:\n                Id: id2\n              Type: unknown\n"));
        assertArrayEquals(new byte[] {9, 8, 7}, Files.readAllBytes(new File(dir, "notes.bin").toPath()));
        // The UTF-16 part comes back with its non-ASCII letters intact; both letters are in
        // ISO-8859-1, so the child can print them.
        assertTrue(out, out.contains("  Part 4:\n                Id: id3\n              Type: text/plain\n"
                + "          Encoding: UTF-16\n           Content: Gr\u00fc\u00dfe\n"));
    }

    @Test
    public void quietModePrintsOnlyTheContent() throws Exception {
        // No -o is given, so nothing is stored.
        Receiving receiving = new Receiving("smsreceive", "-q", "-t", "3");
        send("smssend", "+5550000", "5000", "just this");
        // The whole output is compared: in quiet mode not even the timeout line is printed.
        assertEquals("just this\n", receiving.output());
    }

    @Test
    public void wrongArgumentsAreRefusedWithTheirUsage() throws Exception {
        // With no arguments, the usage text lists the commands.
        assertTrue(errorsOf(1).contains("  smssend\n"));
        // An unknown command such as "sms" is refused with the same list.
        assertTrue(errorsOf(1, "sms").contains("  mmsreceive\n"));
        assertTrue(errorsOf(1, "smssend", "+5550000", "5000").startsWith("Missing arguments\nUsage:\n"));
        // 70000 is above the largest port number, 65535, so it is refused as out of range rather
        // than as invalid.
        assertTrue(errorsOf(1, "smssend", "+5550000", "70000", "x").startsWith("Port number out of range"));
        assertTrue(errorsOf(1, "cbssend", "x1", "text").startsWith("Invalid port number: x1\n"));
        assertTrue(errorsOf(1, "smssend", "555-0000", "5000", "x").startsWith("Invalid phone number"));
        String missing = new File(folder.getRoot(), "none").getPath();
        assertTrue(errorsOf(1, "smssend", "+5550000", "5000", "-f", missing).startsWith("File " + missing + " does not exist."));
        assertTrue(errorsOf(1, "smsreceive", "-x").startsWith("Unknown argument -x\n"));
        assertTrue(errorsOf(1, "smsreceive", "-t", "soon").startsWith("Argument of -t is not number\n"));
        assertTrue(errorsOf(1, "mmsreceive", "-o", missing).startsWith("Output directory " + missing));
        assertTrue(errorsOf(1, "mmssend", "app", "subject", "-part", "text=a").startsWith("Missing at least one recipient\n"));
        assertTrue(errorsOf(1, "mmssend", "app", "subject", "-to", "1", "-cx", "2").startsWith("Unknown option -cx\n"));
        // Parts are counted from 1 in the error messages.
        assertTrue(errorsOf(1, "mmssend", "app", "subject", "-to", "1", "-part", "text=a;encoding=nope")
                .startsWith("Unsupported encoding: nope (in part 1)\n"));
        // A MIME type without a subtype is refused, and the file is not looked at first, since it
        // does not exist here.
        assertTrue(errorsOf(1, "mmssend", "app", "subject", "-to", "1", "-part", "file=" + missing + ";mimeType=image")
                .startsWith("Invalid mime type: image (in part 1)\n"));
    }

    @Test
    public void missingDeviceManagerIsReported() throws Exception {
        // With the device manager stopped, the status is 2, apart from the status 1 that argument
        // errors give.
        deviceManager.stop();
        assertTrue(errorsOf(2, "smssend", "+5550000", "5000", "x").startsWith("Cannot connect to the device manager"));
    }
}
