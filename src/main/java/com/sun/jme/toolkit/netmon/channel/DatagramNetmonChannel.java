package com.sun.jme.toolkit.netmon.channel;

/**
 * A monitored datagram connection. Its direction is set before each packet, so each packet is a
 * record of its own.
 */
public class DatagramNetmonChannel extends NetmonChannel {

    private int mode;

    /**
     * @param url URL of the connection
     * @param tag the VM's tag of the connection
     */
    public DatagramNetmonChannel(String url, long tag) {
        super("datagram", url, tag); //NOI18N
    }

    /**
     * @param mode the mode in which the VM opened the connection
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public String toString() {
        return super.toString() + " mode " + mode;
    }
}
