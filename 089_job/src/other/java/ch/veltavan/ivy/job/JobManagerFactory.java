package ch.veltavan.ivy.job;

import ch.veltavan.ivy.job.internal.JobManager;

/**
 * Factory for creating a job manager instance
 * 
 */
public final class JobManagerFactory {

  /**
   * @return a new instance of a job manager
   */
  public static IJobManager createJobManager() {
    // Every call builds a separate manager; nothing is cached or shared here.
    return new JobManager();
  }

  private JobManagerFactory() {}
}
