package com.sun.kvem.cdc;

/**
 * Management interface of {@link ImageDescriptor}.
 */
public interface ImageDescriptorMBean {

    /**
     * @return the pixels of the described region as RGB values, row by row
     */
    int[] getData();
}
