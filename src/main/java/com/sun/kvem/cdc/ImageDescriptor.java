package com.sun.kvem.cdc;

import com.sun.kvem.ScreenImage;
import com.sun.kvem.ScreenSpi;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

/**
 * A simple class which describes a region of a {@link BufferedImage},
 * exposed as an MBean.
 */
public class ImageDescriptor implements ImageDescriptorMBean {

    int x;
    int y;
    int width;
    int height;
    BufferedImage image;

    static final Map<Integer, ImageDescriptor> map
        = new HashMap<Integer, ImageDescriptor>();
    static int nextID = 0;

    protected ScreenImage screen;

    public ImageDescriptor() {}

    public void setScreen(ScreenImage screen) {
        this.screen = screen;
    }
    
    /** Initialise this "MBean" with device's image details */
    public void create() {
        // setScreen() must be called first, since screen is null until then.
        this.image = screen.getFaceImage();
        Rectangle bounds = new Rectangle(0, 0,
                                         screen.getDimension().width,
                                         screen.getDimension().height);

        this.x = bounds.x;
        this.y = bounds.y;
        this.width = bounds.width;
        this.height = bounds.height;
        // The static map keeps this descriptor reachable until dispose() is called with its ID.
        map.put(nextID(), this);
    }

    /** Creates an image descriptor with the specified {@link BufferedImage} */
    ImageDescriptor(BufferedImage image) {
        // Describes the entire image starting at the origin.
        this(image, 0, 0, image.getWidth(), image.getHeight());
    }

    ImageDescriptor(BufferedImage image, int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.image = image;
        this.width = w;
        this.height = h;
    }

    /** {@inheritDoc} */
    @Override
    public int[] getData() {
        // BufferedImage to int array, via getRGB
        int pixels[] = new int[width*height*4];
        return image.getRGB(x, y, width, height, pixels, 0, width);
    }

    public static void dispose(int objid) {
        // Removing an ID that is absent leaves the map unchanged.
        map.remove(objid);
    }

    /**
     * Post-increment hands out the current value and then advances, so IDs start at 0 and are
     * never reused, even after dispose().
     */
    static int nextID() { return nextID++; }

    /**
     * Creates an ImageDescriptor for the display area of the provided
     * ScreenSpi's face image, and registers it.
     *
     * @param device the screen whose face image is described
     * @return the registered descriptor
     */
    static ImageDescriptor create(ScreenSpi device) {
        // The region is the display area inside the face image, so x and y are offsets into the
        // whole face.
        Rectangle rect = device.getDisplayBoundsInFace();
        ImageDescriptor id = new ImageDescriptor(
                device.getFaceImage(),
                rect.x,
                rect.y,
                rect.width,
                rect.height);
        map.put(nextID(), id);
        return id;
    }
}
