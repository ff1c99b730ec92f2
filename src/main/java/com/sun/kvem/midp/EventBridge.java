package com.sun.kvem.midp;

/**
 * Hands events of the toolkit's user interface on to the emulated device.
 */
public interface EventBridge {

    /**
     * Tells the device that its locale changed.
     * @param language two-letter language code, such as "en"
     * @param region two-letter region code, such as "US", or null
     */
    void localeChanged(String language, String region);
}
