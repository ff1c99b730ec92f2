package com.sun.jme.toolkit.netmon.channel;

/**
 * A monitored http stream.
 */
public class HttpNetmonChannel extends NetmonChannel {

    /**
     * @param url URL of the stream
     * @param tag the VM's tag of the stream
     */
    public HttpNetmonChannel(String url, long tag) {
        super("http", url, tag); //NOI18N
    }
}
