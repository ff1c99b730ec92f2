package com.sun.jme.toolkit.netmon.channel;

/**
 * A monitored https stream.
 */
public class HttpsNetmonChannel extends NetmonChannel {

    /**
     * @param url URL of the stream
     * @param tag the VM's tag of the stream
     */
    public HttpsNetmonChannel(String url, long tag) {
        super("https", url, tag); //NOI18N
    }
}
