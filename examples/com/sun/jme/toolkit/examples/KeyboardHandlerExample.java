package com.sun.jme.toolkit.examples;

import com.sun.jme.toolkit.standin.EventManagerStandIn;
import com.sun.kvem.cdc.DefaultKeyboardHandler;

/**
 * Example: a device key held for 750 ms. The VM's stand-in prints one press, repeats after 500 ms
 * and then every 100 ms, and one release.
 */
public class KeyboardHandlerExample {

    public static void main(String[] args) throws Exception {
        DefaultKeyboardHandler handler = new DefaultKeyboardHandler();
        handler.setEventManager(new EventManagerStandIn());
        handler.setInitialKeyRepeatDelay(500);
        handler.setKeyRepeatDelay(100);
        handler.keyPressed(true, 53, '5');
        Thread.sleep(750);
        handler.keyReleased(true, 53, '5');
        System.exit(0);
    }
}
