/*
 * Calls HookInitiatedShutdown.run directly on the test thread, as the JVM would call a shutdown
 * hook. The tests show the order it keeps: run counts down the trigger latch first, then waits on
 * the finished latch, but for no longer than the set wait time. A fresh pair of latches per test
 * keeps the two cases apart.
 */
package com.sun.jme.toolkit.util.parmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;

/**
 * Runs the hook as the JVM would at exit.
 */
public class HookInitiatedShutdownTest {

    private final CountDownLatch trigger = new CountDownLatch(1);
    private final CountDownLatch finished = new CountDownLatch(1);

    private HookInitiatedShutdown hook(int waitTime) {
        HookInitiatedShutdown hook = new HookInitiatedShutdown();
        hook.setShutdownTriggerLatch(trigger);
        hook.setShutdownFinishedLatch(finished);
        hook.setShutdownWaitTime(waitTime);
        return hook;
    }

    @Test
    public void hookTriggersTheWorkAndWaitsUntilItFinished() throws Exception {
        // The work starts only after the hook releases the trigger and finishes 300 ms later, so
        // the hook must trigger before it waits.
        Thread work = new Thread(() -> {
            try {
                trigger.await();
                Thread.sleep(300);
                finished.countDown();
            } catch (InterruptedException e) {
                // ends the work
            }
        });
        work.start();
        long start = System.currentTimeMillis();
        hook(10000).run();
        long waited = System.currentTimeMillis() - start;
        assertEquals(0, finished.getCount());
        // The lower bound, 250 ms, allows for timer granularity around the 300 ms of work; staying
        // under 5000 shows that the hook returned when the work finished, not after its full 10000
        // ms.
        assertTrue("waited " + waited + " ms", waited >= 250 && waited < 5000);
    }

    @Test
    public void hookWaitsAtMostTheSetTime() {
        long start = System.currentTimeMillis();
        // Nothing counts down the finished latch, so run can return only when its 300 ms wait runs
        // out.
        hook(300).run();
        long waited = System.currentTimeMillis() - start;
        // The trigger is released even though no work listens for it.
        assertEquals(0, trigger.getCount());
        assertTrue("waited " + waited + " ms", waited >= 250 && waited < 5000);
    }
}
