/*
 * Stand-in for the emulator's VM, which receives the injected key events and is not part of this
 * repository. It prints each event it is given, with the milliseconds since it was created.
 */
package com.sun.jme.toolkit.standin;

import com.sun.jme.emulator.events.spi.EventManagerSpi;

/**
 * Event manager that prints the key events instead of injecting them into a VM.
 */
public class EventManagerStandIn implements EventManagerSpi {

    private final long start = System.currentTimeMillis();

    private void print(String event, boolean isDeviceKey, int vmKeyCode, int keyChar) {
        System.out.printf("%5d ms: %s %s key %d '%c'%n", System.currentTimeMillis() - start, event,
                isDeviceKey ? "device" : "keyboard", vmKeyCode, (char) keyChar);
    }

    public void injectKeyPressedEvent(boolean isDeviceKey, int vmKeyCode, int keyChar, int id, int modifiers) {
        print("pressed", isDeviceKey, vmKeyCode, keyChar);
    }

    public void injectKeyRepeatedEvent(boolean isDeviceKey, int vmKeyCode, int keyChar, int id, int modifiers) {
        print("repeated", isDeviceKey, vmKeyCode, keyChar);
    }

    public void injectKeyReleasedEvent(boolean isDeviceKey, int vmKeyCode, int keyChar, int id, int modifiers) {
        print("released", isDeviceKey, vmKeyCode, keyChar);
    }
}
