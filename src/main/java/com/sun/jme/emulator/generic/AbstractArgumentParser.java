package com.sun.jme.emulator.generic;

import com.sun.jme.toolkit.deviceRegistry.client.DeviceIdHolder;
import com.sun.kvem.Device;
import com.sun.kvem.environment.DevicePropertyManager;

import java.io.IOException;
import java.util.List;
import java.util.Properties;

/**
 * Abstract implementation of ArgumentsParser interface. A call to create() will
 * retrieve arguments list, process the arguments, resolve the device to use
 * and store the result in a given DeviceIdHolder.
 */
public abstract class AbstractArgumentParser implements ArgumentsParser {

    protected String syntax;
    protected List<String> arguments;
    protected DeviceIdHolder deviceIdHolder;

    /** {@inheritDoc} */
    public void setArguments(List<String> arguments) {
        this.arguments = arguments;
    }

    /**
     * Sets emulator syntax to the specified value.
     *
     * @param syntax the emulator syntax.
     */
    public void setSyntax(String syntax) {
        this.syntax = syntax;
    }

    /**
     * Sets Device ID Holder to use.
     *
     * @param deviceIdHolder DeviceIdHolder instance.
     */
    public void setDeviceIdHolder(DeviceIdHolder deviceIdHolder) {
        this.deviceIdHolder = deviceIdHolder;
    }

    /**
     * Gets emulator syntax.
     *
     * @return emulator syntax to be shown to command line.
     */
    @Override
    public String emulatorSyntax() {
        return syntax;
    }

    /** {@inheritDoc} */
    public void create() throws Exception {
        // setArguments and setDeviceIdHolder must be called before create(), or these calls fail
        // with a NullPointerException.
        String[] argumentArray = new String[arguments.size()];
        processArguments(arguments.toArray(argumentArray));
        // Device properties are loaded after the arguments and before the device ID is read. The
        // 'device' system property must be set by this point, or an IllegalArgumentException stops
        // create().
        processDeviceProperties();
        deviceIdHolder.setDeviceId(getDeviceId());
    }

    /** {@inheritDoc} */
    @Override
    public void processDeviceProperties() throws IOException {
        Properties properties = new Properties();
        properties.putAll(new DevicePropertyManager().getDeviceProperties(device()));
        // Device property values overwrite any system properties with the same key.
        System.getProperties().putAll(properties);
        Device.setProperties(properties);
    }

    /**
     * Gets the device used based on the value of the mandatory system property
     * 'device'
     *
     * @return The name of the device
     *
     * @throws IllegalArgumentException
     *             If the system property is not found
     */
    private static String device() {
        String property = System.getProperty("device");
        // There is no default device, so a missing property stops startup here.
        if (property == null) {
            throw new IllegalArgumentException("Required system property 'device' was not set!");
        }
        return property;
    }
}
