/*
 * Registers itself as a JVM shutdown hook that counts down a trigger latch to signal other code,
 * then waits up to a set number of milliseconds on a finished latch. Both latches must be set
 * before the hook runs.
 */
package com.sun.jme.toolkit.util.parmon;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public final class HookInitiatedShutdown implements Runnable {
	private static final Logger LOGGER = Logger
		.getLogger(HookInitiatedShutdown.class);

	private CountDownLatch shutdownTriggerLatch;
	private CountDownLatch shutdownFinishedLatch;

	/**
	 * Milliseconds; a value of zero or less makes run return without waiting.
	 */
	private int shutdownWaitTime;
	
	public void start() {
		// Each call registers another hook thread.
		final Thread shutdownHook = new Thread(this);
		Runtime.getRuntime().addShutdownHook(shutdownHook);
	}
	
	public void setShutdownTriggerLatch(final CountDownLatch shutdownTriggerLatch) {
		this.shutdownTriggerLatch = shutdownTriggerLatch;
	}
	
	public void setShutdownFinishedLatch(final CountDownLatch shutdownFinishedLatch) {
		this.shutdownFinishedLatch = shutdownFinishedLatch;
	}
	
	public void setShutdownWaitTime(final int shutdownWaitTime) {
		this.shutdownWaitTime = shutdownWaitTime;
	}
	
	public void run() {
		LOGGER.debug("Shutting down.");
		shutdownTriggerLatch.countDown();
		
		try {
			// Returns early once the finished latch reaches zero; on timeout, shutdown simply
			// continues.
			shutdownFinishedLatch.await(shutdownWaitTime, 
					TimeUnit.MILLISECONDS);
		} catch (final InterruptedException e) {
			// Do nothing.
		}
	}
}
