package ch.veltavan.ivy.job;

/**
 * The thread pool configuration for all jobs.
 */
public interface IThreadPoolConfiguration
{

  /**
   * Sets the core (minimum) thread pool size.
   */
  void setCorePoolSize(int corePoolSize);

  /**
   * Sets the maximum thread pool size.
   */
  void setMaximumPoolSize(int maximumPoolSize);

}
