/*
 * Opens LocaleAction's dialog on the event dispatch thread, finds its text field and buttons, and
 * checks which texts enable OK and what reaches the EventBridge. actionPerformed returns only once
 * the dialog closes, so it is started with invokeLater and signals its return through the closed
 * queue. All component access goes through onEdt, which runs a task on the event thread and hands
 * its result back to the test thread.
 */
package com.sun.jme.toolkit.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * Performs the action and works its dialog as a user would. Needs a display.
 */
public class LocaleActionTest {

    /**
     * Each locale the bridge receives, as "language region"; a null region would show as "null".
     */
    private final BlockingQueue<String> locales = new LinkedBlockingQueue<String>();
    private final BlockingQueue<Boolean> closed = new LinkedBlockingQueue<Boolean>();
    private JDialog dialog;

    @Before
    public void openDialog() throws Exception {
        // Without a display no dialog can open, so the test is skipped rather than failed.
        Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
        final LocaleAction action = new LocaleAction();
        action.setEventBridge((language, region) -> locales.add(language + " " + region));
        // invokeAndWait would block this thread until the dialog closed, so the action is queued
        // instead, and the dialog is looked for below.
        SwingUtilities.invokeLater(() -> {
            action.actionPerformed(null);
            closed.add(true);
        });
        long deadline = System.currentTimeMillis() + 10000;
        // Every 50 ms, for at most 10 seconds, looks for a showing JDialog among all windows; the
        // first one found is taken as the action's dialog.
        while (dialog == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            dialog = onEdt(() -> {
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog && window.isShowing()) {
                        return (JDialog) window;
                    }
                }
                return null;
            });
        }
        assertNotNull("the dialog did not open", dialog);
    }

    /**
     * Runs the task on the event thread and waits for it; an exception from the task comes back
     * from get() wrapped in an ExecutionException.
     */
    private static <T> T onEdt(java.util.concurrent.Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<T>(task);
        SwingUtilities.invokeAndWait(future);
        return future.get();
    }

    /**
     * Searches depth first and returns the first component of the type. A null text matches any
     * component; a non-null text casts to AbstractButton, so it may be used only with button
     * types.
     */
    private static <T extends Component> T find(Container container, Class<T> type, String text) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)
                    && (text == null || text.equals(((AbstractButton) component).getText()))) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T found = find((Container) component, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types the text and tells whether OK is enabled then. */
    private boolean type(String text) throws Exception {
        return onEdt(() -> {
            find(dialog, JTextField.class, null).setText(text);
            // Read in the same event-thread task, right after setText, so it reflects the text
            // just set.
            return find(dialog, AbstractButton.class, "OK").isEnabled();
        });
    }

    private void press(String button) throws Exception {
        onEdt(() -> {
            find(dialog, AbstractButton.class, button).doClick();
            return null;
        });
        // A dialog that stays open fails here after 5 seconds instead of leaving the queued action
        // blocked.
        assertNotNull("the dialog did not close", closed.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void validLocaleReachesTheEventBridge() throws Exception {
        assertEquals("Change Locale", dialog.getTitle());
        assertTrue(type("en_US"));
        press("OK");
        assertEquals("en US", locales.poll());
    }

    @Test
    public void textThatIsNoLocaleKeepsOkDisabled() throws Exception {
        assertFalse(type(""));
        assertFalse(type("e1"));
        assertFalse(type("en_U"));
        // Six characters are one too many for a locale such as "en_US".
        assertFalse("more than five characters are not taken", type("en_USA"));
        // The field ends empty, not holding "en_U": setText first removed the old text, and then
        // the six characters were not taken.
        assertEquals("", onEdt(() -> find(dialog, JTextField.class, null).getText()));
        // The dialog must be closed so that the action queued in openDialog returns.
        press("Cancel");
    }

    @Test
    public void cancelHandsNothingOn() throws Exception {
        assertTrue(type("fr"));
        press("Cancel");
        // Polled without waiting; Cancel must not call the bridge at all.
        assertNull(locales.poll());
    }
}
