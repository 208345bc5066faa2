package ch.veltavan.util.concurrent;

import ch.veltavan.log.Logger;

import java.util.concurrent.ThreadFactory;

/**
 * Thread factory that ensures the context class loader (CCL) of every new thread is the default one,
 * i.e. the context class loader of the thread that created this factory.
 * <p>
 * If a thread created by the parent factory has a different CCL, this is logged on debug level
 * and the CCL is reset to the default.
 * </p>
 *
 */
public class SetCclToDefaultThreadFactory implements ThreadFactory
{
  private static final Logger LOGGER = Logger.getPackageLogger(SetCclToDefaultThreadFactory.class);
  private final ThreadFactory parent;
  private final ClassLoader defaultContextClassLoader;

  public SetCclToDefaultThreadFactory(ThreadFactory parent)
  {
    this.parent = parent;
    // Captured from the thread that builds the factory, not from the thread later calling
    // newThread.
    defaultContextClassLoader = Thread.currentThread().getContextClassLoader();
  }
  
  @Override
  public Thread newThread(Runnable r)
  {
    Thread thread = parent.newThread(r);
    ClassLoader ccl = thread.getContextClassLoader();
    // Reference comparison: any other loader instance is replaced, whatever it loads.
    if (ccl != defaultContextClassLoader) // if it does not match log out for more check
    {
      // new Exception() is passed only so the log entry carries the stack trace of the caller
      // requesting the thread.
      LOGGER.debug("Context class loader of pooled thread ''{0}'' is set to ''{1}''.\nCurrent thread ccl is ''{2}''.\nSetting context class loader to default ''{3}''", new Exception(), new Object[] {thread.getName(), thread.getContextClassLoader(), Thread.currentThread().getContextClassLoader(), defaultContextClassLoader});
      thread.setContextClassLoader(defaultContextClassLoader);
    }
    return thread;
  }
}
