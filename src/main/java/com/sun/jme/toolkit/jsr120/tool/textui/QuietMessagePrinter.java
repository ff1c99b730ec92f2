package com.sun.jme.toolkit.jsr120.tool.textui;

import com.sun.jme.toolkit.wmatool.api.CBS;
import com.sun.jme.toolkit.wmatool.api.MMS;
import com.sun.jme.toolkit.wmatool.api.MessagePart;
import com.sun.jme.toolkit.wmatool.api.SMS;
import com.sun.jme.toolkit.wmatool.api.SinglePartMessage;

/**
 * Quiet mode: prints only the contents, without frame, headers or prompts. Text is printed as a
 * line; binary content is written to standard output as it is.
 */
class QuietMessagePrinter implements MessagePrinter {

    public void printSMS(SMS sms) {
        printSinglePartMessage(sms);
    }

    public void printCBS(CBS cbs) {
        printSinglePartMessage(cbs);
    }

    public void printMMS(MMS mms) {
        for (MessagePart part : mms.getParts()) {
            if ("text/plain".equals(part.getMimeType())) {
                System.out.println(BasicMessagePrinter.textOf(part));
            } else {
                System.out.write(part.getContent(), 0, part.getContent().length);
                System.out.flush();
            }
        }
    }

    private void printSinglePartMessage(SinglePartMessage msg) {
        if (msg.getDataType() == SinglePartMessage.DataType.BINARY) {
            System.out.write(msg.getBinaryData(), 0, msg.getBinaryData().length);
            System.out.flush();
        } else {
            System.out.println(msg.getTextData());
        }
    }
}
