/*
 * Starts managers on a fixed thread pool, with each start running under Sudo through a wrapping
 * callable, and keeps their futures so callers can surface failures later. startAsync submits the
 * work. checkForErrorInAsyncStartedManagers rethrows the failures of finished starts and drops
 * those tasks from the queue. awaitAllStarted then blocks on the remaining ones, and shutdown
 * interrupts the pool.
 */
package ch.veltavan.ivy.server.internal.startup;

import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.security.exec.Sudo;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

public class AsyncStarter
{

  /**
   * A concurrent deque lets tasks be removed inside the for-each loops below without a
   * ConcurrentModificationException.
   */
  private final Collection<FutureTask<Void>> futureTasks = new ConcurrentLinkedDeque<>();
  private final ThreadFactory threadFactory = new BasicThreadFactory.Builder().namingPattern("async-starter-thread-%d").build();
  /**
   * The pool size is twice the processor count, e.g. 8 threads on 4 cores.
   */
  private final ExecutorService threadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2, threadFactory);
  private final ManagerStarter starter;

  private final List<IManager> managers;

  public AsyncStarter(ManagerStarter starter, List<IManager> managers)
  {
    this.starter = starter;
    this.managers = managers;
  }
  
  public void startAsync(IManager manager)
  {
    FutureTask<Void> startManager = new FutureTask<>(new ExecuteAsSystemCallable(() -> 
      {
        starter.start(manager);
        return null;
      }));
    threadPool.execute(startManager);
    // The task is recorded only after submission, so a check running in between does not yet see
    // it.
    futureTasks.add(startManager);
  }

  void managerStarted(IManager startedManager) {}

  public void checkForErrorInAsyncStartedManagers() throws InterruptedException, ExecutionException
  {
    for (FutureTask<Void> task : futureTasks)
    {
      if (task.isDone())
      {
        // Removing the task before get means a failed start is reported once, and later checks do
        // not throw again for it.
        futureTasks.remove(task);
        task.get();
      }
    }
  }

  public void awaitAllStarted() throws InterruptedException, ExecutionException
  {
    checkForErrorInAsyncStartedManagers();
    for (FutureTask<Void> task : futureTasks)
    {
      // Blocks until each remaining start finishes; the first failure ends the wait with
      // ExecutionException and leaves later tasks unchecked.
      task.get();
    }
  }

  public void shutdown()
  {
    // Interrupts running starts and discards queued ones without running them.
    threadPool.shutdownNow();
  }

  private class ExecuteAsSystemCallable<V> implements Callable<V>
  {
    private Callable<V> executedAsSystem;

    public ExecuteAsSystemCallable(Callable<V> executedAsSystem)
    {
      this.executedAsSystem = executedAsSystem;
    }

    @Override
    public V call() throws Exception
    {
      return Sudo.call(executedAsSystem);
    }
  }
}
