/*
 * Adapts UpdateManager.checkForUpdates to the job manager's IJob interface; any exception is
 * logged at debug level and swallowed, so none leaves execute.
 */
package ch.veltavan.ivy.update.internal;

import ch.veltavan.ivy.job.IJob;
import ch.veltavan.log.Logger;

public class UpdateCheckerJob implements IJob
{
  private static final Logger LOGGER = Logger.getPackageLogger(UpdateCheckerJob.class);
  private final UpdateManager updateManager;

  /**
   * Package-private; UpdateManager creates one instance bound to itself.
   */
  UpdateCheckerJob(UpdateManager updateManager)
  {
    this.updateManager = updateManager;
  }

  @Override
  public String getName()
  {
    return "UpdateChecker";
  }

  @Override
  public String getDescription()
  {
    return "Checks if new release are available";
  }

  @Override
  public void execute()
  {
    try
    {
      updateManager.checkForUpdates();
    }
    catch (Exception ex)
    {
      LOGGER.debug("Could not check for updates", ex);
    }
  }
}
