package com.sun.kvem;

import java.awt.event.KeyEvent;

/**
 * Handles the keys of the emulated device: its own keys, pressed in the emulator's skin, and the
 * keys of the host's keyboard.
 */
public interface KeyEventHandler {

    /**
     * @param isDeviceKey true for a key of the device, false for a keyboard key
     * @param vmKeyCode key code in the VM
     * @param keyChar character of the key
     */
    void keyPressed(boolean isDeviceKey, int vmKeyCode, int keyChar);

    /**
     * @param isDeviceKey true for a key of the device, false for a keyboard key
     * @param vmKeyCode key code in the VM
     * @param keyChar character of the key
     */
    void keyReleased(boolean isDeviceKey, int vmKeyCode, int keyChar);

    /**
     * @param keyEvent a key of the host's keyboard pressed
     */
    void keyboardKeyPressed(KeyEvent keyEvent);

    /**
     * @param keyEvent a key of the host's keyboard released
     */
    void keyboardKeyReleased(KeyEvent keyEvent);

    /**
     * @param keyEvent a character typed on the host's keyboard
     */
    void keyboardKeyTyped(KeyEvent keyEvent);
}
