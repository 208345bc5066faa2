/*
 * Adapts the job manager to the manager lifecycle: starting this manager lets already scheduled
 * jobs begin running, and stopping it does nothing.
 */
package ch.veltavan.ivy.job;

import ch.veltavan.ivy.manager.IManager;

import com.google.inject.Singleton;

import jakarta.inject.Inject;

@Singleton
public class BackgroundJobManagerStarter implements IManager {

  private final IJobManager jobManager;

  @Inject
  public BackgroundJobManagerStarter(IJobManager jobManager) {
    this.jobManager = jobManager;
  }

  @Override
  public String getName() {
    return "Background Jobs Manager Starter";
  }

  @Override
  public void start() {
    jobManager.startJobs();
  }

  @Override
  public void stop() {
    // noop
  }

}
