package com.sun.jme.toolkit.jsr120.tool.textui;

import com.sun.jme.toolkit.wmatool.api.WMATool;

/**
 * Command "mmsreceive". It prints the MMS messages that arrive.
 */
class MmsReceive extends Receiver {

    protected void registerReceiver(WMATool tool) {
        tool.registerMMSReceiver(this);
    }

    public String getCommand() {
        return "mmsreceive"; //NOI18N
    }
}
