package ch.veltavan.ivy.job;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.job.cron.CronExpression;
import ch.veltavan.ivy.job.impl.JobManager;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.util.context.IExecutionContext;

import com.google.inject.ImplementedBy;

import java.time.Duration;
import java.time.LocalTime;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * The job manager takes care of scheduling jobs
 */
@ImplementedBy(JobManager.class)
public interface IJobManager extends IManager
{
  /**
   * setups a new schedule
   * @param job the job to schedule
   * @return the new schedule
   */
  Schedule schedule(IJob job);

  /**
   * Schedule calls these methods; callers should build schedules through schedule(job) instead.
   */
  @Deprecated
  void executeOnce(IJob job);
  @Deprecated
  void executeOnceWithFixedDelay(IJob job, Duration delay);
  @Deprecated
  void executePeriodicallyWithFixedDelay(IJob job, Duration delay);
  @Deprecated
  void executePeriodicallyAtFixedRate(IJob job, Duration rate);
  @Deprecated
  default void executeOnceWithFixedDelay(IJob job, long delayInMillis)
  {
    executeOnceWithFixedDelay(job, Duration.ofMillis(delayInMillis));
  }
  @Deprecated
  default void executePeriodicallyAtFixedRate(IJob job, long rateInMillis)
  {
    executePeriodicallyAtFixedRate(job, Duration.ofMillis(rateInMillis));
  }
  @Deprecated
  void executeDaily(IJob job, LocalTime time);
  @Deprecated
  void executeCron(IJob job, CronExpression cron);

  void cancelJob(IJob job);

  void addJobExecutionContext(IExecutionContext context);

  void removeJobExecutionContext(IExecutionContext context);

  IJob findScheduledJob(String jobName);

  /**
   * Gives the next execution time of a scheduled job.
   */
  ScheduleInfo scheduleInfoFor(IJob job);

  List<IJob> getScheduledJobs();

  void addListener(JobManagerListener listener);

  default void stopJobs()
  {
    // With no argument, the timeout is Duration.ZERO.
    stopJobs(Duration.ZERO);
  }

  void stopJobs(Duration timeout);

  /**
   * Starts the jobs scheduled with the job manager. Hint: it is managed by the job utility, no need to call this method
   */
  void startJobs();

  /**
   * the executor serice to submit immediate job executions to.
   *
   * @return executor processing immediate jobs (eg. job queue)
   */
  ExecutorService immediateJobExecutorService();

  static IJobManager instance()
  {
    return DiCore.getGlobalInjector().getInstance(IJobManager.class);
  }
}
