package com.sun.jme.toolkit.examples;

import com.sun.jme.toolkit.util.parmon.HookInitiatedShutdown;

import java.util.concurrent.CountDownLatch;

/**
 * Example: when the JVM exits, {@link HookInitiatedShutdown} triggers the clean-up work and holds
 * the exit until the work has finished, at most five seconds.
 */
public class ShutdownHookExample {

    public static void main(String[] args) {
        final CountDownLatch trigger = new CountDownLatch(1);
        final CountDownLatch finished = new CountDownLatch(1);
        HookInitiatedShutdown hook = new HookInitiatedShutdown();
        hook.setShutdownTriggerLatch(trigger);
        hook.setShutdownFinishedLatch(finished);
        hook.setShutdownWaitTime(5000);
        hook.start();

        Thread cleanUp = new Thread(() -> {
            try {
                trigger.await();
                System.out.println("Shutdown triggered, saving the work...");
                Thread.sleep(1000);
                System.out.println("Work saved.");
                finished.countDown();
            } catch (InterruptedException e) {
                System.out.println("Interrupted.");
            }
        });
        cleanUp.setDaemon(true);
        cleanUp.start();
        System.out.println("Main thread ends, the JVM exits.");
    }
}
