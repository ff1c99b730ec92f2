package com.sun.jme.toolkit.netmon.channel;

import java.util.HashMap;
import java.util.Map;

/**
 * The open channels of one receiver, each under the descriptor it was given.
 * @param <T> type of the channels
 */
public class ChannelStorage<T extends NetmonChannel> {

    private final Map<Integer, T> channels = new HashMap<Integer, T>();
    private int nextDescriptor;

    /**
     * @param channel channel to keep
     * @return the channel's descriptor
     */
    public synchronized int addChannel(T channel) {
        int md = nextDescriptor++;
        channels.put(md, channel);
        return md;
    }

    /**
     * @param md descriptor of a channel
     * @return the channel, or null when no open channel has that descriptor
     */
    public synchronized T getChannel(int md) {
        return channels.get(md);
    }

    /**
     * @param md descriptor of the channel to forget
     */
    public synchronized void removeByMd(int md) {
        channels.remove(md);
    }
}
