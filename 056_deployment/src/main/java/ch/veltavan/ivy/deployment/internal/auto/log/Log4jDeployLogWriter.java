/*
 * Writes deployment messages to the engine log through one logger for the IDeploymentLogger
 * package, passing any throwable along. info with a throwable is not overridden, so the interface
 * default logs the message alone.
 */
package ch.veltavan.ivy.deployment.internal.auto.log;

import ch.veltavan.ivy.deployment.IDeploymentLogger;
import ch.veltavan.log.Logger;

/**
 * Passes the messages of a deployment to the engine's log.
 */
class Log4jDeployLogWriter implements IDeploymentLogger
{
  private static final Logger LOGGER = Logger.getPackageLogger(IDeploymentLogger.class);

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
