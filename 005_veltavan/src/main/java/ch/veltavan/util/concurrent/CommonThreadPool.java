package ch.veltavan.util.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;

/**
 * Manages the one common fork join pool.
 */
public class CommonThreadPool
{
  /**
   * Set once in the static initializer, so instance() always returns the same executor.
   */
  private static ExecutorService executor;
  static
  {
    // with a security manager a dedicated pool is used instead of the JDK common pool
    if (System.getProperty("java.security.manager") == null)
    {
      executor = ForkJoinPool.commonPool();
    }
    else
    {
      // Created once per loading of this class; its parallelism defaults to the number of
      // available processors.
      executor = new ForkJoinPool();
    }
  }

  /**
   * Returns the singleton instance of the Ivy thread pool.
   * <p>
   * Care about exceptions inside a forked task, as they get not seen on the outside.
   * And check {@link ch.veltavan.util.concurrent.SetCclToDefaultThreadFactory} for problems if this pool
   * is used for classloader related tasks.
   * </p>
   * @return the single and global ExecutorService
   */
  public static ExecutorService instance()
  {
    return executor;
  }
}
