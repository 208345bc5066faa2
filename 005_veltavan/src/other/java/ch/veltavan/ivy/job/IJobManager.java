/*
 * Declares the background job service. Jobs are scheduled through a Schedule builder or the
 * deprecated execute methods, and can be cancelled or looked up. Every execution is wrapped in the
 * registered execution contexts. The lifecycle has two phases: startJobs lets scheduled work
 * actually run, and stopJobs cancels it. The binding defaults to JobManager, and instance fetches
 * the shared one from the global injector.
 */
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

@ImplementedBy(JobManager.class)
public interface IJobManager extends IManager
{
  Schedule schedule(IJob job);

  @Deprecated
  void executeOnce(IJob job);

  @Deprecated
  void executeOnceWithFixedDelay(IJob job, Duration delay);

  @Deprecated
  void executePeriodicallyWithFixedDelay(IJob job, Duration delay);

  @Deprecated
  void executePeriodicallyAtFixedRate(IJob job, Duration delay);

  @Deprecated
  void executeDaily(IJob job, LocalTime localTime);

  @Deprecated
  void executeCron(IJob job, CronExpression cron);

  void cancelJob(IJob job);

  void addJobExecutionContext(IExecutionContext jobExecutionEnvironment);

  void removeJobExecutionContext(IExecutionContext jobExecutionEnvironment);

  IJob findScheduledJob(String name);

  ScheduleInfo scheduleInfoFor(IJob job);

  List<IJob> getScheduledJobs();

  void addListener(JobManagerListener listener);

  default void stopJobs()
  {
    // Passes a zero timeout, so with JobManager the call cancels jobs and shuts the executors down
    // without waiting for running jobs to finish.
    stopJobs(Duration.ZERO);
  }

  void stopJobs(Duration timeout);

  void startJobs();

  ExecutorService immediateJobExecutorService();

  /**
   * Gets the global instance of the job manager.
   *
   * @see DiCore#getGlobalInjector()
   */
  static IJobManager instance()
  {
    return DiCore.getGlobalInjector().getInstance(IJobManager.class);
  }

}
