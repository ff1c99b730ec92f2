package com.sun.kvem;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * The emulator's screen of a device: the image of the device's face and where its display lies.
 */
public interface ScreenSpi {

    /**
     * @return the display's bounds within the face image
     */
    Rectangle getDisplayBoundsInFace();

    /**
     * @return the image of the device's face
     */
    BufferedImage getFaceImage();
}
