package com.sun.jme.toolkit.examples;

import com.sun.jme.toolkit.standin.EventBridgeStandIn;
import com.sun.jme.toolkit.ui.actions.LocaleAction;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

/**
 * Example: performs {@link LocaleAction}, so its dialog opens; the locale entered goes to the VM's
 * stand-in, which prints it.
 */
public class LocaleActionExample {

    public static void main(String[] args) throws Exception {
        final LocaleAction action = new LocaleAction();
        action.setEventBridge(new EventBridgeStandIn());
        SwingUtilities.invokeAndWait(() -> action.actionPerformed(
                new ActionEvent(action, ActionEvent.ACTION_PERFORMED, "changeLocale")));
        System.exit(0);
    }
}
