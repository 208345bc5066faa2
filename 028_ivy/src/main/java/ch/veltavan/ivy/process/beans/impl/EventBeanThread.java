/*
 * Wraps one bound Runnable in a restartable Java thread and tracks its lifecycle as a State that
 * is read and written under the object's monitor. start() launches a fresh thread named after the
 * bean descriptor. run() executes the runnable inside Sudo, an application context, a process
 * model version context and the application's web-app class loader, and records any Throwable.
 * stop() interrupts the thread, waits up to JOIN_TIMEOUT, and then reads the state run() left to
 * tell whether the thread ended.
 */
package ch.veltavan.ivy.process.beans.impl;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.di.ApplicationContext;
import ch.veltavan.ivy.application.restricted.di.ProcessModelVersionContext;
import ch.veltavan.ivy.application.restricted.loader.IvyWebAppClassLoaderProvider;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.util.IvyRuntimeException;
import ch.veltavan.util.context.ThreadContextClassLoaderContext;

import com.axonivy.jmx.MComposite;
import com.axonivy.jmx.MItem;

import java.util.EnumSet;

@MComposite
public final class EventBeanThread
{
  private final EventBeanInfo info;
  private final Runnable runnable;
  /**
   * Replaced on each start and null before the first one, so getJavaThreadId returns null and
   * toString prints no id until then.
   */
  private Thread thread;
  /**
   * Kept after the thread ends so JMX can still read it, and cleared when a new run begins.
   */
  private Throwable lastError;
  private State state = State.BOUND;

  /**
   * The usual path is BOUND, RUNNING, STOPPING, STOPPED_NORMAL. A runnable that returns by itself
   * while RUNNING ends as STOPPED_UNEXPECTED, and one that throws ends as STOPPED_WITH_ERROR.
   * STOPPING_TIMEOUT can still become a stopped state if the thread finishes later.
   */
  public enum State
  {
    BOUND // not yet started
    , RUNNING // happy path
    , STOPPING // interrupted but is stopping
    , STOPPING_TIMEOUT // did not stop
    , STOPPED_NORMAL // stopped normally
    , STOPPED_UNEXPECTED // stopped without interrupt
    , STOPPED_WITH_ERROR // error within run() state
    ;

    boolean isStartable()
    {
      return false;
    }
    
  }

  /**
   * States in which run() has not begun or has already reached its finally block, so creating a
   * new thread cannot leave two live threads for one object.
   */
  static final EnumSet<State> STARTABLE = EnumSet.of(State.BOUND, State.STOPPED_NORMAL, State.STOPPED_UNEXPECTED, State.STOPPED_WITH_ERROR);
  /**
   * Set only by run()'s finally block; stop() checks them after the join to see whether the thread
   * ended in time.
   */
  private static final EnumSet<State> STOPPED = EnumSet.of(State.STOPPED_NORMAL, State.STOPPED_UNEXPECTED, State.STOPPED_WITH_ERROR);

  public EventBeanThread(EventBeanInfo info, Runnable runnable)
  {
    this.info = info;
    this.runnable = runnable;
  }

  /**
   * The method is synchronized as a whole, so run() on the new thread cannot enter its
   * synchronized finally block before state is set to RUNNING.
   */
  synchronized void start()
  {
    // Each start creates a fresh Thread. The state becomes RUNNING here, so a stop() or start()
    // that comes before run() executes already sees the thread as running.
    if (STARTABLE.contains(state))
    {
      thread = new Thread(this::run);
      thread.setName(info.getBeanDescriptor());
      thread.start();
      state = State.RUNNING;
    }
    else if (state == State.STOPPING_TIMEOUT)
    {
      // A thread that ignored the last interrupt is left alone rather than started a second time.
      info.getRuntimeLog().warn("Thread ''{0}'' is still running. Will not restart it.", this);
    }
    else
    {
      // Reached for RUNNING or STOPPING, for example when start() is called twice without a stop()
      // in between.
      throw new IllegalStateException("Cannot start '"+this+"' in state "+state);
    }
  }

  /**
   * The monitor is released during the join because run() needs it in its finally block to record
   * the final state. Holding it would make every join wait the full timeout.
   */
  void stop()
  {
    try
    {
      synchronized(this)
      {
        if (STOPPED.contains(state))
        {
          info.getRuntimeLog().warn("Thread ''{0}'' has already stopped", this);
          return;
        }
        else if (state != State.RUNNING)
        {
          // BOUND has no thread yet, and STOPPING or STOPPING_TIMEOUT was already interrupted by
          // an earlier stop(), so this returns quietly.
          return;
        }
        state = State.STOPPING;
      }
      // The runnable must react to the interrupt flag, otherwise this call blocks for the full 5
      // seconds.
      thread.interrupt();
      thread.join(EventBeanThreads.JOIN_TIMEOUT.toMillis());
      synchronized(this)
      {
        // run() already recorded STOPPED_NORMAL or another stopped state, so the thread ended
        // within the timeout.
        if (STOPPED.contains(state))
        {
          return;
        }
        state = State.STOPPING_TIMEOUT;
        info.getRuntimeLog().warn("Cannot stop thread ''{0}''", this);
      }
    }
    catch (InterruptedException ex)
    {
      // Restores the caller's interrupt flag before wrapping the exception; state stays STOPPING
      // in this case.
      Thread.currentThread().interrupt();
      throw new IvyRuntimeException(ex);
    }
  }


  @MItem(description = "The state of the thread")
  synchronized
  State getState()
  {
    return state;
  }

  Runnable getRunnable()
  {
    return runnable;
  }

  synchronized
  boolean isStartable()
  {
    return STARTABLE.contains(state);
  }

  @MItem(description = "The last error the thread has thrown")
  synchronized
  Throwable getLastError()
  {
    return lastError;
  }

  @MItem(description = "The id of the java thread")
  synchronized
  Long getJavaThreadId()
  {
    if (thread == null)
    {
      return null;
    }
    return Long.valueOf(thread.threadId());
  }

  @MItem(description = "The name of the thread")
  synchronized
  String getName()
  {
    return info.getBeanDescriptor();
  }

  /**
   * Body of the thread created in start(). It catches every Throwable so a failing runnable is
   * logged and recorded; the finally block then maps the outcome to a stopped state.
   */
  public void run()
  {
    try
    {
      synchronized(this)
      {
        // Needed because the same object can be started again after an earlier failed run.
        lastError = null;
      }
      Sudo.run(this::runAsSystem);
    }
    catch (Throwable ex)
    {
      info.getRuntimeLog().error("Thread ''{0}'' has stopped unexpected", ex, this);
      synchronized(this)
      {
        lastError = ex;
      }
    }
    finally
    {
      synchronized(this)
      {
        // An error takes precedence. Otherwise, a runnable that returns after stop() set STOPPING
        // ends as STOPPED_NORMAL, and one that returns while still RUNNING ends as
        // STOPPED_UNEXPECTED.
        if (lastError != null)
        {
          state = State.STOPPED_WITH_ERROR;
        }
        else if (state == State.RUNNING)
        {
          state = State.STOPPED_UNEXPECTED;
        }
        else
        {
          state = State.STOPPED_NORMAL;
        }
      }
    }
  }

  /**
   * Each of these private steps wraps the next in one more context. The runnable finally runs
   * under Sudo with application, process model version and class loader set, nested in that order.
   */
  private void runAsSystem()
  {
    new ApplicationContext(getApplication()).runInContext(this::runInApplication);
  }

  private void runInApplication()
  {
    new ProcessModelVersionContext(getPmv()).runInContext(this::runInPmv);
  }

  private void runInPmv()
  {
    ClassLoader cl = getThreadContextClassLoader();
    new ThreadContextClassLoaderContext(cl).runInContext(this::runInClassLoader);
  }

  /**
   * Looks up the class loader through the global injector again on every run.
   */
  private ClassLoader getThreadContextClassLoader()
  {
    return DiCore.getGlobalInjector().getInstance(IvyWebAppClassLoaderProvider.class).get(getApplication());
  }

  private void runInClassLoader()
  {
    runnable.run();
  }

  private IProcessModelVersion getPmv()
  {
    return info.getProcessModelVersion();
  }

  private IApplication getApplication()
  {
    return getPmv().getApplication();
  }

  /**
   * Used in this class's log messages; threadId is left empty before the first start.
   */
  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("EventBeanThread [state = ");
    builder.append(state);
    builder.append(", name=");
    builder.append(info.getBeanDescriptor());
    builder.append(", threadId=");
    if (thread != null)
    {
      builder.append(thread.threadId());
    }
    builder.append("]");
    return builder.toString();
  }
}
