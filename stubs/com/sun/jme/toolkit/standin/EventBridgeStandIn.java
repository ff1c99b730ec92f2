/*
 * Stand-in for the emulator's VM, which receives the events of the toolkit's user interface and is
 * not part of this repository. It prints each event it is given.
 */
package com.sun.jme.toolkit.standin;

import com.sun.kvem.midp.EventBridge;

/**
 * Event bridge that prints the events instead of handing them to a VM.
 */
public class EventBridgeStandIn implements EventBridge {

    public void localeChanged(String language, String region) {
        System.out.println("Locale changed: language " + language + ", region " + region);
    }
}
