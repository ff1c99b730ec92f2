package com.sun.kvem.midp;

/**
 * Management interface of {@link MediaBridge}: the device's vibrator.
 */
public interface MediaBridgeMBean {

    /**
     * @param duration duration of the vibration in milliseconds, 0 to stop it
     * @return true when the vibration was played
     */
    boolean vibrate(int duration);
}
