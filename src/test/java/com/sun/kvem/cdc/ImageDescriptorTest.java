/*
 * Checks that ImageDescriptor.create takes from the ScreenSpi's face image just the pixels of the
 * display rectangle.
 */
package com.sun.kvem.cdc;

import static org.junit.Assert.assertArrayEquals;

import com.sun.jme.toolkit.standin.ScreenStandIn;
import com.sun.kvem.ScreenSpi;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.Test;

/**
 * Describes the display area inside a device's face image.
 */
public class ImageDescriptorTest {

    @Test
    public void dataAreThePixelsOfTheDisplayArea() {
        final ScreenStandIn face = new ScreenStandIn(5, 4);
        ImageDescriptor descriptor = ImageDescriptor.create(new ScreenSpi() {
            public Rectangle getDisplayBoundsInFace() {
                return new Rectangle(1, 2, 3, 2);
            }

            public BufferedImage getFaceImage() {
                return face.getFaceImage();
            }
        });
        // The rectangle at x 1, y 2, 3 wide and 2 high, fits inside the 5 by 4 face. Its 6 pixels,
        // read row by row with scan size 3, must begin the descriptor's data.
        int[] display = face.getFaceImage().getRGB(1, 2, 3, 2, null, 0, 3);
        assertArrayEquals(display, Arrays.copyOf(descriptor.getData(), 6));
    }
}
