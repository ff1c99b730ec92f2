/*
 * Turns vibration and alert requests into text messages sent to one static printer shared by all
 * instances; setMessagePrinter must run before any request.
 */
package com.sun.kvem.midp;

import com.sun.jme.toolkit.util.MessagePrinter;

public class MediaBridge implements MediaBridgeMBean {

    private static MessagePrinter messagePrinter;

    public static void setMessagePrinter(MessagePrinter mp) {
        messagePrinter = mp;
    }

    @Override
    public boolean vibrate(int duration) {
   	return playVibrationSound(duration);
    }

    public static boolean playVibrationSound(int duration)
    {
        // A duration of 0 prints "Vibration is off"; any other value, negative included, prints
        // "on".
        messagePrinter.printMessage(String.format("Vibration is %s", duration == 0 ? "off" : "on"));
        return true;
    }

    public static boolean playAlertSound(int type) {
        messagePrinter.printMessage(String.format("Play alert sound type %d", type));
        return true;
    }

}
