package com.sun.jme.services.appmanager.stubs;

import com.sun.jme.remoting.BasicObjectStub;
import com.sun.jme.remoting.CommException;
import com.sun.jme.services.appmanager.AppManagerService;
import com.sun.jme.services.appmanager.AppManagerServiceException;
import com.sun.jme.services.appmanager.AppStateObserver;
import com.sun.jme.services.appmanager.skeletons.AppStateObserverSkeleton;

/**
 * An implementation of the
 * <CODE>com.sun.jme.services.appmanager.AppManagerService</CODE> interface, which
 * communicates with a remote skeleton to provide remote access to an instance
 * of <CODE>AppManagerService</CODE>.
 */
public final class AppManagerServiceStub
    extends BasicObjectStub implements AppManagerService {

    //-------------------------------------------------------------------------
    // BasicObjectStub Implementation, AppManagerService Methods
    //-------------------------------------------------------------------------

    // See super method.
    public int executeMIDletSuite(String midletSuiteID, boolean setForeground,
            String midletClassName, int storageId) throws CommException,
            AppManagerServiceException {

        //  Open command.
        int responseId = commandOutputStream.beginSendCommand(objectId);

        //  Send the op-code.
        commandOutputStream.sendInt(1); // op-code for "executeMIDletSuite"

        //  Send the arguments.
        commandOutputStream.sendString(midletSuiteID);
        // Arguments must go out in the order the skeleton reads them for op-code 1: suite ID,
        // foreground flag, class name, storage id. Nothing on the stream checks types, so
        // reordering these or changing a send type desynchronizes both sides without an error at
        // this point.
        commandOutputStream.sendBoolean(setForeground);
        commandOutputStream.sendString(midletClassName);
        commandOutputStream.sendInt(storageId);

        //  Close command.
        commandOutputStream.endSendCommand(responseId);

        //  Open response.
        responseInputStream.beginRecvResponse(responseId);

        //  Receive any exception.
        final Exception exception = recvExceptionResponse();
        // A null result means the call succeeded and the int return value follows on the stream.
        // On the exception path no return value is read, because none is sent.
        if (exception == null) {
            //  Receive the return value.
            final int ret0 = responseInputStream.recvInt();

            //  Close response.
            responseInputStream.endRecvResponse(responseId);

            //  Return the return value.
            return ret0;
        } else {
            //  Close response.
            responseInputStream.endRecvResponse(responseId);

            //  Throw the exception.
            if (exception instanceof CommException) {
                // The response is closed before any rethrow, so it is closed on both branches.
                // CommException is checked first and passed on with its own type.
                throw (CommException)exception;
            }

            // AppManagerServiceException is the only other checked type this signature allows, so
            // it is rethrown unwrapped.
            if (exception instanceof AppManagerServiceException) {
                throw (AppManagerServiceException)exception;
            }

            // Unchecked exceptions raised on the remote side reach the caller with their own type.
            if (exception instanceof RuntimeException) {
                throw (RuntimeException)exception;
            }

            // Any other received exception cannot be thrown from this signature. It is replaced by
            // an IllegalStateException with no message, and the received exception is not
            // attached.
            throw new IllegalStateException();
        }
    }

    // See super method.
    public int installMIDletSuite(String jadFileUrl, boolean drm) throws
            CommException, AppManagerServiceException {

        //  Open command.
        int responseId = commandOutputStream.beginSendCommand(objectId);

        //  Send the op-code.
        commandOutputStream.sendInt(6); // op-code for "installMIDletSuite"

        //  Send the arguments.
        commandOutputStream.sendString(jadFileUrl);
        // The flag follows the URL, so the skeleton for op-code 6 must read a string and then a
        // boolean.
        commandOutputStream.sendBoolean(drm);

        //  Close command.
        commandOutputStream.endSendCommand(responseId);

        //  Open response.
        responseInputStream.beginRecvResponse(responseId);

        //  Receive any exception.
        final Exception exception = recvExceptionResponse();
        // This uses the same layout as executeMIDletSuite: the int return value is on the stream
        // only when no exception was received.
        if (exception == null) {
            //  Receive the return value.
            final int ret0 = responseInputStream.recvInt();

            //  Close response.
            responseInputStream.endRecvResponse(responseId);

            //  Return the return value.
            return ret0;
        } else {
            //  Close response.
            responseInputStream.endRecvResponse(responseId);

            //  Throw the exception.
            if (exception instanceof CommException) {
                throw (CommException)exception;
            }

            if (exception instanceof AppManagerServiceException) {
                throw (AppManagerServiceException)exception;
            }

            if (exception instanceof RuntimeException) {
                throw (RuntimeException)exception;
            }

            throw new IllegalStateException();
        }
    }

    // See super method.
    public void addAppStateObserver(AppStateObserver observer) throws
            CommException {

        //  Open command.
        int responseId = commandOutputStream.beginSendCommand(objectId);

        //  Send the op-code.
        commandOutputStream.sendInt(0); // op-code for "addAppStateObserver"

        //  Send the arguments.
        commandOutputStream.sendInt(skeletonRegistry
                .getOrRegisterObjectSkeleton(
                        observer, AppStateObserverSkeleton.class));

        //  Close command.
        commandOutputStream.endSendCommand(responseId);

        //  Open response.
        responseInputStream.beginRecvResponse(responseId);

        //  Receive any exception.
        final Exception exception = recvExceptionResponse();
        // The call returns nothing, so a successful response carries no payload after the
        // exception marker.
        if (exception == null) {
            //  Close response.
            responseInputStream.endRecvResponse(responseId);
        } else {
            //  Close response.
            responseInputStream.endRecvResponse(responseId);

            //  Throw the exception.
            if (exception instanceof CommException) {
                // This method declares no AppManagerServiceException, so only CommException and
                // unchecked exceptions are rethrown as they are.
                throw (CommException)exception;
            }

            if (exception instanceof RuntimeException) {
                throw (RuntimeException)exception;
            }

            // This branch is also reached for a received AppManagerServiceException, because this
            // signature cannot throw it.
            throw new IllegalStateException();
        }
    }

    // See super method.
    public void launchAutotester(String testSuiteClassName, String argsStr) throws
            CommException, AppManagerServiceException {

        //  Open command.
        int responseId = commandOutputStream.beginSendCommand(objectId);

        //  Send the op-code.
        commandOutputStream.sendInt(7); // op-code for "launchAutotester"

        //  Send the arguments.
        commandOutputStream.sendString(testSuiteClassName);
        // Both strings are sent separately and in this order: class name, then argsStr.
        commandOutputStream.sendString(argsStr);

        //  Close command.
        commandOutputStream.endSendCommand(responseId);

        //  Open response.
        responseInputStream.beginRecvResponse(responseId);

        //  Receive any exception.
        final Exception exception = recvExceptionResponse();
        // The call returns nothing, so only a possible exception is read from the response.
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

            if (exception instanceof AppManagerServiceException) {
                throw (AppManagerServiceException)exception;
            }

            if (exception instanceof RuntimeException) {
                throw (RuntimeException)exception;
            }

            // This is reached only for a checked exception other than the two this method
            // declares.
            throw new IllegalStateException();
        }
    }

    // See super method.
    public void removeAppStateObserver(AppStateObserver observer) throws
            CommException {

        //  Open command.
        int responseId = commandOutputStream.beginSendCommand(objectId);

        //  Send the op-code.
        commandOutputStream.sendInt(8); // op-code for "removeAppStateObserver"

        //  Send the arguments.
        commandOutputStream.sendInt(skeletonRegistry
                .getOrRegisterObjectSkeleton(
                        observer, AppStateObserverSkeleton.class));

        //  Close command.
        commandOutputStream.endSendCommand(responseId);

        //  Open response.
        responseInputStream.beginRecvResponse(responseId);

        //  Receive any exception.
        final Exception exception = recvExceptionResponse();
        // The exception handling matches addAppStateObserver: only CommException and unchecked
        // exceptions pass through, and anything else becomes an IllegalStateException.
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

            throw new IllegalStateException();
        }
    }

    // See super method.
    public void runMIDletSuite(int appId, String midletClassName, int eventCode)
            throws
            CommException, AppManagerServiceException {

        //  Open command.
        int responseId = commandOutputStream.beginSendCommand(objectId);

        //  Send the op-code.
        commandOutputStream.sendInt(11); // op-code for "runMIDletSuite"

        //  Send the arguments.
        commandOutputStream.sendInt(appId);
        // The runMIDletSuite overloads are told apart only by op-code, 11 here for an int appId
        // and 12 for a String suite ID. The wire carries no argument types, so each op-code fixes
        // its own layout: int, string, int.
        commandOutputStream.sendString(midletClassName);
        commandOutputStream.sendInt(eventCode);

        //  Close command.
        commandOutputStream.endSendCommand(responseId);

        //  Open response.
        responseInputStream.beginRecvResponse(responseId);

        //  Receive any exception.
        final Exception exception = recvExceptionResponse();
        // On success the response carries nothing, because the call returns void.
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

            if (exception instanceof AppManagerServiceException) {
                throw (AppManagerServiceException)exception;
            }

            if (exception instanceof RuntimeException) {
                throw (RuntimeException)exception;
            }

            throw new IllegalStateException();
        }
    }

    // See super method.
    public void runMIDletSuite(String midletSuiteID, String midletClassName,
            int eventCode) throws CommException, AppManagerServiceException {

        //  Open command.
        int responseId = commandOutputStream.beginSendCommand(objectId);

        //  Send the op-code.
        commandOutputStream.sendInt(12); // op-code for "runMIDletSuite"

        //  Send the arguments.
        commandOutputStream.sendString(midletSuiteID);
        // The layout is the same as op-code 11 except that the first argument is a string, so the
        // skeleton must read string, string, int.
        commandOutputStream.sendString(midletClassName);
        commandOutputStream.sendInt(eventCode);

        //  Close command.
        commandOutputStream.endSendCommand(responseId);

        //  Open response.
        responseInputStream.beginRecvResponse(responseId);

        //  Receive any exception.
        final Exception exception = recvExceptionResponse();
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

            if (exception instanceof AppManagerServiceException) {
                throw (AppManagerServiceException)exception;
            }

            if (exception instanceof RuntimeException) {
                throw (RuntimeException)exception;
            }

            throw new IllegalStateException();
        }
    }

    // See super method.
    public void stopMIDletSuite(int appId, String midletClassName) throws
            CommException, AppManagerServiceException {

        //  Open command.
        int responseId = commandOutputStream.beginSendCommand(objectId);

        //  Send the op-code.
        commandOutputStream.sendInt(13); // op-code for "stopMIDletSuite"

        //  Send the arguments.
        commandOutputStream.sendInt(appId);
        // The stopMIDletSuite overloads use op-code 13 for an int appId and 14 for a String suite
        // ID. Both send the class name second.
        commandOutputStream.sendString(midletClassName);

        //  Close command.
        commandOutputStream.endSendCommand(responseId);

        //  Open response.
        responseInputStream.beginRecvResponse(responseId);

        //  Receive any exception.
        final Exception exception = recvExceptionResponse();
        // The call returns nothing, so a null exception means only the close remains.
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

            if (exception instanceof AppManagerServiceException) {
                throw (AppManagerServiceException)exception;
            }

            if (exception instanceof RuntimeException) {
                throw (RuntimeException)exception;
            }

            throw new IllegalStateException();
        }
    }

    // See super method.
    public void stopMIDletSuite(String midletSuiteID, String midletClassName) throws
            CommException, AppManagerServiceException {

        //  Open command.
        int responseId = commandOutputStream.beginSendCommand(objectId);

        //  Send the op-code.
        commandOutputStream.sendInt(14); // op-code for "stopMIDletSuite"

        //  Send the arguments.
        commandOutputStream.sendString(midletSuiteID);
        // The skeleton for op-code 14 must read two strings in this order: suite ID, then class
        // name.
        commandOutputStream.sendString(midletClassName);

        //  Close command.
        commandOutputStream.endSendCommand(responseId);

        //  Open response.
        responseInputStream.beginRecvResponse(responseId);

        //  Receive any exception.
        final Exception exception = recvExceptionResponse();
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

            if (exception instanceof AppManagerServiceException) {
                throw (AppManagerServiceException)exception;
            }

            if (exception instanceof RuntimeException) {
                throw (RuntimeException)exception;
            }

            throw new IllegalStateException();
        }
    }

    // See super method.
    public int[] getStorageIds() throws CommException, AppManagerServiceException {

        //  Open command.
        int responseId = commandOutputStream.beginSendCommand(objectId);

        //  Send the op-code.
        commandOutputStream.sendInt(4); // op-code for "getStorageIds"

        //  Close command.
        commandOutputStream.endSendCommand(responseId);

        //  Open response.
        responseInputStream.beginRecvResponse(responseId);

        //  Receive any exception.
        final Exception exception = recvExceptionResponse();
        // Array results are length-prefixed: one int count, then that many elements.
        if (exception == null) {
            //  Receive the return value.
            final int ret0[] = new int[responseInputStream.recvInt()];
            // A count of zero gives an empty array and skips the loop. A negative count makes the
            // allocation above throw NegativeArraySizeException, so endRecvResponse is not reached
            // on that path. Exactly count ints must be read before the response is closed,
            // otherwise later reads start mid-payload.
            for (int i = 0; i < ret0.length; i++) {
                ret0[i] = responseInputStream.recvInt();
            }

            //  Close response.
            responseInputStream.endRecvResponse(responseId);

            //  Return the return value.
            return ret0;
        } else {
            //  Close response.
            responseInputStream.endRecvResponse(responseId);

            //  Throw the exception.
            if (exception instanceof CommException) {
                throw (CommException)exception;
            }

            if (exception instanceof AppManagerServiceException) {
                throw (AppManagerServiceException)exception;
            }

            if (exception instanceof RuntimeException) {
                throw (RuntimeException)exception;
            }

            // This is reached only for a checked exception other than CommException or
            // AppManagerServiceException.
            throw new IllegalStateException();
        }
    }

    // See super method.
    public String[] getStorageNames() throws CommException, AppManagerServiceException {

        //  Open command.
        int responseId = commandOutputStream.beginSendCommand(objectId);

        //  Send the op-code.
        commandOutputStream.sendInt(5); // op-code for "getStorageNames"

        //  Close command.
        commandOutputStream.endSendCommand(responseId);

        //  Open response.
        responseInputStream.beginRecvResponse(responseId);

        //  Receive any exception.
        final Exception exception = recvExceptionResponse();
        if (exception == null) {
            //  Receive the return value.
            final String ret0[] = new String[responseInputStream.recvInt()];
            // This uses the same length-prefixed layout as getStorageIds, with strings in place of
            // ints. For example, a count of 2 is followed by two strings.
            for (int i = 0; i < ret0.length; i++) {
                ret0[i] = responseInputStream.recvString();
            }

            //  Close response.
            responseInputStream.endRecvResponse(responseId);

            //  Return the return value.
            return ret0;
        } else {
            //  Close response.
            responseInputStream.endRecvResponse(responseId);

            //  Throw the exception.
            if (exception instanceof CommException) {
                throw (CommException)exception;
            }

            if (exception instanceof AppManagerServiceException) {
                throw (AppManagerServiceException)exception;
            }

            if (exception instanceof RuntimeException) {
                throw (RuntimeException)exception;
            }

            throw new IllegalStateException();
        }
    }

    // See super method.
    public int getAppState(int appId) throws CommException, AppManagerServiceException {

        //  Open command.
        int responseId = commandOutputStream.beginSendCommand(objectId);

        //  Send the op-code.
        commandOutputStream.sendInt(2); // op-code for "getAppState"

        //  Send the arguments.
        commandOutputStream.sendInt(appId);

        //  Close command.
        commandOutputStream.endSendCommand(responseId);

        //  Open response.
        responseInputStream.beginRecvResponse(responseId);

        //  Receive any exception.
        final Exception exception = recvExceptionResponse();
        // The single int state is read only after no exception has arrived.
        if (exception == null) {
            //  Receive the return value.
            final int ret0 = responseInputStream.recvInt();

            //  Close response.
            responseInputStream.endRecvResponse(responseId);

            //  Return the return value.
            return ret0;
        } else {
            //  Close response.
            responseInputStream.endRecvResponse(responseId);

            //  Throw the exception.
            if (exception instanceof CommException) {
                throw (CommException)exception;
            }

            if (exception instanceof AppManagerServiceException) {
                throw (AppManagerServiceException)exception;
            }

            if (exception instanceof RuntimeException) {
                throw (RuntimeException)exception;
            }

            throw new IllegalStateException();
        }
    }

    // See super method.
    public void removeMIDletSuite(String midletSuiteID) throws CommException,
            AppManagerServiceException {

        //  Open command.
        int responseId = commandOutputStream.beginSendCommand(objectId);

        //  Send the op-code.
        commandOutputStream.sendInt(10); // op-code for "removeMIDletSuite"

        //  Send the arguments.
        commandOutputStream.sendString(midletSuiteID);

        //  Close command.
        commandOutputStream.endSendCommand(responseId);

        //  Open response.
        responseInputStream.beginRecvResponse(responseId);

        //  Receive any exception.
        final Exception exception = recvExceptionResponse();
        // The call returns nothing, so only a possible exception is read from the response.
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

            if (exception instanceof AppManagerServiceException) {
                throw (AppManagerServiceException)exception;
            }

            if (exception instanceof RuntimeException) {
                throw (RuntimeException)exception;
            }

            throw new IllegalStateException();
        }
    }

    // See super method.
    public void removeMIDletSuite(int appId) throws CommException, AppManagerServiceException {

        //  Open command.
        int responseId = commandOutputStream.beginSendCommand(objectId);

        //  Send the op-code.
        commandOutputStream.sendInt(9); // op-code for "removeMIDletSuite"

        //  Send the arguments.
        commandOutputStream.sendInt(appId);

        //  Close command.
        commandOutputStream.endSendCommand(responseId);

        //  Open response.
        responseInputStream.beginRecvResponse(responseId);

        //  Receive any exception.
        final Exception exception = recvExceptionResponse();
        // The removeMIDletSuite overloads use op-code 9 for an int appId and 10 for a String suite
        // ID. The skeleton selects the overload by op-code alone.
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

            if (exception instanceof AppManagerServiceException) {
                throw (AppManagerServiceException)exception;
            }

            if (exception instanceof RuntimeException) {
                throw (RuntimeException)exception;
            }

            throw new IllegalStateException();
        }
    }

    // See super method.
    public String[] getInstalledAppList() throws CommException, AppManagerServiceException {

        //  Open command.
        int responseId = commandOutputStream.beginSendCommand(objectId);

        //  Send the op-code.
        commandOutputStream.sendInt(3); // op-code for "getInstalledAppList"

        //  Close command.
        commandOutputStream.endSendCommand(responseId);

        //  Open response.
        responseInputStream.beginRecvResponse(responseId);

        //  Receive any exception.
        final Exception exception = recvExceptionResponse();
        if (exception == null) {
            //  Receive the return value.
            final String ret0[] = new String[responseInputStream.recvInt()];
            // The layout matches getStorageNames: a count followed by that many strings, all
            // consumed before the response is closed.
            for (int i = 0; i < ret0.length; i++) {
                ret0[i] = responseInputStream.recvString();
            }

            //  Close response.
            responseInputStream.endRecvResponse(responseId);

            //  Return the return value.
            return ret0;
        } else {
            //  Close response.
            responseInputStream.endRecvResponse(responseId);

            //  Throw the exception.
            if (exception instanceof CommException) {
                throw (CommException)exception;
            }

            if (exception instanceof AppManagerServiceException) {
                throw (AppManagerServiceException)exception;
            }

            if (exception instanceof RuntimeException) {
                throw (RuntimeException)exception;
            }

            // This is reached only for a checked exception that this method does not declare.
            throw new IllegalStateException();
        }
    }
}
