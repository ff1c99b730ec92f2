package com.sun.jme.toolkit.vm;

import com.sun.kvem.Lime;
import com.sun.kvem.environment.ChildProcess;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * A class which is used to launch the Java VM process with a set of
 * parameters.
 */
public class Launcher implements Runnable, ProcessLauncher {
    
    private static final Logger LOGGER = Logger.getLogger(Launcher.class);
    
    /** The thread the Java VM executable is run from. */
    private transient Thread thread;
    
    /** The parameters to pass to the Java VM executable. */
    private transient List<String> argList = new ArrayList<String>();
    
    /**
     * Used to block until the creation of the Java VM process is
     * complete.
     */
    private transient CountDownLatch startupLatch;
    
    /**
     * Used to block until the execution of the Java VM process is
     * complete.
     */
    private transient CountDownLatch shutdownLatch;
    
    /**
     * The return code produced by the Java VM process when it is
     * destroyed.
     */
    private transient AtomicInteger returnCode;
    
    /** The process used to execute the Java VM executable. */
    private transient Process kvmProcess;
    
    /** The number of milliseconds to wait until forcing a shutdown. */
    private static final int TIMEOUT = 3000;
    
    /**
     * The path to the executable which will be executed.
     */
    private File executable;
    
    private String workingDirectory;
    
    private Lime lime;
    
    private KVMDeviceInterface deviceInterface;
    
    public void setReturnCode(AtomicInteger returnCode) {
        this.returnCode = returnCode;
    }
    
    public void setLime(Lime lime) {
        this.lime = lime;
    }
    
    public void setDeviceInterface(KVMDeviceInterface deviceInterface) {
        this.deviceInterface = deviceInterface;
    }
    
    /**
     * Set the path to the executable which will be executed.
     *
     * @param executable the path to the executable which will be
     * executed.
     */
    public void setExecutable(File executable) {
        this.executable = executable;
    }
    
    public void setWorkingDirectory(String workingDirectory) {
        this.workingDirectory = workingDirectory;
    }
    
    /**
     * Set the latch used to block until the executable completes
     * execution.
     *
     * @param shutdownLatch the latch used to block until the
     * executable completes execution.
     */
    public void setShutdownLatch(CountDownLatch shutdownLatch) {
        this.shutdownLatch = shutdownLatch;
    }
    
    /**
     * Must be called before start(), since runKVM counts this latch down.
     */
    public void create() {
        startupLatch = new CountDownLatch(1);
    }
    
    public void destroy() {
        startupLatch = null;
    }
    
    public OutputStream getOutputStream() throws InterruptedException {
        startupLatch.await();
        return kvmProcess.getOutputStream();
    }
    
    public void appendArgument(String argument){
        argList.add(argument);
    }
    
    public void prependArgument(String argument){
        argList.add(0, argument);
    }
    
    public void appendArguments(Collection<String> collection){
        argList.addAll(collection);
    }
    
    public void prependArguments(Collection<String> collection){
        // The collection goes in as one block, keeping its own order, ahead of the existing
        // arguments.
        argList.addAll(0, collection);
    }
    
    /**
     * Start the execution of the executable.
     *
     * @throws java.io.IOException if there is a problem starting the
     * executable.
     */
    public void start() throws IOException {
        thread = new Thread(this, "VM Executor");
        thread.start();
    }
    
    /**
     * Stop the execution of the executable.
     */
    public void stop() {
        // The process is destroyed before the interrupt, so the executor thread leaves its wait
        // loop through the cleared field.
        stopKVM();
        thread.interrupt();
        thread = null;
    }
    
    /**
     * Execute the Java VM executable, followed by the arguments in
     * the order they appear in the internal list, then store the
     * return code and count down on the shutdown latch.
     */
    public void run(){
        LOGGER.debug("Running the VM, argv = " + argList);
        LOGGER.debug("Using executable: " + executable);
        final int retVal = runKVM(executable.getAbsolutePath(),
                argList.toArray(new String[argList.size()]), null, workingDirectory);
        LOGGER.debug("VM returned " + retVal);
        returnCode.set(retVal);
        shutdownLatch.countDown();
    }
    
    public int runKVM(String executablePath, String[] arguments,
            String[] environment, String workingDirectory) {
        try {
            // mkdirs creates missing parent directories; an existing directory is left as it is.
            File wd = new File(workingDirectory);
            wd.mkdirs();
            kvmProcess = new ChildProcess(
                    lime.runClient(executablePath, arguments, environment, wd));
            // Releases callers blocked in getOutputStream; it is reached only after the child
            // process has been created, so kvmProcess is non-null for them.
            startupLatch.countDown();
            for (;;) {
                try {
                    // kvmProcess is read again on every pass, so when stopKVM clears the field the
                    // next call throws NullPointerException and this returns 0.
                    return kvmProcess.waitFor();
                } catch (InterruptedException e) {
                    // do nothing, wait...
                } catch (NullPointerException e) {
                    // another thread is terminating us, so return normally.
                    return 0;
                }
            }
        } catch (IOException ioe) {
            System.err.println("Error running executable " + executablePath);
            ioe.printStackTrace();
            // Callers blocked in getOutputStream are released too; kvmProcess is null for them.
            startupLatch.countDown();
        } finally {
            // Runs on every exit path; disconnectLime clears lime, so a later call from stopKVM
            // does nothing.
            disconnectLime();
        }
        return 1; // did not finish normally
    }
    
    /**
     * Asynchronous shutdown request: after a timeout, releases the
     * shutdown latch.
     */
    public void shutdown() {
        new Thread("VM Shutdown") {
            public void run() {
                try {
                    // Waiters on the shutdown latch are released after TIMEOUT even if the process
                    // has not exited; a countDown from run() afterwards has no further effect.
                    Thread.sleep(TIMEOUT);
                    LOGGER.debug("Forcing the VM to shut down");
                    shutdownLatch.countDown();
                } catch (InterruptedException ignore) {
                    // do nothing, since this is a best-effort thread
                }
            }
        }.start();
    }
    
    /**
     * Close any resources which the Launcher may need in
     * execution---it is now no longer usable.
     */
    protected synchronized void finalize() {
        stopKVM();
    }
    
    public synchronized void stopKVM() {
        if (kvmProcess != null) {
            LOGGER.debug("Destroying VM process");
            kvmProcess.destroy();
            kvmProcess = null;
        }
        disconnectLime();
    }
    
    /**
     * Disconnects from Lime server and finalizes the window system.
     */
    private synchronized void disconnectLime() {
        if (lime != null) {
            LOGGER.debug("Disconnecting Lime");
            lime.disconnect();
            // The window system is finalized under the Lime lock, and lime is then cleared so this
            // happens at most once per Launcher.
            synchronized (lime.getLock()) {
                if (deviceInterface != null) {
                    deviceInterface.finalizeWindowSystem();
                }
            }
            lime = null;
        }
    }
    
}
