package com.sun.kvem.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The toolkit's localized texts.
 */
public final class ToolkitResources {

    private static final ResourceBundle BUNDLE =
            ResourceBundle.getBundle("com.sun.kvem.util.resources.Toolkit"); //NOI18N

    private ToolkitResources() {
    }

    /**
     * @param key key of the text
     * @return the text, or the key itself when the resources hold no such text
     */
    public static String getString(String key) {
        try {
            return BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
