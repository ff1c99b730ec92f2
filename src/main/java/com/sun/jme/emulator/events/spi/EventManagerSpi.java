package com.sun.jme.emulator.events.spi;

/**
 * The VM's side of the emulator's events: key events injected into the running application.
 * Each call takes whether the key is a device key, the VM key code, the key character, the AWT
 * event ID and the modifiers.
 */
public interface EventManagerSpi {

    void injectKeyPressedEvent(boolean isDeviceKey, int vmKeyCode, int keyChar, int id, int modifiers);

    void injectKeyRepeatedEvent(boolean isDeviceKey, int vmKeyCode, int keyChar, int id, int modifiers);

    void injectKeyReleasedEvent(boolean isDeviceKey, int vmKeyCode, int keyChar, int id, int modifiers);
}
