/*
 * Stand-in for the emulator's screen, which draws the device and is not part of this repository.
 * Its face image is a plain picture of the given size: a gradient from blue to orange.
 */
package com.sun.jme.toolkit.standin;

import com.sun.kvem.ScreenImage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GradientPaint;
import java.awt.image.BufferedImage;

/**
 * Screen image of a device face drawn in memory.
 */
public class ScreenStandIn implements ScreenImage {

    private final BufferedImage face;

    /**
     * @param width width of the face in pixels
     * @param height height of the face in pixels
     */
    public ScreenStandIn(int width, int height) {
        face = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = face.createGraphics();
        g.setPaint(new GradientPaint(0, 0, Color.BLUE, width, height, Color.ORANGE));
        g.fillRect(0, 0, width, height);
        g.dispose();
    }

    public BufferedImage getFaceImage() {
        return face;
    }

    public Dimension getDimension() {
        return new Dimension(face.getWidth(), face.getHeight());
    }
}
