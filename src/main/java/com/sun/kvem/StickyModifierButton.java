package com.sun.kvem;

import java.awt.event.InputEvent;

/**
 * A special button that "sticks" when clicked and continues the active state until clicked again.
 */
public class StickyModifierButton extends Button implements InputAwareControl {

    private static final int STATE_INACTIVE = 0;
    private static final int STATE_ACTIVATING = 1;
    private static final int STATE_ACTIVE = 2;
    private static final int STATE_DEACTIVATING = 3;

    /**
     * 1-based input state number that this button switches in the device state.
     */
    private int inputState;
    private transient int state;

    public void setInputState(int inputState) {
        this.inputState = inputState;
    }

    protected void handleKeyPressed(InputEvent ev) {
        // state changes are driven by buttonReleased
    }

    protected void handleKeyReleased(InputEvent ev) {

    }

    public void buttonPressed(final Object button) {
    }

    /**
     * Every button release reaches every listener, so identity with this button tells its own
     * clicks from others.
     */
    public void buttonReleased(Object button) {
        if (button != this) {
            // another button was released
            switch (state) {
                case STATE_ACTIVATING:
                    // a single click only lasts for one other button
                    state = STATE_INACTIVE;
                    deviceState.deactivateInputState(inputState);
                    break;

                case STATE_DEACTIVATING:
                    // move back to active
                    state = STATE_ACTIVE;
                    deviceState.activateInputState(inputState);
                    break;
            }
            return;
        }
        // if this was clicked
        switch (state) {
            case STATE_INACTIVE:
                // on first click move to ACTIVATING
                state = STATE_ACTIVATING;
                deviceState.activateInputState(inputState);
                break;

            case STATE_ACTIVATING:
                // move to ACTIVE on second click
                state = STATE_ACTIVE;
                break;

            // The input state stays active while deactivating; only a fourth click clears it, and
            // releasing another button first cancels the pending clear.
            case STATE_ACTIVE:
                // move to DEACTIVATING on third click
                state = STATE_DEACTIVATING;
                break;

            case STATE_DEACTIVATING:
                // move to inactive on fourth click
                state = STATE_INACTIVE;
                deviceState.deactivateInputState(inputState);
                break;
        }
    }
}
