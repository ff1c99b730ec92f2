/*
 * Client-side proxy that forwards a bundle state notification to a remote object and rethrows any
 * exception the remote side reports back.
 */
package com.sun.jme.services.bundlemanager.stubs;

import com.sun.jme.remoting.BasicObjectStub;
import com.sun.jme.remoting.CommException;
import com.sun.jme.services.bundlemanager.BundleStateObserver;

public final class BundleStateObserverStub extends BasicObjectStub implements BundleStateObserver {

	@Override
	public void handleBundleEvent(long stateBits) throws CommException {
		int commandId = commandOutputStream.beginSendCommand(objectId);
		// The receiver must read this int and then the long, in this order.
		commandOutputStream.sendInt(0);
		commandOutputStream.sendLong(stateBits);

		commandOutputStream.endSendCommand(commandId);
		
		responseInputStream.beginRecvResponse(commandId);
		Exception exception = recvExceptionResponse();
		
		if (exception == null) {
			responseInputStream.endRecvResponse(commandId);
			return;
		}

		// The response is closed before throwing, so the stream is not left mid-reply.
		responseInputStream.endRecvResponse(commandId);

		if (exception instanceof CommException) {
			throw (CommException)exception;
		}
		if (exception instanceof RuntimeException) {
			throw (RuntimeException)exception;
		}
		
		// Checked exceptions other than CommException cannot be thrown from this method, so they
		// become an IllegalStateException.
		throw new IllegalStateException();
	}

}
