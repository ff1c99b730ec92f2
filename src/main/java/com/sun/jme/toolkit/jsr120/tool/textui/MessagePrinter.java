package com.sun.jme.toolkit.jsr120.tool.textui;

import com.sun.jme.toolkit.wmatool.api.CBS;
import com.sun.jme.toolkit.wmatool.api.MMS;
import com.sun.jme.toolkit.wmatool.api.SMS;

/**
 * Prints the messages that the receiving commands get.
 */
public interface MessagePrinter {

    void printSMS(SMS sms);

    void printCBS(CBS cbs);

    void printMMS(MMS mms);
}
