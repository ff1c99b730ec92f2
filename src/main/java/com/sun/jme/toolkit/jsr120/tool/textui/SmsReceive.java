package com.sun.jme.toolkit.jsr120.tool.textui;

import com.sun.jme.toolkit.wmatool.api.WMATool;

/**
 * Command "smsreceive". It prints the SMS messages that arrive.
 */
class SmsReceive extends Receiver {

    protected void registerReceiver(WMATool tool) {
        tool.registerSMSReceiver(this);
    }

    public String getCommand() {
        return "smsreceive"; //NOI18N
    }
}
