package com.sun.kvem;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

/**
 * The emulator's image of the device.
 */
public interface ScreenImage {

    /**
     * @return the image of the device's face
     */
    BufferedImage getFaceImage();

    /**
     * @return the size of the image
     */
    Dimension getDimension();
}
