/*
 * Adapts a project conversion log onto the deployment logger given at construction, so conversion
 * messages reach the deployment's log. Each call is forwarded at once; warn becomes warning, and
 * error keeps its throwable.
 */
package ch.veltavan.ivy.deployment.internal;

import ch.veltavan.ivy.deployment.IDeploymentLogger;
import ch.veltavan.ivy.project.conversion.ProjectConversionLog;

/**
 * Hands the messages of a project conversion to the deployment logger.
 */
class DeployProjectConversionLog implements ProjectConversionLog
{
  private final IDeploymentLogger logger;

  DeployProjectConversionLog(IDeploymentLogger logger)
  {
    this.logger = logger;
  }

  @Override
  public void info(String message)
  {
    logger.info(message);
  }

  @Override
  public void warn(String message)
  {
    logger.warning(message);
  }

  @Override
  public void error(String message, Throwable throwable)
  {
    logger.error(message, throwable);
  }
}
