package ch.veltavan.ivy.job;

import ch.veltavan.api.API;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The job queue handles repeated, non parallel execution of a certain job.
 * <p>
 * Scenario:<br>
 * A job cannot run more than once at one time. How ever, it might
 * be triggered often by other systems. If the job call shall be considered
 * as a user initiated action, and if it should not be skipped, it must
 * be executed one after another. This job queue will ensure that a
 * new queued job is only executed if the former queued job
 * finished it's execution. All this while the job queue is running a separate
 * job to execute the queue jobs.
 */
public class JobQueue
{
  private final Queue<IJob> queue = new ConcurrentLinkedQueue<>();
  private final Object executionNextJobLock = new Object();
  /**
   * Guarded by executionNextJobLock. It is true from scheduling a job until a finished run finds
   * the queue empty.
   */
  private boolean isAJobRunning = false;
  private final IJobManager jobManager;

  public JobQueue(IJobManager jobManager)
  {
    API.checkParameterNotNull(jobManager, "jobManager");
    this.jobManager = jobManager;
  }

  public void addJob(IJob job)
  {
    synchronized (executionNextJobLock)
    {
      // The check and the add share a lock with the hand-over step. This means a job cannot be
      // queued after the last poll and then never run.
      if (isAJobRunning)
      {
        queue.add(job);
      }
      else
      {
        isAJobRunning = true;
        jobManager.schedule(new QueueJob(job)).once();
      }
    }
  }

  private class QueueJob implements IJob
  {
    private final IJob job;

    public QueueJob(IJob job)
    {
      this.job = job;
    }

    @Override
    public String getName()
    {
      return job.getName();
    }

    @Override
    public String getDescription()
    {
      return job.getDescription();
    }

    @Override
    public void execute()
    {
      try
      {
        job.execute();
      }
      finally
      {
        // Runs in finally, so a failing job still hands over to the next one. Without this the
        // flag stays true and every later job waits forever.
        synchronized (executionNextJobLock)
        {
          IJob nextJob = queue.poll();
          if (nextJob != null)
          {
            // Only one QueueJob is scheduled at a time, so queued jobs run in insertion order and
            // never in parallel.
            jobManager.schedule(new QueueJob(nextJob)).once();
          }
          else
          {
            isAJobRunning = false;
          }
        }
      }
    }
  }
}
