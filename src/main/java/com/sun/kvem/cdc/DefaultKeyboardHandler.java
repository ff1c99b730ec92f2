/*
 * Forwards key presses and releases, from device keys or a desktop keyboard, to an event manager,
 * and injects repeated events on a timer while a key stays down. A press injects the event, then
 * schedules a fixed-rate repeat task stored under its key code. A release removes and cancels that
 * task, then injects the release. The event manager and a positive repeat delay must be set before
 * the first press.
 */
package com.sun.kvem.cdc;

import com.sun.jme.emulator.events.spi.EventManagerSpi;
import com.sun.kvem.KeyEventHandler;

import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DefaultKeyboardHandler implements KeyEventHandler {

    int initialKeyRepeatDelay, keyRepeatDelay;
    Timer keyRepeatTimer = new Timer();
    /**
     * Holds at most one running repeat task per key code, whatever the event's source.
     */
    Map<Integer, TimerTask> vmKeyCodesToRepeatTasks = new HashMap<Integer, TimerTask>();
    private EventManagerSpi eventManager;

    public void setEventManager(EventManagerSpi eventManager) {
        this.eventManager = eventManager;
    }

    public void setKeyRepeatDelay(int keyRepeatDelay) {
        this.keyRepeatDelay = keyRepeatDelay;
    }

    public void setInitialKeyRepeatDelay(int initialKeyRepeatDelay) {
        this.initialKeyRepeatDelay = initialKeyRepeatDelay;
    }

    /*
     * key events
     */

    public void keyPressed(final boolean isDeviceKey,final int vmKeyCode, final int keyChar) {
        injectKeyPressedEvent(isDeviceKey, vmKeyCode, keyChar, KeyEvent.KEY_PRESSED, 0);
    }

    /**
     * A real keyboard key has been pressed; injects the press and starts
     * repeating it until the key is released.
     */
    public void keyboardKeyPressed(KeyEvent pKeyEvent) {
        // The legacy and extended modifier masks are merged with OR, so either kind of flag
        // reaches the event manager.
        injectKeyPressedEvent(false, pKeyEvent.getKeyCode(), pKeyEvent.getKeyChar(), pKeyEvent.getID(),
            pKeyEvent.getModifiers() | pKeyEvent.getModifiersEx());
    }

    private void injectKeyPressedEvent(final boolean isDeviceKey, final int vmKeyCode, final int keyChar,
            final int id, final int modifiers) {

        // A second press of a held key, such as an OS auto-repeat press, is dropped, so repeat
        // tasks never stack.
        TimerTask t = vmKeyCodesToRepeatTasks.get(vmKeyCode);
        if (t != null) {
            // that means we have already started repeating events for this key
            return;
        }

        eventManager.injectKeyPressedEvent(isDeviceKey,vmKeyCode,keyChar,id,modifiers);

        TimerTask repeatTask = new TimerTask() {

            @Override
            public void run() {
                eventManager.injectKeyRepeatedEvent(isDeviceKey,vmKeyCode,keyChar,id,modifiers);
            }
        };

        vmKeyCodesToRepeatTasks.put(vmKeyCode, repeatTask);
        // With an initial delay of 500 and a repeat delay of 100, repeats fire at 500 ms, 600 ms
        // and so on. The timer rejects a negative initial delay or a non-positive repeat delay.
        keyRepeatTimer.scheduleAtFixedRate(repeatTask,
                initialKeyRepeatDelay, keyRepeatDelay);
    }

    public void keyReleased(final boolean isDeviceKey,final int vmKeyCode, final int keyChar) {
        injectKeyReleasedEvent(isDeviceKey, vmKeyCode, keyChar, KeyEvent.KEY_RELEASED, 0);
    }

    /**
     * This method is the equivalent of keyboardKeyPressed - with the additional
     * function of having to stop the key repeat timer for this code.
     */
    public void keyboardKeyReleased(KeyEvent pKeyEvent) {
        injectKeyReleasedEvent(false, pKeyEvent.getKeyCode(), pKeyEvent.getKeyChar(), pKeyEvent.getID(),
            pKeyEvent.getModifiers() | pKeyEvent.getModifiersEx());
    }

    private void injectKeyReleasedEvent(final boolean isDeviceKey,final int vmKeyCode, final int keyChar,
            final int id, final int modifiers) {
        TimerTask repeatTask = vmKeyCodesToRepeatTasks.remove(vmKeyCode);
        // a release may arrive without a matching press
        if (repeatTask != null) {
            // A repeat already running still finishes, so one repeat may land just before the
            // release.
            repeatTask.cancel();
        }
        eventManager.injectKeyReleasedEvent(isDeviceKey,vmKeyCode,keyChar,id,modifiers);
    }

    /**
     * Typed events are ignored; only presses and releases are forwarded.
     */
    public void keyboardKeyTyped(KeyEvent keyEvent) {
    }

}
