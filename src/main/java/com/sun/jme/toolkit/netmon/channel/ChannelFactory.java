package com.sun.jme.toolkit.netmon.channel;

/**
 * Creates the channel for a monitored protocol.
 */
public final class ChannelFactory {

    private ChannelFactory() {
    }

    /**
     * @param protocol "http", "https" or "datagram"
     * @param url URL of the connection
     * @param tag the VM's tag of the connection
     * @return a new channel of the protocol
     * @throws IllegalArgumentException for another protocol
     */
    public static NetmonChannel newProtocolChannel(String protocol, String url, long tag) {
        switch (protocol) {
            case "http": //NOI18N
                return new HttpNetmonChannel(url, tag);
            case "https": //NOI18N
                return new HttpsNetmonChannel(url, tag);
            case "datagram": //NOI18N
                return new DatagramNetmonChannel(url, tag);
            default:
                throw new IllegalArgumentException("No channel for protocol " + protocol);
        }
    }
}
