package ch.veltavan.ivy.job;

import ch.veltavan.ivy.job.cron.CronExpression;
import ch.veltavan.ivy.job.impl.JobManager;

import java.time.Duration;
import java.time.LocalTime;

/**
 * The next step of the schedule builder
 * <p>
 * This builder will finally setup a job schedule.
 * </p>
 */
public final class Schedule
{
  private final JobManager manager;
  private final IJob job;

  /**
   * Requires the JobManager implementation, not just IJobManager.
   */
  public Schedule(JobManager manager, IJob job)
  {
    this.manager = manager;
    this.job = job;
  }

  /**
   * Executes this job once, immediately
   */
  public void once()
  {
    // Every builder end step delegates to one of the deprecated JobManager methods.
    manager.executeOnce(job);
  }

  public void daily(LocalTime time)
  {
    manager.executeDaily(job, time);
  }

  public void cron(CronExpression cron)
  {
    manager.executeCron(job, cron);
  }

  /**
   * The same delay is the initial wait and, after between(), also the interval.
   */
  public Delay withDelay(Duration delay)
  {
    return new Delay(delay);
  }

  /**
   * The next step of the schedule builder
   */
  public final class Delay
  {
    private final Duration delay;

    public Delay(Duration delay)
    {
      this.delay = delay;
    }

    /**
     * Invokes this job once - after the delay, once
     */
    public void once()
    {
      manager.executeOnceWithFixedDelay(job, delay);
    }

    /**
     * Continue building to perodical schedule
     * @return between
     */
    public Between between()
    {
      return new Between();
    }

    /**
     * Setup the interval between job execution
     * Note:
     * Initial execution will be after the delay, periodically after too
     */
    public final class Between
    {
      /**
       * Invokes the job each interval. A next execution of a job starts
       * after the former job has begin execution.
       * <p>
       * Scenario:
       * The "starts" scheduling mechanism is mainly suited for jobs, that
       * need to be triggered within a very specific time frame. For instance
       * if a daily job shall only be triggered at 2 o'clock in the night and the
       * trigger interval is a day, this works nicely and no job invocation is
       * skipped or executed twice. Further such jobs tend to have shorter execution
       * times.
       * </p>
       */
      public void starts()
      {
        // Fixed rate: the interval is counted between starts, whatever the job's duration.
        manager.executePeriodicallyAtFixedRate(job, delay);
      }

      /**
       * Invokes the job each interval. A next execution of a job
       * starts after the former job has finished execution. The former
       * job scheduling mechanism is mainly suited if a series of jobs shall
       * be triggered repeatedly without overlapping the job executions.
       * <p>
       * Scenario:
       * The "endToStart" scheduling might be suited for jobs that synchronize
       * with another system and need a variable amount of time to complete the
       * synchronization.
       * </p>
       */
      public void endToStart()
      {
        // Fixed delay: the interval is counted from the end of one run to the start of the next.
        manager.executePeriodicallyWithFixedDelay(job, delay);
      }
    }
  }
}
