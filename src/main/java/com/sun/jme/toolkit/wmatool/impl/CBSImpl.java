/*
 * A cell broadcast message: a single-part message of type CBS whose destination carries only a
 * port, with no phone number, and whose protocol string is "cbs".
 */
package com.sun.jme.toolkit.wmatool.impl;

import com.sun.jme.toolkit.wmatool.api.CBS;
import com.sun.jme.toolkit.wmatool.api.Message;

public class CBSImpl extends SimpleMessage implements CBS {

    private int destinationPort;

    public void setDestinationPort(final int destinationPort) {
        this.destinationPort = destinationPort;
    }

    public Message.MessageType getMessageType() {
        return Message.MessageType.CBS;
    }

    public int getDestinationPort() {
        return destinationPort;
    }

    @Override
    public String getDestinationAddress() {
        // The phone number is passed as null because a CBS destination has only a port.
        return getAddress(null, destinationPort);
    }

    protected String getProtocol() {
        return "cbs";
    }

}
