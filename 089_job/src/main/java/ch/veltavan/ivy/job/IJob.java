package ch.veltavan.ivy.job;

import ch.veltavan.ivy.job.impl.JobManager;

/**
 * A individual job
 */
public interface IJob
{
  /**
   * Creates a new job builder for the given job name
   * @param name the job's name
   * @return the builder
   */
  public static JobBuilder create(String name)
  {
    return new JobBuilder(name);
  }

  /**
   * @return the job name
   */
  String getName();

  /**
   * @return the job description
   */
  default String getDescription()
  {
    return "";
  }

  /**
   * Executes this job
   */
  void execute();

  /**
   * Cancels this job.
   */
  default void cancel()
  {
    // Goes through the global injector, so it works only once that injector is set up.
    IJobManager.instance().cancelJob(this);
  }

  /**
   * Schedules this job
   * @return the scheduler
   */
  default Schedule schedule()
  {
    // The cast requires the bound IJobManager to be JobManager; any other binding fails with
    // ClassCastException here.
    return new Schedule((JobManager)IJobManager.instance(), this);
  }
}
