/*
 * Drives a DefaultKeyboardHandler with key presses and releases, and records each event it injects
 * into a fake EventManagerSpi as a string. Repeats arrive from another thread while a key is held,
 * so the list tolerates concurrent writes and reads, and the timing checks allow slack.
 */
package com.sun.kvem.cdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.jme.emulator.events.spi.EventManagerSpi;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/**
 * Holds keys down and reads what the handler injects.
 */
public class DefaultKeyboardHandlerTest {

    /**
     * Copy-on-write, so count and the assertions can iterate while a repeat is being added on the
     * handler's thread.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();

    private final EventManagerSpi eventManager = new EventManagerSpi() {
        public void injectKeyPressedEvent(boolean isDeviceKey, int vmKeyCode, int keyChar, int id, int modifiers) {
            events.add("pressed " + vmKeyCode + " " + id);
        }

        public void injectKeyRepeatedEvent(boolean isDeviceKey, int vmKeyCode, int keyChar, int id, int modifiers) {
            events.add("repeated " + vmKeyCode);
        }

        public void injectKeyReleasedEvent(boolean isDeviceKey, int vmKeyCode, int keyChar, int id, int modifiers) {
            events.add("released " + vmKeyCode + " " + id);
        }
    };

    private DefaultKeyboardHandler handler() {
        DefaultKeyboardHandler handler = new DefaultKeyboardHandler();
        handler.setEventManager(eventManager);
        // The sleeps below assume these are milliseconds: the first repeat comes after 200, then
        // one every 50.
        handler.setInitialKeyRepeatDelay(200);
        handler.setKeyRepeatDelay(50);
        return handler;
    }

    private int count(String event) {
        int n = 0;
        for (String e : events) {
            n += e.equals(event) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void heldKeyIsPressedRepeatedAndReleased() throws Exception {
        DefaultKeyboardHandler handler = handler();
        handler.keyPressed(true, 53, '5');
        // At 100, the initial delay of 200 has not passed, so only the press is recorded.
        Thread.sleep(100);
        assertEquals("no repeat before the initial delay", 1, events.size());
        handler.keyPressed(true, 53, '5');
        Thread.sleep(250);
        // The key is held for about 350 in all. Repeats near 200, 250, 300 and possibly 350 give
        // three or four, and the bounds of 2 to 6 absorb scheduling jitter.
        handler.keyReleased(true, 53, '5');
        int repeats = count("repeated 53");
        // Waiting 150 more, three repeat intervals, shows whether repeating stopped at the
        // release.
        Thread.sleep(150);
        assertEquals("pressed 53 401", events.get(0));
        assertEquals("a second press while held is dropped", 1, count("pressed 53 401"));
        assertTrue("repeats: " + events, repeats >= 2 && repeats <= 6);
        assertEquals("released 53 402", events.get(events.size() - 1));
        assertEquals("no repeat after the release", repeats, count("repeated 53"));
    }

    @Test
    public void releasedKeyCanBePressedAgain() throws Exception {
        DefaultKeyboardHandler handler = handler();
        // A release with no press before it is still injected. Each press is released well before
        // the initial delay, so no repeats appear.
        handler.keyReleased(false, 10, '\n');
        handler.keyPressed(false, 10, '\n');
        handler.keyReleased(false, 10, '\n');
        handler.keyPressed(false, 10, '\n');
        handler.keyReleased(false, 10, '\n');
        assertEquals("[released 10 402, pressed 10 401, released 10 402, pressed 10 401, released 10 402]",
                events.toString());
    }
}
