package ch.veltavan.util.concurrent;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool that first grows up to its maximum pool size and only then queues tasks (in a queue
 * without limit). A plain {@link ThreadPoolExecutor} with an unbounded queue never grows beyond its
 * core size. Threads above the core size end after being idle for a minute.
 */
public class PooledAndQueuedExecutor extends ThreadPoolExecutor
{
  private static final long KEEP_ALIVE_SECONDS = 60;

  public PooledAndQueuedExecutor(int corePoolSize, int maximumPoolSize, ThreadFactory threadFactory)
  {
    super(corePoolSize, maximumPoolSize, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new GrowFirstQueue(), threadFactory,
            new QueueWhenSaturated());
    ((GrowFirstQueue) getQueue()).executor = this;
  }

  /**
   * @return the number of tasks waiting in the queue
   */
  public int getQueueSize()
  {
    return getQueue().size();
  }

  /**
   * Refuses a task while the pool may still grow and no thread is idle, so that the executor starts
   * a new thread for it.
   */
  private static final class GrowFirstQueue extends LinkedBlockingQueue<Runnable>
  {
    private static final long serialVersionUID = 1L;

    private transient ThreadPoolExecutor executor;

    @Override
    public boolean offer(Runnable task)
    {
      if (executor != null
              && executor.getPoolSize() < executor.getMaximumPoolSize()
              && executor.getActiveCount() >= executor.getPoolSize())
      {
        return false;
      }
      return super.offer(task);
    }

    private boolean queue(Runnable task)
    {
      return super.offer(task);
    }
  }

  /**
   * Queues a task that found no thread because the pool reached its maximum size meanwhile.
   */
  private static final class QueueWhenSaturated implements RejectedExecutionHandler
  {
    @Override
    public void rejectedExecution(Runnable task, ThreadPoolExecutor executor)
    {
      if (executor.isShutdown() || !((GrowFirstQueue) executor.getQueue()).queue(task))
      {
        throw new RejectedExecutionException("Task " + task + " rejected from " + executor);
      }
    }
  }
}
