/*
 * Writes deployment messages to the engine log through one logger for the DeploymentLogger
 * package. All five interface methods are overridden, so none falls back to its empty default;
 * warning maps to warn, and throwables are passed along.
 */
package ch.veltavan.ivy.deployment.log.impl;

import ch.veltavan.ivy.deployment.DeploymentLogger;
import ch.veltavan.log.Logger;

/**
 * Passes the messages of a deployment to the engine's log.
 */
public class Log4j2DeploymentLogger implements DeploymentLogger
{
  private static final Logger LOGGER = Logger.getPackageLogger(DeploymentLogger.class);

  @Override
  public void info(String message)
  {
    LOGGER.info(message);
  }

  @Override
  public void warning(String message)
  {
    LOGGER.warn(message);
  }

  @Override
  public void warning(String message, Throwable t)
  {
    LOGGER.warn(message, t);
  }

  @Override
  public void error(String message)
  {
    LOGGER.error(message);
  }

  @Override
  public void error(String message, Throwable t)
  {
    LOGGER.error(message, t);
  }
}
