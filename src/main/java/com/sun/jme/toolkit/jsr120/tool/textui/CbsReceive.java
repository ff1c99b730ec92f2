package com.sun.jme.toolkit.jsr120.tool.textui;

import com.sun.jme.toolkit.wmatool.api.WMATool;

/**
 * Command "cbsreceive". It prints the CBS messages that arrive.
 */
class CbsReceive extends Receiver {

    protected void registerReceiver(WMATool tool) {
        tool.registerCBSReceiver(this);
    }

    public String getCommand() {
        return "cbsreceive"; //NOI18N
    }
}
