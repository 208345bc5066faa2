/*
 * Lifecycle manager that acts only on stop, asking the injected job manager to stop its jobs;
 * starting is left to BackgroundJobManagerStarter.
 */
package ch.veltavan.ivy.job;

import ch.veltavan.ivy.manager.IManager;

import com.google.inject.Singleton;

import jakarta.inject.Inject;

import java.time.Duration;

@Singleton
public class BackgroundJobManagerStopper implements IManager
{
  private final IJobManager jobManager;

  @Inject
  public BackgroundJobManagerStopper(IJobManager jobManager)
  {
    this.jobManager = jobManager;
  }

  @Override
  public String getName()
  {
    return "Background Jobs Manager Stopper";
  }

  @Override
  public void start()
  {
    // jobs are started by BackgroundJobManagerStarter
  }

  @Override
  public void stop()
  {
    // Passes a ten-second timeout instead of the zero timeout used by the default stopJobs().
    jobManager.stopJobs(Duration.ofSeconds(10));
  }
}
