package com.sun.jme.toolkit.bootstrap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Namespace for the "Main" entry point. It starts an optional init module,
 * installs an optional root object, registers the bootstrap objects and then
 * starts the configured modules before calling {@link #main(String[])}.
 */
public abstract class MainNamespace extends Namespace implements MainNamespaceMBean
{
  private static final Logger      LOGGER = Logger.getLogger(MainNamespace.class);

  /**
   * System property naming the root object to install.
   */
  protected static final String ROOT_OBJECT_PROPERTY = "root.object";

  /**
   * System property naming the module that is started before anything else.
   */
  protected static final String INIT_MODULE_PROPERTY = "init.module";

  /**
   * Optional system property holding the list of modules to start.
   */
  protected static final String MODULES_PROPERTY = "modules";

  /**
   * System property naming the single module to start when
   * {@link #MODULES_PROPERTY} is unset.
   */
  protected static final String PROCESS_PROPERTY = "process";

  protected CountDownLatch shutdownLatch;
  protected CountDownLatch shutdownFinished;
  protected AtomicInteger  returnCode;

  /**
   * Starts the init module, installs the root object, registers the bootstrap
   * objects in this namespace and then runs the modules and
   * {@link #main(String[])}.
   *
   * @param args list of arguments
   *
   * @return the return code
   *
   * @throws Exception if there is some bootstrapping problem. Checked exceptions
   * thrown by sub-classes are also passed along.
   */
  int run(String[] args) throws Exception {
    Batch initBatch;

    // The init module starts before the root object is installed and before anything is
    // registered. Its batch is stopped only after all other modules have been stopped.
    initBatch = startInitModule();
    installRootObject();

    shutdownLatch = new CountDownLatch(1);
    shutdownFinished = new CountDownLatch(1);
    returnCode = new AtomicInteger();

    registerSingleObject(this, "main-namespace");
    registerSingleObject(container, "container");
    registerSingleObject(shutdownLatch, "shutdown-latch");
    registerSingleObject(shutdownFinished, "shutdown-finished");
    registerSingleObject(returnCode, "return-code");
    registerSingleObject(System.out, "stdout");
    registerSingleObject(System.err, "stderr");
    registerSingleObject(System.in, "stdin");
    // A separate ArrayList, so changes made through the registered "args" list never reach the
    // args array.
    registerSingleObject(new ArrayList<String>(Arrays.asList(args)), "args");

    try {
      try {
        runModules(args);
      }
      finally {
        if(initBatch != null) {
          initBatch.stopObjects();
        }
      }
    }
    finally {
      // This is in the outer finally so that anything waiting on "shutdown-finished" is released
      // even when a module, main() or stopping the init batch throws.
      shutdownFinished.countDown();
    }

    // Stays 0 unless something holding the registered "return-code" sets it.
    return returnCode.get();
  }

  /**
   * If the system property {@link #ROOT_OBJECT_PROPERTY} is set, installs the
   * root object it names.
   *
   * @throws NamingException
   */
  private void installRootObject() throws NamingException {
    String rootObjectClassName;
    rootObjectClassName = System.getProperty(ROOT_OBJECT_PROPERTY);
    if (rootObjectClassName != null) {
      installRootObject(rootObjectClassName);
    }
  }

  /**
   * Starts the module named by {@link #INIT_MODULE_PROPERTY}, if set.
   *
   * @return the started batch, or null if the property is unset
   */
  Batch startInitModule() throws Exception {
    String initModule;
    Batch  initBatch;

    initBatch  = null;
    initModule = System.getProperty(INIT_MODULE_PROPERTY);
    if (initModule != null) {
      initBatch = startBatch(initModule, System.getProperties());
    }

    return initBatch;
  }

  /**
   * Starts the modules listed in {@link #modulesList()} and then calls
   * {@link #main(String[])}. Finally, in a finally block, it shuts down
   * all of the started modules (even if main() throws).
   *
   * @param args  arguments passed to main()
   * @throws Exception wrapping anything thrown while starting or running
   */
  void runModules(String[] args) throws Exception {
    int     index;
    List     modules;
    Batch[] loadedModules;

    modules       = modulesList();
    loadedModules = new Batch[modules.size()];
    index         = 0;

    try {
      for(Iterator iter = modules.iterator(); iter.hasNext(); ) {
        // The index is incremented before startBatch runs. If a start throws, its slot stays null
        // and still counts in index.
        loadedModules[index++] = startBatch((String)iter.next(), System.getProperties());
      }

      // Start running with a set of deployed modules, now call the possibly
      // overridden main method for sub-classes to do whatever.
      main(args);
    }
    catch(Throwable throwable) {
      // Every Throwable, Errors included, is logged and then rethrown wrapped in a checked
      // Exception.
      LOGGER.error(throwable, throwable);
      throw new Exception(throwable);
    }
    finally {
      // Stop the started batches in reverse order.
      while(--index >= 0) {
        // Skips the slot of a batch whose start threw.
        if (loadedModules[index] != null) {
          loadedModules[index].stopObjects();
        }
      }
    }
  }

  /**
   * Body of the "main" entry point, implemented by subclasses. It is called
   * after the modules have been started.
   */
  protected abstract void main(String [] args) throws Exception;

  // implements is specified by the MainNamespaceMBean interface
  @Override
  public void shutdown() {
    // Releases whatever waits on the registered "shutdown-latch". Calling this again has no
    // further effect.
    shutdownLatch.countDown();
  }

  /**
   * Returns the non-null List of the modules that will be deployed.
   * <p>
   * If the system property {@link #MODULES_PROPERTY} is set, it is parsed
   * into the list. Otherwise the list holds only the value of the mandatory
   * system property {@link #PROCESS_PROPERTY}.
   * </p>
   */
  static List<String> modulesList() {
    String modulesProp;
    String defaultProp;

    modulesProp = System.getProperty(MODULES_PROPERTY);
    if (modulesProp != null) {
      return StringUtils.parseList(modulesProp);
    }

    // Fall back to the single module named by the process property.
    defaultProp = StringUtils.mandatorySystemPropertyValue(
            PROCESS_PROPERTY);

    // This list has a fixed size.
    return Arrays.asList(new String[] { defaultProp });
  }
}
