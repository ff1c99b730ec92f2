package com.sun.jme.toolkit.ui.util;

import javax.swing.AbstractAction;

/**
 * Base of the toolkit's Swing actions, whose texts come from the toolkit's resources.
 */
public abstract class LocalizedAction extends AbstractAction {
}
