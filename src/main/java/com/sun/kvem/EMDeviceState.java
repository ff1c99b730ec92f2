/*
 * Shows an emulated device as a Swing component: skin images are rotated to the current
 * orientation, drawn at an integer scale, and overlaid with input controls and screens. Setters,
 * addScreen and the add*Control methods come first. Then create() allocates the input-state flags
 * and requires at least one supported orientation, and start() fills in missing skins, applies the
 * NORMAL rotation, takes the scale from the first screen and appends a ScreenDevice control for
 * each touch screen. Mouse and key events go through the controls list in insertion order.
 * setRotation rebuilds the rotated skins and moves controls, screens and the network indicator
 * through one RotateTranslator.
 */
package com.sun.kvem;

import com.sun.jme.emulator.events.spi.EventManagerSpi;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

/**
 * This is the visual representation of the device.
 */
public class EMDeviceState extends JComponent implements DeviceStateSpi, EMDeviceStateMBean {
    private static final Logger LOGGER = Logger.getLogger(EMDeviceState.class);

    /**
     * the input controls of the device. Mouse and key events are offered
     * to them in order until one accepts the event.
     */
    protected ArrayList<DeviceInput> controls = new ArrayList<DeviceInput>();

    /**
     * Integer magnification: mouse coordinates are divided by it and paint and repaint regions are
     * multiplied by it. It stays 1 until start() copies the first screen's scale.
     */
    protected int scale = 1;

    /**
     * Flag at index i marks input state i+1 as active; create() sizes the array from
     * inputStateCount, so setInputStateCount must be called before create().
     */
    protected boolean[] inputStates;
    protected int inputStateCount;

	/**
	 * Receives every buttonPressed/buttonReleased notification; addInputAwareControl also puts
	 * each entry into controls.
	 */
	protected List<InputAwareControl> buttonListeners = new ArrayList<InputAwareControl>();

    /**
     * Stays null until start() calls setRotation.
     */
    Orientation rotation;

    // unrotated skins
    BufferedImage defaultSkin, pressedSkin, highlightedSkin;
    // skins drawn for rotation
    BufferedImage defaultSkinRotated, pressedSkinRotated, highlightedSkinRotated;
    // skin currently shown to the user
    protected Image currentSkin;

    /**
     * The first screen supplies the scale in start() and is returned by getPrimaryScreen.
     */
    protected ArrayList<Screen> screens = new ArrayList<Screen>();

    /**
     * component that receives the repaint requests of this device
     */
    protected JComponent device;
    /**
     * Optional; each branch that uses it checks for null first.
     */
    protected ImageComponent networkIndicator;
    private String name;

    protected EventManagerSpi eventManager;

    /**
     * Bounds recorded in start() before any rotation; every rotation maps these bounds, not the
     * current ones, so repeated rotations do not accumulate offsets.
     */
    private Rectangle originalNetworkIndicatorBounds;

	private SupportedOrientations supportedOrientations = new SupportedOrientations();

    public void setNetworkIndicator(ImageComponent networkIndicator) {
        this.networkIndicator = networkIndicator;
    }

    public void setEventManager(EventManagerSpi eventManager) {
        this.eventManager = eventManager;
    }

    public void setDevice(JComponent device) {
        this.device = device;
    }

    /**
     * Returns the rotated copy, which is null until start() has run setRotation.
     */
    public BufferedImage getDefaultSkin() {
        return defaultSkinRotated;
    }

    /**
     * @inheritdoc
     */
    public BufferedImage getPressedImage() {
        return pressedSkinRotated;
    }

    /**
     * @inheritdoc
     */
    public BufferedImage getHighlightedImage() {
        return highlightedSkinRotated;
    }

    /**
     * These setters only store unrotated images; rotated copies are made in setRotation, so a
     * change here shows only after the next rotation.
     */
    public void setDefaultSkin(BufferedImage defaultSkin) {
        this.defaultSkin = defaultSkin;
    }

    public void setPressedSkin(BufferedImage pressedSkin) {
        this.pressedSkin = pressedSkin;
    }

    public void setHighlightedSkin(BufferedImage highlightedSkin) {
        this.highlightedSkin = highlightedSkin;
    }

    public void addScreen(Screen screen) {
        screens.add(screen);
    }

    public void setSupportsOrientation0(boolean supported) {
        supportedOrientations.set(Orientation.NORMAL, supported);
    }
    public void setSupportsOrientation90(boolean supported) {
        supportedOrientations.set(Orientation.RIGHT, supported);
    }
    public void setSupportsOrientation180(boolean supported) {
        supportedOrientations.set(Orientation.UPSIDE_DOWN, supported);
    }
    public void setSupportsOrientation270(boolean supported) {
        supportedOrientations.set(Orientation.LEFT, supported);
    }

    /**
     * Appended after existing controls, and the list order decides which control gets the first
     * chance at each event.
     */
    public void addControls(DeviceInput[] ctrls) {
        for (DeviceInput ctrl : ctrls) {
            controls.add(ctrl);
        }
    }

    /**
     * Goes into both lists: controls for events and painting, buttonListeners for press and
     * release notifications.
     */
    public void addInputAwareControl(InputAwareControl inputAwareControl) {
    	addControl(inputAwareControl);
    	buttonListeners.add(inputAwareControl);
    }
    public void addControl(DeviceInput inputAwareControl) {
    	controls.add(inputAwareControl);
    }


    public void setName(String name) {
        this.name = name;
    }

    /**
     * The flag array is sized here from the current inputStateCount; a later setInputStateCount
     * has no effect until create() runs again.
     */
    public void create() throws IllegalStateException {
    	inputStates = new boolean[inputStateCount];

    	if(!supportedOrientations.hasSupportedOrientation()) throw new IllegalStateException("Device state "
				+ getName() + " does not support any orientation.");
    }

    public void start() {
        // Must be captured before setRotation below, which translates these bounds.
        if (networkIndicator != null) {
            originalNetworkIndicatorBounds = networkIndicator.getBounds();
        }

        // These fallbacks come before the first rotation, so every rotated skin is set and
        // rotations can read the type of highlightedSkin and pressedSkin.
        if (highlightedSkin == null) {
            highlightedSkin = defaultSkin;
        }
        if (pressedSkin == null) {
            pressedSkin = defaultSkin;
        }

        // Needs a non-null defaultSkin, because setRotation reads its width, height and type.
        setRotation(Orientation.NORMAL);
        currentSkin = defaultSkinRotated;

        // take the scale from the first screen.
        if (screens.size() > 0) {
            // Example: a first screen with scale 2 makes the whole component twice the skin size.
            scale = screens.get(0).getScale();
        }
        // Touch screens are appended after the controls added during setup, so those controls see
        // an event before the screens do.
        for (Screen screen: screens) {
            if (screen.isTouch()) {
                ScreenDevice screenDevice = new ScreenDevice();
                screenDevice.setScreen(screen);
                screenDevice.setEventManager(eventManager);
                screenDevice.setEventOnMouseMove(screen.isEventOnMouseMove());
                controls.add(screenDevice);
            }
        }

        // Sizes the component to the rotated skin times scale; this must follow the scale
        // assignment above.
        initBounds();
    }

    private void initBounds() {
        Dimension size = getPreferredSize();
        setBounds(0, 0, size.width, size.height);
    }

    public SupportedOrientations getSupportedOrientations() {
    	return supportedOrientations;
    }

	public String getName() {
        return name;
    }

    /**
     * Offers the event to the controls until one accepts it.
     * @param ev the event due to a mouse event on this device
     */
    void handleMouseEvent(MouseEvent ev) {
        // Component pixels are divided down to skin pixels with integer division, e.g. x=101 at
        // scale 2 gives 50.
        int x = ev.getX();
        int y = ev.getY();
        for (DeviceInput control : controls) {
            // The first control that accepts ends the search; later controls never see the event.
            if (control.accept(ev, x/scale, y/scale)) break;
        }
    }

    /**
     * @param ev the event due to a keyboard event on this device
     * @return whether any controls accepted the event
     */
    boolean someControlAcceptedEvent(KeyEvent ev) {
        for (DeviceInput control : controls) {
            if (control.accept(ev)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies a source rectangle from the unscaled skin into the destination rectangle. For
     * example, clip (10,20,30,40) at scale 2 reads the source from (5,10) to (20,30). Empty or
     * negative areas are skipped.
     */
    private void drawSkin(Graphics g, Image skin, int x, int y, int width, int height) {
        if (width < 1 || height < 1) {
            return;
        }
        g.drawImage(skin,
            x, y, x + width, y + height,
            x/scale, y/scale, (x + width)/scale, (y + height)/scale, null);
    }

    protected void paintComponent(Graphics g) {
        // only paint what changed.
        Rectangle clip = g.getClipBounds();
        LOGGER.debug("Clipping area : " + clip);
        // draw skin does the scaling
        drawSkin(g, currentSkin, clip.x, clip.y, clip.width, clip.height);

        LOGGER.debug("Redrawing input controls");

        // Controls, then screens, are painted after the skin, so they appear on top of it and
        // screens on top of controls.
        for (DeviceInput control : controls) {
            control.paint(g);
        }
        for (Screen screen : screens) {
            screen.paint(g);
        }
    }

    /**
     * Only screens added so far get the listener; a screen added afterwards does not.
     */
    public void addRotationListener(VMRotationListener listener) {
        for (Screen screen : screens) {
            screen.addRotationListener(listener);
        }
    }

    public Orientation getOrientation() {
        return rotation;
    }

	/**
	 * With no screens, get(0) throws IndexOutOfBoundsException.
	 */
	public Object getPrimaryScreen() {
		return screens.get(0);
	}

    public void setRotation(Orientation orientation) {
        this.rotation = orientation;

        AffineTransform affineTransform = null;
        // The unrotated default skin's size sets the size of all three rotated images and is
        // handed to the translator.
        int defaultImageW = defaultSkin.getWidth();
        int defaultImageH = defaultSkin.getHeight();

        double rotAngle = 0;
        int translateX = 0;
        int translateY = 0;
        RotateTranslator translator = new RotateTranslator(orientation, defaultImageW, defaultImageH);

        // NORMAL reuses the unrotated images without copying; the other cases only set the angle
        // and offset here.
        switch (orientation) {
        case NORMAL:
            defaultSkinRotated = defaultSkin;
            highlightedSkinRotated = highlightedSkin;
            pressedSkinRotated = pressedSkin;
            // no need to translate anything here
            break;

        // Rotating by +90° and then translating by H maps (x,y) to (H-y, x). For a 100×200 skin,
        // the corner (100,200) lands at (0,100) in a 200×100 image.
        case RIGHT: // 90
            rotAngle = Math.PI / 2;
            translateX = defaultImageH;
            break;

        case LEFT:  // 270
            // Maps (x,y) to (y, W-x), so the rotated image is H wide and W high.
            rotAngle = -Math.PI / 2;
            translateY = defaultImageW;
            break;

        case UPSIDE_DOWN:
            // Maps (x,y) to (W-x, H-y), keeping the original width and height.
            rotAngle = Math.PI;
            translateX = defaultImageW;
            translateY = defaultImageH;
            break;
        }

        // The angle is non-zero for every orientation except NORMAL.
        if (rotAngle != 0) {

            affineTransform = new AffineTransform();
            affineTransform.translate(translateX, translateY);
            // translate before rotate means the rotation is applied to each point first and the
            // shift afterwards.
            affineTransform.rotate(rotAngle);
            AffineTransformOp rotateOp = new AffineTransformOp(affineTransform, AffineTransformOp.TYPE_BILINEAR);

            // Quarter turns swap width and height; each destination keeps its own source's image
            // type.
            if (orientation == Orientation.LEFT || orientation == Orientation.RIGHT) {
                // swap width and height.
                defaultSkinRotated = new BufferedImage(defaultImageH, defaultImageW, defaultSkin.getType());
                highlightedSkinRotated = new BufferedImage(defaultImageH, defaultImageW, highlightedSkin.getType());
                pressedSkinRotated = new BufferedImage(defaultImageH, defaultImageW, pressedSkin.getType());

            } else {
                defaultSkinRotated = new BufferedImage(defaultImageW, defaultImageH, defaultSkin.getType());
                highlightedSkinRotated = new BufferedImage(defaultImageW, defaultImageH, highlightedSkin.getType());
                pressedSkinRotated = new BufferedImage(defaultImageW, defaultImageH, pressedSkin.getType());
            }
            // Each skin is filtered with bilinear interpolation into its freshly allocated
            // destination.
            rotateOp.filter(defaultSkin, defaultSkinRotated);
            rotateOp.filter(highlightedSkin, highlightedSkinRotated);
            rotateOp.filter(pressedSkin, pressedSkinRotated);
        }

        if (networkIndicator != null) {
            // reposition network indicator
            Rectangle nr = translator.translateRect(originalNetworkIndicatorBounds);
            networkIndicator.rotate(nr, orientation);
        }

        // After any rotation the unlit skin is shown, whatever setBacklight last chose.
        currentSkin = defaultSkinRotated;
        // rotate buttons
        for (DeviceInput control : controls) {
            // Controls and screens get the same translator, so their positions stay consistent
            // with the rotated skin.
            control.reposition(translator);
        }
        // rotate screen
        for (Screen screen : screens) {
            screen.reposition(translator, orientation);
        }

        // Resizes the component, since a quarter turn swaps the preferred width and height.
        initBounds();
    }

    /**
     * @return the size of the rotated skin including scaling
     */
    public Dimension getPreferredSize() {
        return new Dimension(defaultSkinRotated.getWidth() * scale, defaultSkinRotated.getHeight() * scale);
    }


    /**
     * Coordinates are already in component pixels; the request goes to the device component, not
     * to this one.
     */
    void repaintNow(int x, int y, int width, int height) {
        device.repaint(x, y, width, height);
    }

    public void setNetworkIndicatorVisibility(boolean visibility) {
        if (networkIndicator != null) {
            LOGGER.debug("Set NetworkIndicator visibility to " + visibility);
            networkIndicator.setVisible(visibility);
            networkIndicator.repaint();
        }
    }

    public void setBacklight(boolean on) {
        if (on) {
            // Switches between the lit and unlit rotated skins and repaints the whole scaled area.
            currentSkin = highlightedSkinRotated;
        } else {
            currentSkin = defaultSkinRotated;
        }
        int w = defaultSkinRotated.getWidth() * scale;
        int h = defaultSkinRotated.getHeight() * scale;
        repaintNow(0, 0, w, h);
    }

    /**
     * @inheritdoc
     */
    public void repaintNow(Shape shape) {
        // The shape is in skin pixels and is scaled up, e.g. rectangle (3,4,10,5) at scale 2
        // repaints (6,8,20,10). A polygon repaints its scaled bounding box, and other shape types
        // are ignored.
        if (shape instanceof Rectangle) {
            Rectangle rect = (Rectangle)shape;
            device.repaint(rect.x*scale, rect.y*scale, rect.width*scale, rect.height*scale);
        } else if (shape instanceof Polygon) {
            Polygon poly = (Polygon)shape;
            int[] xPoints = poly.xpoints;
            int[] yPoints = poly.ypoints;
            int[] xNew = new int[xPoints.length];
            int[] yNew = new int[xPoints.length];
            for (int ip = 0; ip < xPoints.length; ip++) {
                xNew[ip] = xPoints[ip]*scale;
                yNew[ip] = yPoints[ip]*scale;
            }
            device.repaint(new Polygon(xNew, yNew, xPoints.length).getBounds());
        }
    }
    
    public void setVisible(boolean visibility) {
        // Screens and the network indicator are set to the same visibility as this component.
        super.setVisible(visibility);
        for (Screen screen : screens) {
            screen.setVisible(visibility);
        }
        if (networkIndicator != null) {
            networkIndicator.setVisible(visibility);
        }
    }

    public Screen[] getScreens() {
        return screens.toArray(new Screen[0]);
    }

	/**
	 * Every listener hears about every button, including the one pressed, in registration order.
	 */
	public void buttonPressed(Object button) {
		for (int i = 0; i < buttonListeners.size(); i++) {
			buttonListeners.get(i).buttonPressed(button);
		}
	}

	public void buttonReleased(Object button) {
		for (int i = 0; i < buttonListeners.size(); i++) {
			buttonListeners.get(i).buttonReleased(button);
		}
	}

	public void activateInputState(int inputState) {
		// Input states are 1-based: state 1 sets index 0, and 0 or values above inputStateCount
		// throw ArrayIndexOutOfBoundsException.
		inputStates[inputState - 1] = true;
	}

	public void deactivateInputState(int inputState) {
        inputStates[inputState - 1] = false;
	}

	public int getInputState() {
        // Scans from the highest state down, so the highest active state wins. For example, with
        // states 1 and 3 active it returns 3, and with none active it returns 0.
        for (int i = inputStateCount - 1; i >= 0; i--) {
            if (inputStates[i] == true) {
                return i + 1;
            }
        }
        return 0;
    }

	public void setInputStateCount(int inputStateCount) {
		this.inputStateCount = inputStateCount;
	}
}
