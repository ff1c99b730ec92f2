/*
 * Validates the WMA console's argument values before a command runs. It covers port numbers, phone
 * numbers, readable input files, timeouts, existing output directories, charset names, MIME types
 * and content IDs. Each check returns quietly on a valid value and otherwise throws
 * IllegalArgumentException. Encoding, MIME type and content ID also pass when null.
 */
package com.sun.jme.toolkit.jsr120.tool.textui;

import java.io.File;
import java.nio.charset.Charset;

/**
 * Checks of the commands' arguments. Each check throws {@link IllegalArgumentException} with the
 * message that the command's usage prints.
 */
final class Util {

    private Util() {
    }

    static void checkPortNumber(String port) {
        int number;
        try {
            // Empty text, "1.5" and values beyond int range fail parsing. "80000" parses, then
            // fails the range check.
            number = Integer.parseInt(port);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid port number: " + port);
        }
        if (number < 0 || number > 65535) {
            throw new IllegalArgumentException("Port number out of range 0-65535: " + port);
        }
    }

    /**
     * A phone number is digits with an optional leading '+'.
     */
    static void checkPhoneNumber(String phoneNumber) {
        // matches needs the whole string to fit, so "+4420" passes, while "44-20" and "+" fail.
        if (!phoneNumber.matches("\\+?[0-9]+")) { //NOI18N
            throw new IllegalArgumentException("Invalid phone number: " + phoneNumber);
        }
    }

    static void checkInputFile(String fileName) {
        File file = new File(fileName);
        // isFile is false both for a directory and for a missing path, so both get this message.
        if (!file.isFile()) {
            throw new IllegalArgumentException("File " + fileName + " does not exist.");
        }
        if (!file.canRead()) {
            throw new IllegalArgumentException("File " + fileName + " cannot be read.");
        }
    }

    static void checkTimeout(String timeout) {
        int seconds;
        try {
            seconds = Integer.parseInt(timeout);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Argument of -t is not number");
        }
        if (seconds < 0) {
            throw new IllegalArgumentException("Argument of -t must not be negative");
        }
    }

    static void checkOutputDir(String dir) {
        if (!new File(dir).isDirectory()) {
            throw new IllegalArgumentException("Output directory " + dir + " does not exist.");
        }
    }

    /**
     * Null, the default encoding, passes.
     */
    static void checkEncoding(String encoding) {
        if (encoding == null) {
            return;
        }
        boolean supported;
        try {
            // For a malformed name, such as one with a space, isSupported throws
            // IllegalCharsetNameException, a subclass of IllegalArgumentException. Catching it
            // gives that case the same message as a well-formed but unknown name.
            supported = Charset.isSupported(encoding);
        } catch (IllegalArgumentException e) {
            supported = false;
        }
        if (!supported) {
            throw new IllegalArgumentException("Unsupported encoding: " + encoding);
        }
    }

    /**
     * Null, which the command sends as "unknown", passes.
     */
    static void checkMimeType(String mimeType) {
        // The value needs exactly one slash, with no whitespace on either side. "text/plain"
        // passes, while "text" and "a/b/c" fail.
        if (mimeType != null && !mimeType.matches("[^/\\s]+/[^/\\s]+")) { //NOI18N
            throw new IllegalArgumentException("Invalid mime type: " + mimeType);
        }
    }

    /**
     * Null, for which the command makes an ID, passes.
     */
    static void checkContentId(String contentId) {
        if (contentId != null && contentId.isEmpty()) {
            throw new IllegalArgumentException("Empty content ID");
        }
    }
}
