/*
 * Adapts the job manager to the manager lifecycle: stopping this manager cancels all jobs and
 * waits at most ten seconds for running ones to end, and starting it does nothing.
 */
package ch.veltavan.ivy.job;

import ch.veltavan.ivy.manager.IManager;

import com.google.inject.Singleton;

import jakarta.inject.Inject;

import java.time.Duration;

@Singleton
public class BackgroundJobManagerStopper implements IManager {

  private final IJobManager jobManager;

  @Inject
  public BackgroundJobManagerStopper(IJobManager jobManager) {
    this.jobManager = jobManager;
  }

  @Override
  public String getName() {
    return "Background Jobs Manager Stopper";
  }

  @Override
  public void start() {
    // noop
  }

  @Override
  public void stop() {
    jobManager.stopJobs(Duration.ofSeconds(10));
  }

}
