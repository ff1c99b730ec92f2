package com.sun.jme.toolkit.jsr120.tool.textui;

import com.sun.jme.toolkit.wmatool.api.WMATool;

import java.io.PrintStream;
import java.util.List;

/**
 * A command of the WMA console: it parses its arguments, then runs on a started WMA tool.
 */
abstract class AbstractCommand {

    /**
     * Prints the command's usage.
     * @param ps stream to print to
     * @param message message printed first, or null
     */
    protected abstract void usage(PrintStream ps, String message);

    /**
     * Prints a message and the usage to standard error.
     * @param message what was wrong with the arguments
     */
    protected void usage(String message) {
        usage(System.err, message);
    }

    /**
     * Prints the usage to standard output.
     */
    protected void help() {
        usage(System.out, null);
    }

    /**
     * @param args the command line, the command name first
     * @return false when the command should not run: the arguments were wrong or help was asked
     */
    public abstract boolean parseArguments(List<String> args);

    /**
     * @param tool the started WMA tool
     * @throws Exception when the command fails
     */
    public abstract void run(WMATool tool) throws Exception;
}
