package com.sun.jme.services.appmanager.stubs;

import com.sun.jme.remoting.BasicObjectStub;
import com.sun.jme.remoting.CommException;
import com.sun.jme.services.appmanager.AppStateObserver;

/**
 * An implementation of the
 * <CODE>com.sun.jme.services.appmanager.AppStateObserver</CODE> interface, which
 * communicates with the skeleton implementation <CODE>
 * com.sun.jme.services.appmanager.skeletons.AppStateObserverSkeleton</CODE> to
 * provide remote access to an instance of <CODE>AppStateObserver</CODE>.
 */
public final class AppStateObserverStub
    extends BasicObjectStub implements AppStateObserver {

    //-------------------------------------------------------------------------
    // BasicObjectStub Implementation, AppStateObserver Methods
    //-------------------------------------------------------------------------

    // See super method.
    public void handleAppEvent(int eventType, int appId) throws CommException {

        //  Open command.
        int responseId = commandOutputStream.beginSendCommand(objectId);

        //  Send the op-code.
        commandOutputStream.sendInt(0); // op-code for "handleAppEvent"

        //  Send the arguments.
        commandOutputStream.sendInt(eventType);
        // The skeleton for op-code 0 must read the event type first and the app id second. Both
        // are plain ints, so swapping them would go unnoticed on the stream.
        commandOutputStream.sendInt(appId);

        //  Close command.
        commandOutputStream.endSendCommand(responseId);

        //  Open response.
        responseInputStream.beginRecvResponse(responseId);

        //  Receive any exception.
        final Exception exception = recvExceptionResponse();
        // handleAppEvent returns nothing, so the response carries only a possible exception.
        if (exception == null) {
            //  Close response.
            responseInputStream.endRecvResponse(responseId);
        } else {
            //  Close response.
            responseInputStream.endRecvResponse(responseId);

            //  Throw the exception.
            if (exception instanceof CommException) {
                throw (CommException)exception;
            }

            if (exception instanceof RuntimeException) {
                throw (RuntimeException)exception;
            }

            // Only CommException and unchecked exceptions are rethrown. Any other received
            // exception becomes an IllegalStateException with no message.
            throw new IllegalStateException();
        }
    }
}
