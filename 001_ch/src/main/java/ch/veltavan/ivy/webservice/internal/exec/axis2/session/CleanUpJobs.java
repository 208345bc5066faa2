package ch.veltavan.ivy.webservice.internal.exec.axis2.session;

import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.webservice.restricted.exec.axis2.session.WebserviceSessionManager;

/**
 * Cleans up expired cached Axis2 sessions.
 */
@SuppressWarnings("restriction")
public class CleanUpJobs implements IJob
{
  /**
   * Must not be null, since execute dereferences it without a check.
   */
  private WebserviceSessionManager fSessionManager;

  /**
   * Creates and initializes a new job.
   */
  public CleanUpJobs(WebserviceSessionManager manager)
  {
    fSessionManager = manager;
  }

  /**
   * Method is called when job is launched.
   * Removes the expired entries of the session manager's cache.
   * @exclude
   */
  public void execute()
  {
    // Each launch delegates the whole sweep to the manager. The job itself keeps no state between
    // runs.
    fSessionManager.removeExpiredCacheEntries();
  }

  /**
   * @exclude
   * @see ch.veltavan.ivy.job.IJob#getDescription()
   */
  public String getDescription()
  {
    return "A clean up job that sweeps expired web service sessions of Axis2 out (used for WebserviceSessionManager)";
  }

  /**
   * @exclude
   * @see ch.veltavan.ivy.job.IJob#getName()
   */
  public String getName()
  {
    return "WS Axis2 sessions clean up job";
  }
}
